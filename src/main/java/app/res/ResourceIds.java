package app.res;

/**
 * Holds a raw resource identifier.
 */
public final class ResourceIds {

    /**
     * Kept as a literal, so it does not follow changes to generated resource ids.
     */
    public static final int resourceId = 2131165484;
}
