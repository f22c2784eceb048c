package uk.co.valnotec.kaptilo_lib;

import android.os.SystemClock;

/**
 * Base class for game loop threads, helps them keep functional
 * re-implementations of run() down to a minimum...
 */

public abstract class GameThread extends Thread {

	protected enum State {
		Running, Paused
	}

	private long ticks = 0;
	private long lastTickAt = SystemClock.uptimeMillis();
	private final int ticksPerReport = 10;
	private long thisTime;
	
	/**
	 * Called back to back while running; the loop adds no delay, so the subclass sets the pace.
	 */
	abstract void doSomeShit();

	abstract String LOGTAG();

	volatile State gameState = State.Paused;

	private volatile boolean threadRunning = false;

	public GameThread() {
		super();
	}

	/**
	 * Must be called before start(); otherwise threadRunning is still false and run() returns at
	 * once.
	 */
	public void doStart() {

		gameState = State.Running;

		threadRunning = true;
	}


	/**
	 * Sets the current thread to stop running at the next opportunity
	 */
	public void doStop() {
		threadRunning = false;
	}

	/**
	 * Pauses/Unpauses the game loop
	 */
	public void pause() {
		gameState = State.Paused;
	}

	public void unpause() {
		gameState = State.Running;
	}

	
	StringBuilder builder = new StringBuilder(140);
	
	/** 
	 * This will be the main game loop
	 */
	@Override
	public void run() {

		while (threadRunning) {
			if (gameState == State.Running) {
				
				thisTime = SystemClock.uptimeMillis();
				ticks ++;
				if( ticks == ticksPerReport ) {
					ticks = 0;
					builder.delete(0, builder.length());
					// average milliseconds per tick over the last report period
					builder.append((thisTime-lastTickAt)/((float)ticksPerReport));
					lastTickAt = thisTime;
				}
				
				doSomeShit();
				
			} else if( gameState == State.Paused ) {
				// Without this sleep a paused loop would spin the CPU flat out.
				try {
					Thread.sleep(10); // DO NOT DELETE THIS LINE!!!!!
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
