/*
 * Game-logic thread: each step runs one updater tick, then blocks in levelView.waitForSync until
 * the view signals, so ticks follow the view's frames.
 */
package uk.co.valnotec.kaptilo_lib;

import android.content.Context;
import android.view.SurfaceHolder;

import uk.co.valnotec.core_lib.Updater;

public class LogicThread extends GameThread {
	private static final String LOGTAG = "logic update";
	
	private Updater updater;
	
	protected final SurfaceHolder surfaceHolder;
    protected final Context context;
    protected final LevelView levelView;
    
    public LogicThread(SurfaceHolder surfaceHolder, Context context, LevelView view, Updater updater) {
        this.levelView = view;
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        this.updater = updater;
    }
    
    @Override
    void doSomeShit() {
    	// The tick runs before the wait, so a step's logic is done when its frame is drawn.
    	updater.tick();
    	levelView.waitForSync();
    }
    
    @Override
    String LOGTAG() {
    	return LOGTAG;
    }

	public Updater getUpdater() {
		return updater;
	}
}
