/*
 * Runs a fixed-rate update loop. Each tick while unpaused measures the time since the first
 * unpause, splits it into minutes, seconds and milliseconds, and passes a clamped delta in seconds
 * to each registered IUpdateable. It then sleeps to pad the frame toward the target period.
 * Updateables are only accepted while paused, and unpause copies them into the array that tick
 * iterates.
 */
package uk.co.valnotec.core_lib;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class Updater
{
   private static final String LOGTAG = "updater";
   /**
    * Target period in whole milliseconds; integer division makes the 60 Hz default 16.
    */
   protected int frequency = 1000/60;
   private long lastTime;
   private long thisTime;
   private long startTime;
   private IUpdateable [] updateablesArray;
   private final float maxDelta = 0.1f;
   private List<IUpdateable> updateables;
   private boolean pausing = true; //sensible initial state
   private int milliseconds;
   private int seconds;
   private int minutes;
   
   public long getMilliseconds()
   {
      return milliseconds;
   }
   
   public int getSeconds()
   {
      return seconds;
   }
   
   public int getMinutes()
   {
      return minutes;
   }
   
   public Updater()
   {
      updateables = new LinkedList<IUpdateable>();
   }
   
   public void tick()
   {
      if (!pausing)
      {
         lastTime = thisTime;
         thisTime = SystemClock.uptimeMillis() - startTime;
         
         // E.g. thisTime 125340 gives 340 ms and 125 s, which becomes 2 minutes and 5 seconds.
         milliseconds = (int)(thisTime % 1000);
         seconds = (int)(thisTime / 1000);
         minutes = (seconds / 60);
         seconds = (seconds % 60);
         
         float delta = (thisTime - lastTime) / (1000.0f); //convert to seconds
         long rawDelta = thisTime - lastTime;
         
         // Clamping stops a long stall, such as a 250 ms gap, from giving a step larger than 0.1
         // s.
         if (delta > maxDelta) delta = maxDelta;
         else if (delta < 0.0f) delta = 0.0f;
         
         for (IUpdateable updateable: updateablesArray)
         {
            updateable.update(delta);
         }
         
         // With a 16 ms period and 10 ms since the last tick, this sleeps 6 ms.
         if (rawDelta < frequency && rawDelta > 0)
         {
            try
            {
               Thread.sleep(frequency - rawDelta);
            }
            catch (InterruptedException e)
            {
               Log.e(LOGTAG, Util.getStackTrace(e));
            }
         }
      }
   }
   
   public void setHz(int hz)
   {
      frequency  = Math.round(1000.0f / hz);
   }
   
   public void unpause()
   {
      // startTime stays set after pause, so resuming keeps counting from the first start.
      if (startTime == 0)
      {
         // same clock as tick() so elapsed times start near zero
         startTime = SystemClock.uptimeMillis();
         
         //initialise lastTime
         lastTime = startTime - frequency;
      }
      
      updateUpdateables();
      pausing = false;
   }
   
   public void start()
   {
      unpause();
   }
   
   private void updateUpdateables()
   {            
      updateablesArray = new IUpdateable[updateables.size()];
      updateables.toArray(updateablesArray);
   }
   
   public void pause()
   {
      pausing = true;
   }
   
   public void addUpdateable(IUpdateable updateable)
   {
      // Adds while running are dropped, since tick uses the array copied at unpause.
      if (pausing)
         updateables.add(updateable);
   }
}
