/*
 * Keeps the device backlight at full level from a background thread, reapplying it every ten
 * seconds until stop() clears the running flag, which both threads read under the object lock.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

final class BacklightFlasher implements Runnable {
  private Thread thread = null;
  private boolean running = false;

  public synchronized void start() {
    if (!running) {
      running = true;

      // If start() follows stop() before the old thread wakes, that thread sees running as true
      // again and keeps going, so no second thread is created.
      if (thread == null) {
        thread = new Thread(this);
        thread.start();
      }
    }
  }

  public synchronized void stop() {
    running = false;
  }

  public void run() {
    while (true) {
      synchronized (this) {
        if (!running) {
          thread = null;
          return;
        }
      }

      // keep the backlight on, refreshed every 10 seconds
      DeviceControl.setLights(0, 100);

      try {
        Thread.sleep(10000);
      } catch (InterruptedException e) {
        Logger.log("Could not sleep for specified amount of time. "
          + e.toString(), Logger.ERROR);
      }
    }
  }
}
