/*
 * Exposes either an OpenGL handle or a Canvas; isOpenGl tells which applies.
 */
package uk.co.valnotec.core_lib;

import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

public interface IGraphicsAdapter {

    public GL10 getOpenGL();

    public boolean isOpenGl();

    public Canvas getCanvas();

}
