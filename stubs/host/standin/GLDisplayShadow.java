/*
 * Stand-in for the device's display and GL renderer thread, which Robolectric cannot run (its GL
 * thread dies at EGL). Registered for every run in robolectric.properties. Once a GLSurfaceView is
 * attached and laid out, its holder's callbacks get surfaceCreated and surfaceChanged with the
 * view's size, and a display thread calls the renderer's onSurfaceCreated, onSurfaceChanged and
 * then onDrawFrame about every 16 ms of real time, with a GL10 whose calls do nothing. As on a
 * device, where the clock never stands still between frames, a frame is drawn only once the
 * host's clock (which Robolectric moves only when the run advances it) has moved since the last
 * frame. When the view is detached the callbacks get surfaceDestroyed, and the display stops after
 * they return.
 */
package standin;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class GLDisplayShadow extends ShadowGLSurfaceView {

	private static final List<Display> running = new ArrayList<Display>();

	private GLSurfaceView.Renderer renderer;
	private Display display;
	private boolean surfaceMade;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				if (!v.isAttachedToWindow() || r - l == 0 || b - t == 0) return;
				if (!surfaceMade) {
					surfaceMade = true;
					for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceCreated(getHolder());
				} else if (r - l == or - ol && b - t == ob - ot) {
					return;
				}
				for (SurfaceHolder.Callback callback : callbacks()) {
					callback.surfaceChanged(getHolder(), PixelFormat.RGBA_8888, r - l, b - t);
				}
			}
		});
		realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			public void onViewDetachedFromWindow(View v) {
				if (!surfaceMade) return;
				surfaceMade = false;
				for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceDestroyed(getHolder());
				if (display != null) display.finish();
			}
		});
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		display = new Display(renderer);
		synchronized (running) {
			running.add(display);
		}
		display.start();
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (display != null) display.resize(w, h);
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Stops every display left running by the test before. */
	@Resetter
	public static void reset() {
		synchronized (running) {
			for (Display display : running) display.finish();
			running.clear();
		}
	}

	private List<SurfaceHolder.Callback> callbacks() {
		return new ArrayList<SurfaceHolder.Callback>(getFakeSurfaceHolder().getCallbacks());
	}

	private static class Display extends Thread {

		private static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type.isPrimitive() && type != void.class) return type == float.class ? (Object) 0f : (Object) 0;
					return null;
				});

		private final GLSurfaceView.Renderer renderer;
		private volatile boolean finished;
		private volatile int width, height;
		private int shownWidth, shownHeight;

		Display(GLSurfaceView.Renderer renderer) {
			super("display stand-in");
			setDaemon(true);
			this.renderer = renderer;
		}

		void resize(int w, int h) {
			width = w;
			height = h;
		}

		void finish() {
			finished = true;
		}

		@Override
		public void run() {
			renderer.onSurfaceCreated(NO_GL, null);
			long shownAt = -1;
			while (!finished) {
				if (width != shownWidth || height != shownHeight) {
					shownWidth = width;
					shownHeight = height;
					renderer.onSurfaceChanged(NO_GL, shownWidth, shownHeight);
				}
				// a frame is due only once the host's clock has moved since the last one
				if (SystemClock.uptimeMillis() != shownAt) {
					shownAt = SystemClock.uptimeMillis();
					renderer.onDrawFrame(NO_GL);
				}
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
