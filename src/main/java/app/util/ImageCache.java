// Keeps the version-code text run, prepared once per font.
package app.util;

import app.graphics.bitmap.BitmapFont;

public class ImageCache {
    /**
     * Built eagerly with the class, so getInstance never returns null.
     */
    private static final ImageCache instance = new ImageCache();
    private int versionCode;
    private BitmapFont.TextRun versionText;

    public static ImageCache getInstance() {
        return instance;
    }

    public void setVersionCode(int code) {
        versionCode = code;
        // Drops the prepared run so the next getVersionText rebuilds it with the new number.
        versionText = null;
    }

    public BitmapFont.TextRun getVersionText(BitmapFont font) {
        // Rebuilt when nothing is cached or the font is a different object; repeated calls with
        // the same font reuse the run.
        if (versionText == null || versionText.font != font) {
            versionText = font.prepareRun(String.valueOf(versionCode));
        }
        return versionText;
    }
}
