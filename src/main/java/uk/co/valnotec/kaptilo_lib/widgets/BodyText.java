/*
 * A TextView that switches to the body font, loaded from the app's assets through CustomFonts, in
 * each of its three constructors, so the font applies whether the view is built in code or
 * inflated from a layout.
 */
package uk.co.valnotec.kaptilo_lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import uk.co.valnotec.kaptilo_lib.CustomFonts;

/**
 * A TextView in the body font.
 */
public class BodyText extends TextView {

    public BodyText(Context context) {
        super(context);
        setTypeface(CustomFonts.getFont(CustomFonts.BODY_FONT, context.getAssets()));
    }

    /**
     * The font is set after super has applied the layout attributes, so it replaces any typeface
     * given there.
     */
    public BodyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFonts.getFont(CustomFonts.BODY_FONT, context.getAssets()));
    }

    public BodyText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(CustomFonts.getFont(CustomFonts.BODY_FONT, context.getAssets()));
    }
}
