/*
 * start launches one worker thread that sets light 0 to level 100 every ten seconds until stop
 * clears running.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

// Keeps the backlight on while running.
final class AnimationClock implements Runnable
{
  private Thread worker = null;
  private boolean running = false;
  
  public final synchronized void start()
  {
    if (!running)
    {
      running = true;
      if (worker == null)
      {
        worker = new Thread(this);
        worker.start();
      }
    }
  }
  
  public final synchronized void stop()
  {
    running = false;
  }
  
  public final void run()
  {
    for (;;)
    {
      synchronized (this)
      {
        // stop only clears the flag, so the worker exits at its next check, up to ten seconds
        // later. A start before then reuses the worker that is still set instead of creating a
        // second thread.
        if (!running)
        {
          worker = null;
          return;
        }
      }
      DeviceControl.setLights(0, 100);
      try
      {
        Thread.sleep(10000L);
      }
      catch (InterruptedException e)
      {
        StringBuffer sb = new StringBuffer();sb.append("Could not sleep for specified amount of time. ");sb.append(e.toString());
        Logger.logLevel(sb.toString(), Logger.ERROR);
      }
    }
  }
}
