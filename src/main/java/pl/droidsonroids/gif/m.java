package pl.droidsonroids.gif;

/**
 * Styleable attribute arrays and their indices for the GIF views.
 */
public final class m {
    public static final int[] GifTextureView = {
            2130903173,
            2130903187};

    /**
     * Index into GifTextureView; reordering that array's entries requires updating both index
     * constants.
     */
    public static final int GifTextureView_gifSource = 0;

    public static final int GifTextureView_isOpaque = 1;

    public static final int[] GifView = {
            2130903171};

    public static final int GifView_freezesAnimation = 0;
}
