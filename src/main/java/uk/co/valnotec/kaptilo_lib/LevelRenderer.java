/*
 * Draws a 2D level on the GL thread: a background sprite set, then the added sprite wrappers,
 * faded in by alpha, with one unit per pixel and the origin at the top left. Other threads add
 * wrappers under the lock on the sprites list; initSprites copies them into aSprites and
 * initialises them on the GL thread, which holds the context. Each frame sets endOfFrame and then
 * waits until synced, which waitForSync sets after taking endOfFrame. Without a background,
 * backgroundDrawn stays 0 and no wrapper is ever drawn.
 */
package uk.co.valnotec.kaptilo_lib;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import uk.co.valnotec.core_lib.GLGraphicsAdapter;
import uk.co.valnotec.core_lib.Util;
import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.characters.IHasSprites;
import uk.co.valnotec.kaptilo_lib.sprites.Sprite;

public class LevelRenderer implements GLSurfaceView.Renderer {	
	private static final String LOGTAG = "level renderer";
	/**
	 * Snapshot of sprites built by initSprites; frames draw from it so the list can be locked and
	 * changed meanwhile.
	 */
	private IHasSprites[] aSprites;
	List<IHasSprites> sprites = new LinkedList<IHasSprites>();
	Vector2f unit_size = new Vector2f(1);
	Vector2f padding = new Vector2f(0);
	private long lastTime, thisTime;
	private long ticks = 0;
	private long lastTickAt = SystemClock.uptimeMillis();
	private final int ticksPerReport = 10;
	
	/**
	 * addSpriteWrapper clears spritesInitialised, so the next initSprites snapshots again and
	 * initialises every wrapper, including ones already initialised.
	 */
	private boolean spritesAdded, spritesInitialised; 
	
	private volatile boolean endOfFrame;
	private volatile boolean synced;
	
	GameThread.State gameState = GameThread.State.Paused;
	
	StringBuilder builder = new StringBuilder(140);
	private IHasSprites background;
	private boolean backgroundInitialised = false;
	/**
	 * Stages: 0 means not yet drawn, 1 means first drawn this frame, 2 means wrappers may be
	 * initialised or drawn.
	 */
	private int backgroundDrawn = 0;

	private boolean fadeIn;

	/**
	 * Starts at 0 and rises only after startFadeIn; fade_in_rate is alpha per second, so a rate of
	 * 1 reaches 1 after about one second.
	 */
	float alpha = 0;
	float fade_in_rate = 1;
	GLGraphicsAdapter gfxAdapter = new GLGraphicsAdapter();

	public void onDrawFrame(GL10 gl) {	
	    GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
	    
	    gfxAdapter.gl = gl;
	    
	    // draw background first
	    if (background != null) {
	    	// The frame that initialises the background does not draw it; drawing starts on the
	    	// next frame.
	    	if (!backgroundInitialised) {
	    		for (Sprite sprite : background.getSpritesToDraw(unit_size)) {
	    			sprite.init(gl);
	    		}
	    		backgroundInitialised = true;
	    	}
	    	else {
	    		for (Sprite sprite : background.getSpritesToDraw(unit_size)) {
	    			sprite.draw(gfxAdapter, unit_size, padding);
	    		}
	    		if (backgroundDrawn == 0) backgroundDrawn = 1;
	    	}
	    }
	    // Trace: frame 1 initialises the background, frame 2 draws it and moves 0 to 1 to 2, and
	    // frame 3 initialises the wrappers or draws them.
	    if (backgroundDrawn == 2) {
		    if (spritesInitialised) {
		    	synchronized(aSprites) {
		    		for (IHasSprites wrapper : aSprites) {
		    		    for (Sprite sprite : wrapper.getSpritesToDraw(unit_size)) {
		    		    	sprite.draw(gfxAdapter, unit_size, padding, alpha);
		    		    }
		    		}
		    	}
		    }
		    else {
		    	// The frame that initialises wrappers draws none of them.
		    	initSprites(gl);
		    }
	    }
	    else if (backgroundDrawn == 1) backgroundDrawn = 2;
	    timer();
	    endOfFrame = true;
	    // wait for the GameThread to sync with the LevelRenderer. Once it has, synced stays true and
	    // later frames do not wait: the game thread stops syncing while paused, and a GL thread held
	    // here would keep the surface from being destroyed.
	    while (!synced) {
	    	try 
	    	{
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Log.e(LOGTAG, Util.getStackTrace(e));
			}
	    }
	    synced = true;
	}
	
