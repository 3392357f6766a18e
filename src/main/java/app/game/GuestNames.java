/*
 * Builds and resizes the list of guest players for a game. Names come from three places: numbered
 * "$guest" placeholders, random picks from consecutive string resources of a language chosen by
 * Language, or a comma-separated charaset file whose names are looked up in GameDatabase for
 * stored traits. The resize methods compare the agent count with a target. They append new
 * WerewolfAgent entries with a null role when short and remove random entries when over, returning
 * current minus target. Each new player's index is the list size when it is added, so indices
 * continue on from existing agents.
 */
package app.game;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import game.action.Role;
import stats.ListMap;
import stats.WeightedStats;
import ui.history.BaseActivity;
import werewolf.agent.Personality;
import werewolf.agent.Player;
import werewolf.agent.WerewolfAgent;

public class GuestNames {
  public static List<String> makeGuestNames(int size) {
    List<String> names = new ArrayList<>();
    for (int i = 1; i <= size; i++) names.add("$guest" + i);
    return names;
  }

  /**
   * Reads the file, skipping its first line and any blank lines, and collects every
   * comma-separated entry. Names are copied into the result only after a complete read, so any
   * failure leaves it empty and the padding below supplies every name.
   */
  public static List<String> loadGuestNames(int charaSet, int size) {
    List<String> names = new ArrayList<>();
    int guestNumber = 0;
    try {
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
            SaveManager.getContext().openFileInput("charaset" + charaSet)));
      bufferedReader.readLine();
      List<String> tempNames = new ArrayList<>();
      while (true) {
        String line = bufferedReader.readLine();
        if (line == null) break;
        if (line.length() <= 0) continue;
        String[] entries = line.split(",");
        for (int i = 0; i < entries.length; i++) tempNames.add(entries[i]);
      }
      bufferedReader.close();
      for (int i = 0; i < tempNames.size(); i++) {
        names.add(tempNames.get(i));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Trims to size by removing random entries, then pads with $guest1, $guest2 and so on; e.g. 3
    // file names and size 5 give the 3 names plus $guest1 and $guest2.
    while (names.size() > size) {
      names.remove(WeightedStats.nextRandom(names.size()));
    }
    while (names.size() < size) {
      guestNumber++;
      names.add("$guest" + guestNumber);
    }
    return names;
  }

  public static List<String> pickNames(BaseActivity activity, int offset,
                                       int count, int size) {
    List<String> names = new ArrayList<>();
    // Names must be distinct, so there must be more candidates than requested; when size reaches
    // count it falls back to placeholders, which also keeps the retry loop below from running
    // forever.
    if (size >= count) return makeGuestNames(size);
    while (names.size() < size) {
      // Relies on the count resource ids after offset being consecutive; each draw is prefixed
      // with $ and retried until it is unused.
      String name = "$" + activity.getString(offset +
            WeightedStats.nextRandom(count));
      if (!names.contains(name)) names.add(name);
    }
    return names;
  }

  public static final String getStringAt(BaseActivity baseActivity,
                                         int offset, int count) {
    return baseActivity.getString(offset + WeightedStats.nextRandom(count));
  }

  public static int syncLanguage(int gender, BaseActivity activity,
                                 ListMap<WerewolfAgent, Role> agents,
                                 int targetSize) {
    Language language = Language.random();
    return resizeGuests(activity, language.getNameRes(gender),
          language.getCountRes(gender), agents, targetSize);
  }

  public static int resizeList(ListMap<WerewolfAgent, Role> agents, int targetSize) {
    int index = agents.size();
    // A positive delta means too many agents and a negative one too few; e.g. 5 agents and target
    // 8 give -3, adding $guest1 to $guest3 at indices 5, 6 and 7.
    int delta = index - targetSize;
    if (delta == 0) return 0;
    else if (delta < 0) {
      for (String guestName : makeGuestNames(targetSize - index)) {
        WerewolfAgent agent = new WerewolfAgent(new Player(guestName, 
              "\u79c1", index++), new Personality());
        agents.append(agent, null);
      }
    } else {
      while (agents.size() > targetSize) {
        agents.removeAt(WeightedStats.nextRandom(agents.size()));
      }
    }
    return delta;
  }

  public static int resizeGuests(BaseActivity activity, int nameRes,
                                 int namesCount, ListMap<WerewolfAgent, Role> agents,
                                 int targetSize) {
    int index = agents.size();
    // Works like resizeList, except that new names come from pickNames over the given resource
    // range.
    int delta = index - targetSize;
    if (delta == 0) return 0;
    else if (delta < 0) {
      for (String guestName : pickNames(activity, nameRes, namesCount,
            targetSize - index)) {
        WerewolfAgent agent = new WerewolfAgent(new Player(guestName, "\u79c1", index++),
              new Personality());
        agents.append(agent, null);
      }
    } else {
      while (agents.size() > targetSize) {
        agents.removeAt(WeightedStats.nextRandom(agents.size()));
      }
    }
    return delta;
  }

  public static void fillGuests(ListMap<WerewolfAgent, Role> agents,
                                int source, int destination) {
    // Asks only for the missing count, so destination is the target total.
    List<String> names = loadGuestNames(source - 4,
          destination - agents.size());
    GameDatabase db = new GameDatabase();
    for (String name : names) {
      ContentValues values = db.getPlayerByName(name);
      WerewolfAgent agent;
      // Names not in the database get a default Personality; stored names supply a first name and
      // five traits, read in TRAIT_KEYS order.
      if (values == null) {
        agent = new WerewolfAgent(new Player(name,
              "\u79c1", agents.size()),
            new Personality());
      } else {
        String firstName = values.getAsString("first");
        String[] keys = Personality.TRAIT_KEYS;
        double vote = values.getAsDouble(keys[0]);
        double fraud = values.getAsDouble(keys[1]);
        double skill = values.getAsDouble(keys[2]);
        double skepticism = values.getAsDouble(keys[3]);
        double loyalty = values.getAsDouble(keys[4]);
        agent = new WerewolfAgent(new Player(name,
            firstName, agents.size()),
            new Personality(vote, fraud, skill, skepticism, loyalty));
      }
      agents.append(agent, null);
    }
    db.close();

  }
}
