/*
 * Wraps an Android Canvas assigned through the public field and reports itself as not OpenGL, with
 * no GL10 handle.
 */
package uk.co.valnotec.core_lib;

import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

public class CanvasGraphicsAdapter implements IGraphicsAdapter {

    public Canvas canvas;

    @Override
    public GL10 getOpenGL() {
        // Always null here; callers can tell the two adapters apart through isOpenGl.
        return null;
    }

    @Override
    public boolean isOpenGl() {
        return false;
    }

    @Override
    public Canvas getCanvas() {
        return this.canvas;
    }
}
