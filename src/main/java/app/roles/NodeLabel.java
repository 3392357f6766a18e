/*
 * Builds a display label of the form name[state]. The state comes from a player's role, from both
 * actual and revealed roles, or from an agent's active flag.
 */
package app.roles;

import game.action.Role;
import werewolf.agent.WerewolfAgent;

/**
 * ノード名を表示するためのクラス。
 */
public class NodeLabel {
	/**
	 * ノード名。
	 */
	private final String nodeName;

	/**
	 * ノードの状態を示す文字列。
	 */
	private final String nodeState;

	public NodeLabel(PlayerStatus status) {
		this.nodeName = status.getPlayer().getName();

		// When the game has open info, the role's label is shown; otherwise the role's toString
		// text is shown.
		this.nodeState = Game.getInstance().isOpenInfo() ? status.getRole().getLabel() : status.getRole().toString();
	}

	public NodeLabel(PlayerStatus status, Role revealedRole) {
		this.nodeName = status.getPlayer().getName();

		// Makes the same choice as the one-role constructor, applied to both roles and joined by a
		// slash, as in name[actual/revealed].
		this.nodeState = Game.getInstance().isOpenInfo() ? status.getRole().getLabel() + "/"
				+ revealedRole.getLabel() : status.getRole().toString() + "/"
				+ revealedRole.toString();
	}

	public NodeLabel(WerewolfAgent werewolfAgent) {
		this.nodeName = werewolfAgent.getName();

		this.nodeState = werewolfAgent.getActive() ? "ALIVE" : "DEAD";
	}

	@Override
	public String toString() {
		return this.nodeName + "[" + this.nodeState + "]";
	}
}
