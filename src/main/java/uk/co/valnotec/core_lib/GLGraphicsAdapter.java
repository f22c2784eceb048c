/*
 * Wraps an OpenGL GL10 handle assigned through the public field and reports itself as OpenGL, with
 * no Canvas.
 */
package uk.co.valnotec.core_lib;

import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

public class GLGraphicsAdapter implements IGraphicsAdapter {

    public GL10 gl;

    @Override
    public GL10 getOpenGL() {
        return gl;
    }

    @Override
    public boolean isOpenGl() {
        return true;
    }

    @Override
    public Canvas getCanvas() {
        // Always null here, mirroring the Canvas adapter's missing GL handle.
        return null;
    }
}