	public void startFadeIn() {
		fadeIn = true;
	}

	private void timer() {
	    lastTime = thisTime;
	    thisTime = SystemClock.uptimeMillis();
	    if (fadeIn && alpha < 1) {
	    	// Example: rate 1 with 16 ms between frames adds 0.016.
	    	alpha += fade_in_rate*(thisTime - lastTime)*0.001;
	    }
		
		ticks++;
		// Every tenth frame, builder holds the mean frame time in ms: 10 frames in 170 ms give
		// "17.0".
		if (ticks == ticksPerReport) {
			ticks = 0;
			builder.delete(0, builder.length());
			long dT = thisTime - lastTickAt;
			builder.append(dT/((float)ticksPerReport));
			lastTickAt = thisTime;
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
	    gl.glViewport(0, 0, w, h);
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();
	    // Bottom is h and top is 0, so y grows downward and matches pixel coordinates.
	    GLU.gluOrtho2D(gl, 0, w, h, 0);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
	    
	    // Picks up wrappers added before the surface was ready.
	    initSprites(gl);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    gl.glClearColor(0, 0, 0, 1);
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glEnable(GL10.GL_BLEND);
	    float[] light_model_ambient = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
	    float[] light_model_diffuse = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
	    gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, light_model_ambient, 0);
	    gl.glLightModelfv(0x81F8 /* GL_LIGHT_MODEL_COLOR_CONTROL, which GL10 lacks */, light_model_diffuse, 0);
	    
	    // A new surface comes with a new GL context that holds none of the old textures, so the
	    // background and the sprites are initialised again.
	    backgroundInitialised = false;
	    spritesInitialised = false;
	    // This does nothing until wrappers have been added.
	    initSprites(gl);
	}
	
	public void destroy() {
		
	}

	private void destroySprites() {
		synchronized(sprites) {
			sprites.clear();
			if (aSprites != null) {
				for (IHasSprites wrapper : aSprites) {
					for (Sprite sprite : wrapper.getSpritesToInit()) {
						sprite.destroy();
					}
				}
				aSprites = null;
			}
			spritesAdded = false;
			spritesInitialised = false;
		}
	}
	
	private void initSprites(GL10 gl) {
		// Runs only when wrappers have been added since the last snapshot.
		if (spritesAdded && !spritesInitialised) {
			synchronized(sprites) {
				aSprites = new IHasSprites[sprites.size()];
				sprites.toArray(aSprites);
				for (IHasSprites wrapper : aSprites) {
					for (Sprite sprite : wrapper.getSpritesToInit()) {
						sprite.init(gl);
					}
				}
				spritesInitialised = true;
			}
		}
	}

	public void addSpriteWrapper(IHasSprites wrapper) {
		synchronized (sprites) {
			sprites.add(wrapper);
			spritesAdded = true;
			// Takes effect in the GL thread's next initSprites, from a frame or a surface change.
			spritesInitialised = false;
		}
	}

	public void setBackground(IHasSprites bg) {
		background = bg;
	}

	public void setPadding(Vector2f padding) {
		this.padding = padding;
	}

	public void setUnitSize(Vector2f size) {
		unit_size = size;
	}

	/**
	 * Blocks the caller until the GL thread finishes a frame, polling every 1 ms, then releases
	 * that frame's wait.
	 */
	public void waitForSync() {
		while (!endOfFrame) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Log.e(LOGTAG, Util.getStackTrace(e));
			}
		}
		// Cleared before synced is set, so the next call waits for a later frame.
		endOfFrame = false;
		synced = true;
	}}
