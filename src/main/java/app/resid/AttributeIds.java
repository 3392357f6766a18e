/*
 * Groups int identifiers into named arrays and gives each array position a named int constant, so
 * code can read an entry by name instead of by a literal index. Each XxxIndexN constant equals N
 * and pairs by name with the array that shares its prefix. For example, viewAttrsIndex35 names the
 * last of the 36 entries in viewAttrs. The constants are declared in mixed order, and only the
 * name-to-value pairing matters, not where a line sits.
 */
package app.resid;

public final class AttributeIds {
    /**
     * These index constants are compile-time constants, so any code that reads them gets the value
     * inlined and must be recompiled if a value here changes.
     */
    public static final int toolbarAttrsIndex3 = 3;
    public static final int textAttrsIndex2 = 2;
    public static final int toolbarAttrsIndex4 = 4;
    public static final int textAttrsIndex3 = 3;
    public static final int textAttrsIndex4 = 4;
    /**
     * toolbarColorAttrs holds the first four entries of toolbarAttrs in the same order, so
     * toolbarColorAttrsIndex0 to 3 and toolbarAttrsIndex0 to 3 name the same positions.
     */
    public static final int toolbarColorAttrsIndex0 = 0;
    public static final int textAttrsIndex5 = 5;
    public static final int toolbarColorAttrsIndex1 = 1;

    public static final int textAttrsIndex6 = 6;
    public static final int toolbarColorAttrsIndex2 = 2;
    public static final int toolbarColorAttrsIndex3 = 3;
    public static final int chipAttrsIndex0 = 0;
    public static final int chipAttrsIndex1 = 1;
    public static final int viewAttrsIndex0 = 0;
    public static final int chipAttrsIndex2 = 2;
    public static final int viewAttrsIndex1 = 1;
    public static final int chipAttrsIndex3 = 3;
    public static final int viewAttrsIndex2 = 2;
    public static final int chipAttrsIndex4 = 4;
    public static final int viewAttrsIndex3 = 3;
    public static final int chipAttrsIndex5 = 5;
    public static final int viewAttrsIndex4 = 4;
    public static final int chipAttrsIndex6 = 6;
    public static final int viewAttrsIndex5 = 5;
    public static final int chipAttrsIndex7 = 7;
    public static final int viewAttrsIndex6 = 6;
    public static final int chipAttrsIndex8 = 8;
    public static final int viewAttrsIndex7 = 7;
    public static final int chipAttrsIndex9 = 9;
    public static final int viewAttrsIndex8 = 8;
    public static final int viewAttrsIndex9 = 9;
    public static final int chipGroupAttrsIndex0 = 0;
    public static final int viewAttrsIndex10 = 10;
    public static final int chipGroupAttrsIndex1 = 1;
    public static final int viewAttrsIndex11 = 11;
    public static final int chipGroupAttrsIndex2 = 2;
    public static final int viewAttrsIndex12 = 12;
    public static final int chipGroupAttrsIndex3 = 3;

    public static final int viewAttrsIndex13 = 13;
    public static final int chipGroupAttrsIndex4 = 4;
    public static final int viewAttrsIndex14 = 14;
    public static final int chipGroupAttrsIndex5 = 5;
    public static final int viewAttrsIndex15 = 15;
    public static final int chipGroupAttrsIndex6 = 6;
    public static final int viewAttrsIndex16 = 16;

    public static final int chipGroupAttrsIndex7 = 7;
    public static final int viewAttrsIndex17 = 17;
    public static final int chipGroupAttrsIndex8 = 8;
    public static final int viewAttrsIndex18 = 18;
    public static final int chipGroupAttrsIndex9 = 9;
    /**
     * The entries of themeAttrs reappear in chipAttrs at other positions: themeAttrs positions 3,
     * 4 and 5 sit at 5, 6 and 7 in chipAttrs. Using themeAttrsIndex3 on chipAttrs would therefore
     * read a different entry.
     */
    public static final int themeAttrsIndex0 = 0;
    public static final int viewAttrsIndex19 = 19;
    public static final int themeAttrsIndex1 = 1;
    public static final int viewAttrsIndex20 = 20;
    public static final int themeAttrsIndex2 = 2;
    public static final int viewAttrsIndex21 = 21;
    public static final int themeAttrsIndex3 = 3;
    public static final int viewAttrsIndex22 = 22;
    public static final int themeAttrsIndex4 = 4;
    public static final int viewAttrsIndex23 = 23;
    public static final int themeAttrsIndex5 = 5;
    public static final int viewAttrsIndex24 = 24;
    public static final int viewAttrsIndex25 = 25;
    public static final int buttonAttrsIndex0 = 0;

