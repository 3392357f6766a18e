/*
 * Holds three consecutive integer identifiers as public constants.
 */
package app.resources;

public final class ResourceIds {

  public static final  int firstId = 2131034201;
  public static final  int secondId = 2131034202;
  public static final  int thirdId = 2131034203;
}
