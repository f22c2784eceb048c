/*
 * Caches Typeface objects by asset path, so each font file is loaded from assets at most once and
 * then shared.
 */
package uk.co.valnotec.kaptilo_lib;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class CustomFonts {

    public final static String BODY_FONT = "fonts/JosefinSlab-SemiBold.ttf";

    public final static String HEADER_FONT = "fonts/copasetic.ttf";

    public static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>(2);

    /**
     * On a miss, loads the font with createFromAsset and stores it, then always returns the stored
     * entry.
     */
    public static Typeface getFont(final String fontName, final AssetManager aManager) {
        if (!fonts.containsKey(fontName)) {
            final Typeface tf = Typeface.createFromAsset(aManager, fontName);
            fonts.put(fontName, tf);
        }

        return fonts.get(fontName);
    }

}
