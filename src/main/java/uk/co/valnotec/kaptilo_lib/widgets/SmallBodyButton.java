/*
 * Button variant that only chooses which drawable resources its base class receives for the up and
 * down states, while all three constructors pass their arguments unchanged to the base class.
 */
package uk.co.valnotec.kaptilo_lib.widgets;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.valnotec.kaptilo_lib.R;

public class SmallBodyButton extends CustomDrawableButton {

    public SmallBodyButton(Context context) {
        super(context);
    }

    public SmallBodyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallBodyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int buttonUpDrawable() {
        return R.drawable.small_button_shadow;
    }

    /**
     * The down state returns the plain small button drawable, while the up state above returns its
     * shadowed counterpart.
     */
    @Override
    protected int buttonDownDrawable() {
        return R.drawable.small_button;
    }
}
