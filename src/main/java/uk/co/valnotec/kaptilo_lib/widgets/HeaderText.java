/*
 * A TextView in the header font, loaded from the assets through CustomFonts in every constructor,
 * whether the view is built in code or inflated.
 */
package uk.co.valnotec.kaptilo_lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import uk.co.valnotec.kaptilo_lib.CustomFonts;

/**
 * A TextView in the header font.
 */
public class HeaderText extends TextView {

    public HeaderText(Context context) {
        super(context);
        setTypeface(CustomFonts.getFont(CustomFonts.HEADER_FONT, context.getAssets()));
    }

    public HeaderText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFonts.getFont(CustomFonts.HEADER_FONT, context.getAssets()));
    }

    /**
     * The typeface is set after super returns, so it overrides any typeface from the attributes or
     * style.
     */
    public HeaderText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(CustomFonts.getFont(CustomFonts.HEADER_FONT, context.getAssets()));
    }
}
