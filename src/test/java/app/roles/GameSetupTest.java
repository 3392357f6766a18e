/*
 * Drives the Game singleton through role-count validation, seating, dealing and description, and
 * also checks the random role mix and one Palette case. setUp gives SaveManager a context and
 * toast key and resets the game, because every test uses the same instance. The helpers build
 * role-count maps from pairs and ListMap seatings with requested roles.
 */
package app.roles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.game.Palette;
import app.game.SaveManager;
import game.action.Role;
import stats.ListMap;
import werewolf.agent.Personality;
import werewolf.agent.Player;
import werewolf.agent.WerewolfAgent;

/** Setting up a game through the entry points the village, player and mode screens call. */
@RunWith(RobolectricTestRunner.class)
public class GameSetupTest {
	private final Game game = Game.getInstance();

	@Before
	public void setUp() {
		SaveManager.setContext(RuntimeEnvironment.getApplication());
		SaveManager.registerToastKey("T");
		game.configure(4, 4, 5, false);
		game.reset();
	}

	/** role, count, role, count, ... */
	static Map<Role, Integer> village(Object... pairs) {
		Map<Role, Integer> m = new EnumMap<>(Role.class);
		// Expects role, count pairs: an odd-length list throws on pairs[i + 1], and a mistyped
		// element fails the cast.
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((Role) pairs[i], (Integer) pairs[i + 1]);
		}
		return m;
	}

	/** Seats n agents as SelectPlayerActivity does; requested roles by seat, the rest NONE. */
	static ListMap<WerewolfAgent, Role> seats(int n, Role... requested) {
		ListMap<WerewolfAgent, Role> seats = new ListMap<>();
		for (int i = 0; i < n; i++) {
			// Seat i gets name P<i>, id i and the shared alias 私, so names are unique unless a
			// test adds another seat.
			seats.put(new WerewolfAgent(new Player("P" + i, "私", i), new Personality()),
					i < requested.length ? requested[i] : Role.NONE);
		}
		return seats;
	}

	@Test
	public void randomRoleMixSumsToPlayerCountAndHonoursVictimAndCat() {
		RoleDistributor distributor = new RoleDistributor();
		for (int rep = 0; rep < 20; rep++) {
			for (int n = 4; n <= 30; n++) {
				for (int flags = 0; flags < 4; flags++) {
					// The two low bits of flags give all four combinations of excludeVictim and
					// cat.
					boolean excludeVictim = (flags & 1) != 0, cat = (flags & 2) != 0;
					// The mix is random, so each of the 20 repetitions covers every size from 4 to
					// 30.
					EnumMap<Role, Integer> counts = distributor.buildRoleCounts(n, excludeVictim, cat, "");
					int sum = 0;
					for (int c : counts.values()) {
						assertTrue(n + " " + counts, c >= 0);
						sum += c;
					}
					assertEquals(counts.toString(), n, sum);
					assertTrue(counts.toString(), counts.get(Role.WEREWOLF) > 0);
					// getOrDefault treats a missing VICTIM entry as 0.
					assertEquals(counts.toString(), excludeVictim ? 0 : 1, (int) counts.getOrDefault(Role.VICTIM, 0));
					assertEquals(counts.toString(), cat ? 1 : 0, (int) counts.getOrDefault(Role.CAT, 0));
					// without the cat (whose extra wolf may tip the balance) the mix is a valid village
					assertTrue(counts.toString(), cat || game.validateRoleCounts(new EnumMap<>(counts)));
				}
			}
		}
	}

	/** A palette built before a larger one still optimizes within its own colours. */
	@Test
	public void paletteOptimizesAfterALargerPaletteIsBuilt() {
		// Order matters: small is built first, then a larger palette, and only then is small
		// optimized.
		Palette small = new Palette(4);
		new Palette(30);
		small.optimize(500);
		assertEquals(4, small.getColors().length);
	}

	@Test
	public void roleCountsAreTakenOrRefused() {
		Map<Role, Integer> ok = village(Role.VILLAGER, 2, Role.SEER, 1, Role.WEREWOLF, 1, Role.VICTIM, 1);
		assertTrue(game.validateRoleCounts(ok));
		// The player count is the sum of the counts: 2 + 1 + 1 + 1 = 5.
		assertEquals(5, game.getPlayerCount());
		assertEquals(Role.NONE, game.getRoleOrder().get(0));
		assertTrue(game.getPresentRoles().contains(Role.VICTIM));
		assertFalse(game.getPresentRoles().contains(Role.FOX));

		// Each row pairs a bad village with text its toast must contain: a negative count, two
		// victims, three players, no werewolf, an immoralist without a fox, and three villagers
		// against three others.
		Object[][] wrong = {
				{"0以上", village(Role.VILLAGER, 3, Role.SEER, -1, Role.WEREWOLF, 1)},
				{"初日犠牲者は1より", village(Role.VILLAGER, 3, Role.WEREWOLF, 1, Role.VICTIM, 2)},
				{"4人以上", village(Role.VILLAGER, 2, Role.WEREWOLF, 1)},
				{"人狼は", village(Role.VILLAGER, 4, Role.LUNATIC, 1)},
				{"背徳者", village(Role.VILLAGER, 4, Role.WEREWOLF, 1, Role.IMMORALIST, 1)},
				{"人外の数", village(Role.VILLAGER, 3, Role.WEREWOLF, 2, Role.FOX, 1)}};
		for (Object[] w : wrong) {
			@SuppressWarnings("unchecked")
			Map<Role, Integer> m = (Map<Role, Integer>) w[1];
			assertFalse(m.toString(), game.validateRoleCounts(m));
			// The toast is posted to the main looper, so the looper is idled before the toast is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains((String) w[0]));
		}
	}

	@Test
	public void playersAreSeatedDealtAndDescribed() {
		assertTrue(game.validateRoleCounts(village(Role.VILLAGER, 2, Role.SEER, 1, Role.WEREWOLF, 1, Role.VICTIM, 1)));
		ListMap<WerewolfAgent, Role> seats = seats(5, Role.VICTIM, Role.SEER);
		game.setPlayerRoles(seats);
		assertTrue(game.assignRoles());
		// The seat that asked for VICTIM is the one bitten, and it keeps VICTIM.
		assertSame(seats.keyAt(0).getSelf(), game.getBittenPlayer());
		assertEquals(Role.VICTIM, seats.keyAt(0).getRole());
		assertEquals(Role.SEER, game.getRoleOf(game.getPlayers().get(1)));
		Map<Role, Integer> dealt = new EnumMap<>(Role.class);
		for (Player p : game.getPlayers()) {
			dealt.merge(game.getRoleOf(p), 1, Integer::sum);
		}
		assertEquals(village(Role.VILLAGER, 2, Role.SEER, 1, Role.WEREWOLF, 1, Role.VICTIM, 1), dealt);
		// The description must match exactly, including its leading spaces and role order.
		assertEquals(" 人外:1 吊り数:1 役欠けなし\n VILLAGER2 SEER1 WEREWOLF1 VICTIM1", game.getDescription());

		game.setMyPlayer(-1);
		// With -1 there is no human seat, so getHumanView is null and describeAgents shows the
		// plain name.
		assertNull(game.getHumanView());
		assertEquals("P3", game.describeAgents(game.getPlayers()).get(game.getPlayers().get(3)));
		game.setMyPlayer(1);
		assertSame(game.getPlayers().get(1), game.getHumanView().getSelfTarget());

		// Without a victim slot the requested victim takes a village role and is still bitten.
		assertTrue(game.validateRoleCounts(village(Role.VILLAGER, 3, Role.SEER, 1, Role.WEREWOLF, 1)));
		seats = seats(5, Role.VICTIM);
		game.setPlayerRoles(seats);
		assertTrue(game.assignRoles());
		assertSame(seats.keyAt(0).getSelf(), game.getBittenPlayer());
		assertNotEquals(Role.WEREWOLF, seats.keyAt(0).getRole());
		assertTrue(game.getDescription().contains("役欠けあり"));

		// More requests than slots: one of the two gets the wolf; a role with no slot is not dealt.
		seats = seats(5, Role.WEREWOLF, Role.WEREWOLF, Role.FOX);
		game.setPlayerRoles(seats);
		assertTrue(game.assignRoles());
		// Counts how many of seats 0 and 1 got the wolf; exactly one may.
		assertEquals(1, (seats.keyAt(0).getRole() == Role.WEREWOLF ? 1 : 0) + (seats.keyAt(1).getRole() == Role.WEREWOLF ? 1 : 0));
		assertNotEquals(Role.FOX, seats.keyAt(2).getRole());

		// Logs are read back by name, so a name taken twice is refused and nothing is dealt.
		seats = seats(4);
		// Id 4 is new, but the name P0 repeats seat 0.
		seats.put(new WerewolfAgent(new Player("P0", "私", 4), new Personality()), Role.NONE);
		game.setPlayerRoles(seats);
		assertFalse(game.assignRoles());
	}
}
