/*
 * Plays a full 5-player game with no human seat, writes its log to slot 0, checks the raw lines,
 * then reloads the slot into a reset game and compares seats, the human seat, the alive players
 * and the shown descriptions. It also writes the reloaded game to a second slot and expects
 * identical lines. Finally it checks that a slot cut off inside TALK is not overwritten and that a
 * save without a context does not throw.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import app.roles.Game;
import game.action.Camp;
import game.action.Role;
import stats.ListMap;
import werewolf.agent.Personality;
import werewolf.agent.Player;
import werewolf.agent.WerewolfAgent;

/** A played game's log is written, read back the way LoadTask does, and replayed. */
@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {

	private static List<String> seats(Game game) {
		List<String> seats = new ArrayList<>();
		for (Player p : game.getPlayers()) {
			// One string per seat joins everything the log must restore, so one list equality
			// compares all seats.
			seats.add(p.getName() + "/" + p.getId() + "/" + game.getRoleOf(p) + "/" + p.getAlias());
		}
		return seats;
	}

	@Test
	public void playedGameLogRoundTrips() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SaveManager.setContext(context);
		Game game = Game.getInstance();
		game.configure(4, 4, 5, false);
		game.reset();
		Map<Role, Integer> counts = new EnumMap<>(Role.class);
		counts.put(Role.VILLAGER, 2);
		counts.put(Role.SEER, 1);
		counts.put(Role.WEREWOLF, 1);
		counts.put(Role.VICTIM, 1);
		assertTrue(game.validateRoleCounts(counts));
		ListMap<WerewolfAgent, Role> seats = new ListMap<>();
		for (int i = 0; i < 5; i++) {
			seats.put(new WerewolfAgent(new Player("P" + i, "僕" + i, i), new Personality()), Role.NONE);
		}
		game.setPlayerRoles(seats);
		assertTrue(game.assignRoles());
		// playGame runs with no human seat (-1); seat 2 is made human only afterwards, and after
		// reloading getHumanView's self target must be P2.
		game.setMyPlayer(-1);
		assertNotEquals(Camp.NONE, game.playGame());
		game.setMyPlayer(2);
		List<String> played = seats(game);
		List<String> shown = game.describeAgents(game.getPlayers()).values;
		List<Player> alive = game.getAlivePlayers();

		SaveManager.write(0, "村,1\n日目");
		List<String> log = Files.readAllLines(context.getFileStreamPath("0").toPath());
		// Commas and newlines are stripped from the title: "村,1\n日目" is stored as "村1日目".
		assertEquals("村1日目", log.get(0));
		// name,index,role,alias as Load reads them; the human seat adds its displayed role
		assertEquals("P0,0," + game.getRoleOf(game.getPlayers().get(0)) + ",僕0", log.get(2));
		assertEquals(5, log.get(4).split(",").length);
		// More than ten lines between the TALK and DEAD markers shows that the played actions were
		// logged.
		assertTrue(log.indexOf("DEAD") - log.indexOf("TALK") > 10);

		game.reset();
		SaveManager.setSaveSlot("0");
		// After setSaveSlot("0"), this call loads that slot into the reset game, as the assertions
		// below show.
		SaveManager.upgradeDatabase();
		assertEquals(played, seats(game));
		assertEquals("P2", game.getHumanView().getSelfTarget().getName());
		assertEquals(alive.toString(), game.getAlivePlayers().toString());
		// the log screen shows the seats as they were shown at the end of the game
		assertEquals(shown, game.describeAgents(game.getPlayers()).values);
		SaveManager.write(1, "村1日目");
		// Writing the reloaded game gives the same lines, so saving and loading this log are
		// inverses.
		assertEquals(log, Files.readAllLines(context.getFileStreamPath("1").toPath()));

		// a slot cut off inside TALK is left as it is, not rewritten from the part that was read
		List<String> cut = new ArrayList<>(log.subList(0, log.indexOf("TALK") + 3));
		cut.add("1,P");
		Files.write(context.getFileStreamPath("1").toPath(), cut);
		SaveManager.save(1, 2);
		assertEquals(cut, Files.readAllLines(context.getFileStreamPath("1").toPath()));
		// a save that cannot open its file reports it instead of throwing
		SaveManager.setContext(null);
		// Must return without an exception; reaching the next line is the check.
		SaveManager.write(2, "村");
		SaveManager.setContext(context);
	}
}
