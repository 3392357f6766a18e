/*
 * Lists the name languages, each with the string resource where its male and female names start
 * and how many of each exist, and picks one uniformly at random. Gender 2 selects the female list
 * and gender 1 the male list. Any other value keeps the male start but counts both lists.
 */
package app.game;

import com.alvotec.dadw.R;

import stats.WeightedStats;

public enum Language {
  ENGLISH(R.string.fm1, R.string.fw1, 809, 773),
  FINNISH(R.string.cm1, R.string.cw1, 532, 491),
  FRANCE(R.string.hm1, R.string.hw1, 304, 350),
  GERMANY(R.string.em1, R.string.ew1, 531, 506),
  GREEK(R.string.am1, R.string.aw1, 322, 444),
  ITALIANO(R.string.gm1, R.string.gw1, 483, 195),
  RUSSIAN(R.string.dm1, R.string.dw1, 140, 51),
  SPAIN(R.string.bm1, R.string.bw1, 254, 93);

  private final int maleNameRes;
  private final int femaleNameRes;
  private final int femaleCount;
  private final int maleCount;

  private Language(int maleNameRes, int femaleNameRes, int maleCount, int femaleCount) {
    this.maleNameRes = maleNameRes;
    this.femaleNameRes = femaleNameRes;
    this.maleCount = maleCount;
    this.femaleCount = femaleCount;
  }

  public static Language random() {
    // Eight equally likely outcomes, one per constant, with the default taking 7.
    switch (WeightedStats.nextRandom(8)) {
      case 0:
        return ENGLISH;
      case 1:
        return FINNISH;
      case 2:
        return FRANCE;
      case 3:
        return GERMANY;
      case 4:
        return GREEK;
      case 5:
        return ITALIANO;
      case 6:
        return RUSSIAN;
      default:
        return SPAIN;
    }
  }

  public int getNameRes(int gender) {
    if (gender == 2) return femaleNameRes;
    return maleNameRes;
  }

  public int getCountRes(int gender) {
    if (gender == 2) return femaleCount;
    else if (gender == 1) return maleCount;
    return maleCount + femaleCount;
  }
}
