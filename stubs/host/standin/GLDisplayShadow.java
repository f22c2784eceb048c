/*
 * Stand-in for the device's display and GL renderer thread, which Robolectric cannot run (its GL
 * thread dies at EGL). Registered for every run in robolectric.properties. Once a GLSurfaceView is
 * attached and laid out, its holder's callbacks get surfaceCreated and surfaceChanged with the
 * view's size, and a display thread calls the renderer's onSurfaceCreated, onSurfaceChanged and
 * then onDrawFrame about every 16 ms of real time, with a GL10 whose calls do nothing. As on a
 * device, where the clock never stands still between frames, a frame is drawn only once the
 * host's clock (which Robolectric moves only when the run advances it) has moved since the last
 * frame. The surface follows the view's window as on a device: when the view's activity stops or
 * the view is detached, the callbacks get surfaceDestroyed, frames come without waiting for the
 * clock until they return (so a thread waiting for a frame can be joined), and then the display
 * stops; when the activity starts again, the callbacks get surfaceCreated and surfaceChanged with
 * the view's size, and a new display thread draws.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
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
	private boolean surfaceMade, windowHidden;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				if (surfaceMade && r - l == or - ol && b - t == ob - ot) return;
				makeSurfaceIfShown();
			}
		});
		realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			public void onViewDetachedFromWindow(View v) {
				destroySurface();
			}
		});
		if (realView.getContext() instanceof Activity) {
			((Activity) realView.getContext()).registerActivityLifecycleCallbacks(new WindowFollower());
		}
	}

	/**
	 * Once the window shows the laid-out view, gives the callbacks surfaceCreated the first time,
	 * then surfaceChanged with the view's size.
	 */
	private void makeSurfaceIfShown() {
		if (windowHidden || !realView.isAttachedToWindow() || realView.getWidth() == 0 || realView.getHeight() == 0) return;
		if (!surfaceMade) {
			surfaceMade = true;
			for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceCreated(getHolder());
		}
		for (SurfaceHolder.Callback callback : callbacks()) {
			callback.surfaceChanged(getHolder(), PixelFormat.RGBA_8888, realView.getWidth(), realView.getHeight());
		}
	}

	/**
	 * Gives the callbacks surfaceDestroyed. Until they return, frames come whether the clock moves
	 * or not, as a device's frames keep coming until its surface is gone.
	 */
	private void destroySurface() {
		if (!surfaceMade) return;
		surfaceMade = false;
		if (display != null) display.closing = true;
		for (SurfaceHolder.Callback callback : callbacks()) callback.surfaceDestroyed(getHolder());
		if (display != null) display.finish();
	}

	/** Follows the window of the view's activity: hidden when it stops, shown when it starts. */
	private class WindowFollower implements Application.ActivityLifecycleCallbacks {
		public void onActivityStarted(Activity activity) {
			windowHidden = false;
			makeSurfaceIfShown();
		}

		public void onActivityStopped(Activity activity) {
			windowHidden = true;
			destroySurface();
		}

		public void onActivityCreated(Activity activity, Bundle state) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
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
		volatile boolean closing;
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
				if (closing || SystemClock.uptimeMillis() != shownAt) {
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
