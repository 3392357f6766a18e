/*
 * Holds one int identifier, set during class initialization, so reads of it are not inlined.
 */
package app.resid;

public final class ResourceType0A {
    public static final int id;

    static {
        id = 2131361857;
    }
}
