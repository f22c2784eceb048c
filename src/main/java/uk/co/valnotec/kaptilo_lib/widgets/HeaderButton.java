/*
 * A CustomDrawableButton labelled in the header font, drawn with the shadowed button image at rest
 * and the plain image while pressed.
 */
package uk.co.valnotec.kaptilo_lib.widgets;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.valnotec.kaptilo_lib.CustomFonts;
import uk.co.valnotec.kaptilo_lib.R;

/**
 * A large CustomDrawableButton labelled in the header font.
 */
public class HeaderButton extends CustomDrawableButton {

    public HeaderButton(Context context) {
        super(context);
        setTypeface(CustomFonts.getFont(CustomFonts.HEADER_FONT, context.getAssets()));
    }

    public HeaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomFonts.getFont(CustomFonts.HEADER_FONT, context.getAssets()));
    }

    public HeaderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(CustomFonts.getFont(CustomFonts.HEADER_FONT, context.getAssets()));
    }

    /**
     * This is called from the superclass constructor through unpress(), before this class's
     * constructor body runs, so it must not depend on any field of this class.
     */
    @Override
    protected int buttonUpDrawable() {
        return R.drawable.button_shadow;
    }

    @Override
    protected int buttonDownDrawable() {
        return R.drawable.button;
    }
}
