/*
 * Makes palette colours from a hue, given as a sine and cosine, and a lightness, keeping red,
 * green and blue within 0 to 1. Every colour shares the static weights and scales, so they must be
 * set and computeMatrix run before any colour is built, since the constructor reads the derived
 * green coefficients. Each colour keeps chroma offsets fixed by its hue and adds its lightness to
 * them to get its channels. perturbLightness proposes a new lightness, setLightness applies it,
 * and inverseDistance scores two colours, higher the closer they are.
 */
package app.game;

import android.graphics.Color;

public class PaletteColor {
  public static int colorCount;
  public static double weightRed;
  public static double weightBlue;
  public static double weightGreen;
  /**
   * scaleU turns hueSin into the red offset and scaleV turns hueCos into the blue offset.
   */
  public static double scaleU;
  public static double scaleV;
  public static double inverseU;
  public static double inverseV;

  /**
   * Derives the green coefficients so that weightRed*chromaA + weightGreen*chromaB +
   * weightBlue*chromaC is zero, so the weighted luma of a colour equals its lightness. With the
   * palette's weights and 0.5 scales, inverseU is about -0.255 and inverseV about -0.097.
   */
  public static void computeMatrix() {
    inverseU = -weightRed * scaleU / weightGreen;
    inverseV = -weightBlue * scaleV / weightGreen;
  }

  /**
   * The lightness range that keeps every channel within 0 to 1, set once in the constructor.
   */
  private double lowerBound;
  private double upperBound;
  private double lightness;
  private double hueSin;
  private double hueCos;
  /**
   * Offsets that are added to lightness to give red, green and blue; they stay fixed once the hue
   * is set.
   */
  private double chromaA;
  private double chromaB;
  private double chromaC;
  /**
   * Channels from 0 to 1, kept in step with lightness by updateChannels.
   */
  private double red;
  private double green;
  private double blue;
  private int index;

  public PaletteColor() {
  }

  /**
   * The statics must be set and computeMatrix called first. Lightness starts midway between the
   * bounds.
   */
  public PaletteColor(double hueSin, double hueCos, int index, double theta) {
    this.index = index;
    this.hueSin = hueSin;
    this.hueCos = hueCos;
    chromaA = scaleU * hueSin;
    chromaB = inverseU * hueSin + inverseV * hueCos;
    chromaC = scaleV * hueCos;
    // The smallest lightness that keeps all three channels at or above 0.
    this.lowerBound = Math.max(Math.max(0.0, -chromaA),
        Math.max(-chromaB, -chromaC));
    // The largest lightness that keeps all three channels at or below 1.
    this.upperBound = Math.min(Math.min(1.0, 1-chromaA),
        Math.min(1-chromaB, 1-chromaC));
    // For example, offsets of 0.3, -0.1 and -0.2 give bounds of 0.2 and 0.7 and a starting
    // lightness of 0.45.
    this.lightness = (lowerBound + upperBound) / 2.0;
    updateChannels();
  }

  /**
   * Uses the smallest gap over lightness and the three channels. An exact tie gives positive
   * infinity.
   */
  public static double inverseDistance(PaletteColor c1, PaletteColor c2) {
    // For example, a lightness gap of 0.1 and channel gaps of 0.2, 0.05 and 0.3 give 1/0.05 = 20,
    // so one close channel is enough for a high score.
    return 1.0 / Math.min(Math.min(Math.abs(c1.lightness - c2.lightness),
        Math.abs(c1.red - c2.red)), Math.min(Math.abs(c1.green - c2.green),
        Math.abs(c1.blue - c2.blue)));
  }

  /**
   * Must run after every lightness change, or the channels go stale.
   */
  private void updateChannels() {
    this.red = chromaA + lightness;
    this.green = chromaB + lightness;
    this.blue = chromaC + lightness;
  }


  public void copyFrom(PaletteColor c) {
    // Every field is copied, channels included, so no updateChannels call is needed, and the two
    // colours change independently afterwards.
    this.red = c.red;
    this.green = c.green;
    this.blue = c.blue;

    this.lowerBound = c.lowerBound;
    this.upperBound = c.upperBound;
    this.lightness = c.lightness;
    this.hueSin = c.hueSin;
    this.hueCos = c.hueCos;
    this.chromaA = c.chromaA;
    this.chromaB = c.chromaB;
    this.chromaC = c.chromaC;
    this.index = c.index;
  }

  public int toRgb() {
    // Channels are cut rather than rounded to 0 to 255: 0.5 becomes 127 and 1.0 becomes 255.
    return Color.rgb((int) (red * 255.0), (int) (green * 255.0),
        (int) (blue * 255.0));
  }

  public double getLightness() {
    return lightness;
  }

  /**
   * Returns a candidate and leaves this colour unchanged. The step is under a quarter of the
   * range. With bounds [0.2, 0.6], 0.65 wraps to 0.25. One wrap is enough while lightness is
   * inside the bounds.
   */
  public double perturbLightness() {
    double position = lightness + (Math.random() - 0.5) * (upperBound - lowerBound) * 0.5;
    if (position >= upperBound) {
      position -= upperBound - lowerBound;
    } else if (position <= lowerBound) {
      position += upperBound - lowerBound;
    }
    return position;
  }

  public void setLightness(double lightness) {
    this.lightness = lightness;
    updateChannels();
  }

  @Override public String toString() {
    // Gives the bounds, then the channels in 0 to 255, then lightness, hueSin and hueCos in
    // hundredths.
    return "[" + lowerBound + "," + upperBound + "]("
        + (int) (red * 255.0) + ","
        + (int) (green * 255.0) + ","
        + (int) (blue * 255.0) + "):"
        + (int) (lightness * 100.0) + ","
        + (int) (hueSin * 100.0) + ","
        + (int) (hueCos * 100.0);
  }
}
