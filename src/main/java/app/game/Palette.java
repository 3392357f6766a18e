/*
 * Creates colours spaced evenly around the hue circle, then adjusts their lightness so they are
 * easier to tell apart. The constructor sets the shared PaletteColor weights and matrix before
 * building any colour. optimize changes the colours in place, so getColors returns the same array
 * it changed.
 */
package app.game;

import stats.WeightedStats;

public class Palette {
  PaletteColor[] colors;

  /**
   * These statics are shared by every PaletteColor, so a new palette overwrites them for all existing
   * colours. Hues are evenly spaced, 60 degrees apart for six colours.
   */
  public Palette(int colorCount) {
    PaletteColor.colorCount = colorCount;
    colors = new PaletteColor[colorCount];
    PaletteColor.weightRed = 0.299;
    PaletteColor.weightBlue = 0.114;
    PaletteColor.weightGreen = 0.587;
    PaletteColor.scaleU = 0.5;
    PaletteColor.scaleV = 0.5;
    PaletteColor.computeMatrix();
    double dAngle = Math.PI * 2 / colorCount;
    for (int j = 0; j < colorCount; j++) {
      double theta = dAngle * j;
      double hueSin = Math.sin(theta);
      double hueCos = Math.cos(theta);
      colors[j] = new PaletteColor(hueSin, hueCos, j,theta);
    }
  }

  // Simulated annealing over the lightness of randomly chosen colours.
  public void optimize(int iterations) {
    PaletteColor challenger = new PaletteColor();
    for (int i = 0; i < iterations; i++) {
      PaletteColor champion = colors[WeightedStats.nextRandom(colors.length)];
      challenger.copyFrom(champion);
      challenger.setLightness(champion.perturbLightness());
      double championLoss = 0.0;
      double challengerLoss = 0.0;
      for (PaletteColor c : colors) {
        if (c.equals(champion)) continue;
        championLoss += PaletteColor.inverseDistance(c, champion);
        challengerLoss += PaletteColor.inverseDistance(c, challenger);
      }
      // Loss is the colour count divided by the summed inverse distances to the other colours, so
      // it grows as the colour moves away from the rest; a larger challenger loss is accepted at
      // once.
      championLoss = colors.length / championLoss;
      challengerLoss = colors.length / challengerLoss;
      if (championLoss < challengerLoss) {
        champion.setLightness(challenger.getLightness());
        continue;
      }
      // Otherwise the worse move is kept with probability exp(diff / t), where t falls from 1
      // toward 1/iterations; e.g. diff -0.1 at halfway (t 0.5) gives about 0.82, and equal losses
      // give 1.
      double t = 1.0 - i / (double) iterations;
      double riskyMove = Math.exp((challengerLoss - championLoss) / t);
      if (Math.random() < riskyMove) {
        champion.setLightness(challenger.getLightness());
      }
    }
  }

  public PaletteColor[] getColors() {
    return colors;
  }
}
