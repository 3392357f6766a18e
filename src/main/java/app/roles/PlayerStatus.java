/*
 * Holds what is known about one player: assigned role and order, cause of leaving play, a numeric
 * weight, and two player-to-colour maps of verdicts and declarations. Storing a colour through
 * putVerdict or putDeclaration sets changed, and storing BLACK also sets blackSeen; markPending
 * and markUnresolved store GREY without touching either flag.
 */
package app.roles;

import werewolf.agent.Player;
import game.action.Cause;
import game.action.Colour;
import game.action.Role;
import stats.ListMap;

public class PlayerStatus {

	private Role role;
	private Cause cause;

	private final Player player;
	private final ListMap<Player, Colour> verdicts;
	private final ListMap<Player, Colour> declarations;
	private double weight;
	private int order;
	private boolean changed;
	private boolean blackSeen;
	private boolean shielded;

	/**
	 * Copies every field, but verdicts and declarations refer to the source's own ListMap objects,
	 * so later puts through either status show in both.
	 */
	public PlayerStatus(PlayerStatus source) {
		player = source.player;
		role = source.role;
		cause = source.cause;
		verdicts = source.verdicts;
		declarations = source.declarations;
		weight = source.weight;
		changed = source.changed;
		blackSeen = source.blackSeen;
		shielded = source.shielded;
		order = source.order;
	}

	public PlayerStatus(Player player) {
		this.player = player;
		role = Role.NONE;
		cause = Cause.NONE;
		verdicts = new ListMap<>();
		declarations = new ListMap<>();
		weight = 0.0;
		changed = false;
		blackSeen = false;
		shielded = false;
		order = -1;
	}

	public void addWeight(double delta) {
		weight += delta;
	}

	public Player getPlayer() {
		return player;
	}

	public double getWeight() {
		return weight;
	}

	public Cause getCause() {
		return cause;
	}

	public Role getRole() {
		return role;
	}

	public boolean hasNoCause() {
		return cause == Cause.NONE;
	}

	public boolean isBlackSeen() {
		return blackSeen;
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * True for any stored colour other than GREY, so a player passed to markUnresolved reads as
	 * unresolved.
	 */
	public boolean isResolved(Player player) {
		Colour state = verdicts.get(player);
		return state != Colour.GREY;
	}

	public boolean hasCause() {
		return cause != Cause.NONE;
	}

	public boolean isShielded() {
		return shielded;
	}

	public void putDeclaration(Player player, Colour colour) {
		declarations.put(player, colour);
		changed = true;
		if (colour.equals(Colour.BLACK)) {
			blackSeen = true;
		}
	}

	public void putVerdict(Player target, Colour colour) {
		verdicts.put(target, colour);
		changed = true;
		if (colour.equals(Colour.BLACK)) {
			blackSeen = true;
		}
	}

	public void setShielded() {
		shielded = true;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setCause(Cause cause) {
		this.cause = cause;
	}

	/**
	 * Sets the same flag as setShielded; the two calls cannot be told apart afterwards.
	 */
	public void setGuarded() {
		shielded = true;
	}

	public void markPending(Player player) {
		declarations.put(player, Colour.GREY);
	}

	public void assignRole(Role role, int order) {
		this.order = order;
		this.role = role;
	}

	public void markUnresolved(Player player) {
		verdicts.put(player, Colour.GREY);
	}

	@Override
	public String toString() {
		return String.valueOf(player) + " " + role + " " + cause + " " + weight;
	}

	/**
	 * Unlike the copy constructor, keeps this status's own player and maps, and resets weight to
	 * 0.0 instead of copying it.
	 */
	public void copyFrom(PlayerStatus other) {
		role = other.role;
		cause = other.cause;
		weight = 0.0;
		changed = other.changed;
		blackSeen = other.blackSeen;
		shielded = other.shielded;
		order = other.order;
	}
}