    public static final int viewAttrsIndex26 = 26;
    public static final int buttonAttrsIndex1 = 1;
    public static final int viewAttrsIndex27 = 27;
    public static final int buttonAttrsIndex2 = 2;
    public static final int viewAttrsIndex28 = 28;
    public static final int buttonAttrsIndex3 = 3;
    public static final int viewAttrsIndex29 = 29;
    public static final int buttonAttrsIndex4 = 4;
    public static final int viewAttrsIndex30 = 30;
    public static final int buttonAttrsIndex5 = 5;
    public static final int viewAttrsIndex31 = 31;
    public static final int buttonAttrsIndex6 = 6;
    public static final int viewAttrsIndex32 = 32;
    public static final int buttonAttrsIndex7 = 7;
    public static final int viewAttrsIndex33 = 33;

    public static final int buttonAttrsIndex8 = 8;
    public static final int viewAttrsIndex34 = 34;
    public static final int buttonAttrsIndex9 = 9;
    public static final int viewAttrsIndex35 = 35;
    public static final int buttonAttrsIndex10 = 10;
    public static final int buttonAttrsIndex11 = 11;
    public static final int switchAttrsIndex1 = 1;
    public static final int switchAttrsIndex2 = 2;
    /**
     * fontAttrs has one entry, the same value as the last entry of toolbarAttrs, so
     * fontAttrsIndex0 and toolbarAttrsIndex4 reach that value through different arrays.
     */
    public static final int fontAttrsIndex0 = 0;
    public static final int tabAttrsIndex2 = 2;
    public static final int toolbarAttrsIndex0 = 0;
    public static final int tabAttrsIndex3 = 3;
    public static final int toolbarAttrsIndex1 = 1;
    public static final int toolbarAttrsIndex2 = 2;

    public static final int textAttrsIndex1 = 1;
    /**
     * Each array lists its entries in ascending numeric order. Inserting a value in the middle
     * shifts every later position, so the index constants for those later positions must be
     * renumbered to match.
     */
    public static final int[] themeAttrs = {16843247, 16843248, 16843249, 2130837664, 2130837964, 2130837965};
    /**
     * buttonAttrs has twelve entries, named by buttonAttrsIndex0 to 11.
     */
    public static final int[] buttonAttrs = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130837657, 2130837658, 2130837659, 2130837663, 2130837867, 2130837900};
    public static final int[] fontAttrs = {2130838030};
    public static final int[] toolbarAttrs = {16842930, 16843256, 2130837695, 2130837696, 2130838030};
    public static final int[] toolbarColorAttrs = {16842930, 16843256, 2130837695, 2130837696};
    /**
     * viewAttrs has 36 entries, positions 0 to 35, and each position is named by a viewAttrsIndex
     * constant.
     */
    public static final int[] viewAttrs = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130837552, 2130837554, 2130837651, 2130837654, 2130837693, 2130837694, 2130837734, 2130837742, 2130837743, 2130837752, 2130837754, 2130837758, 2130837876, 2130837894, 2130837933, 2130837936, 2130837944, 2130837963, 2130838000, 2130838040};
    public static final int[] switchAttrs = {16843239, 2130837750, 2130837877};
    public static final int[] tabAttrs = {16843039, 16843040, 2130837840, 2130837842};
    /**
     * textAttrs has seven entries, and its first entry is also viewAttrs entry 3, so the same
     * identifier sits at different positions in the two arrays.
     */
    public static final int[] textAttrs = {16842994, 16843062, 2130837547, 2130837845, 2130837930, 2130837940, 2130838029};
    /**
     * chipAttrs and chipGroupAttrs hold identical entries, so chipAttrsIndexN and
     * chipGroupAttrsIndexN with the same N select the same value.
     */
    public static final int[] chipAttrs = {16843247, 16843248, 16843249, 16843627, 16843628, 2130837664, 2130837964, 2130837965, 2130837972, 2130837973};
    public static final int[] chipGroupAttrs = {16843247, 16843248, 16843249, 16843627, 16843628, 2130837664, 2130837964, 2130837965, 2130837972, 2130837973};
}
