package uk.co.valnotec.kaptilo_lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button drawn with the subclass's up drawable, and its down drawable while a finger is on it.
 * After dontUnpress a release leaves it pressed until unpress is called.
 */
public abstract class CustomDrawableButton extends Button {

    private boolean stayPressed = false;

    public CustomDrawableButton(Context context) {
        super(context);
        unpress();
    }

    public CustomDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        unpress();
    }

    public CustomDrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        unpress();
    }

    protected abstract int buttonUpDrawable();

    protected abstract int buttonDownDrawable();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            press();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!stayPressed) unpress();
            break;
        }
        return super.onTouchEvent(event);
    }

    public void press() {
        setBackgroundResource(buttonDownDrawable());
    }

    public void unpress() {
        setBackgroundResource(buttonUpDrawable());
    }

    public void dontUnpress() {
        stayPressed = true;
    }
}
