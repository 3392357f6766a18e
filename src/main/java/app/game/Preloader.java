/*
 * Reads one static instance field from each of several singleton classes in the constructor, which
 * makes each class initialize and create its instance in the listed order before anything else
 * asks for it.
 */
package app.game;

import app.roles.Game;
import app.effects.EffectPlayer;
import app.game.log.EventBus;
import stats.StringBuilderPool;
import stats.WeightedStats;
import ui.history.ActivityHistory;
import werewolf.agent.ActionQueue;

public class Preloader
{
	public final Game gameState;

	public Preloader()
	{
		@SuppressWarnings("unused")
		WeightedStats     stats  = WeightedStats.instance;
		@SuppressWarnings("unused")
		StringBuilderPool pool   = StringBuilderPool.instance;
		@SuppressWarnings("unused")
		EffectPlayer      player = EffectPlayer.instance;

		@SuppressWarnings("unused")
		ActionQueue queue  = ActionQueue.INSTANCE;
		// Of those instances, only the game model is kept, in gameState, for callers of the
		// preloader.
		this.gameState = Game.INSTANCE;

		@SuppressWarnings("unused")
		ActivityHistory activityHistory = ActivityHistory.instance;
		@SuppressWarnings("unused")
		SaveManager     savemanager     = SaveManager.instance;
		@SuppressWarnings("unused")
		EventBus        eventBus        = EventBus.instance;
	}
}
