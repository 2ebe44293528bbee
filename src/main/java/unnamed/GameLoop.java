/*
 * Runs the application loop on one background thread. Each pass measures elapsed time from a
 * snapshot offset and adds it to the AppController budget. It then drains KeyState objects from
 * the ResultPool into the focusable active screens, top entry first, ticks affectors and screens,
 * and repaints and sleeps. resume and hideNotify2 flip `running` through startLoop and stopLoop,
 * which notify listeners with 1 or 0 and then start the thread or ask it to stop. A start that
 * arrives while a thread exists sets restartRequested, so run spawns a fresh thread when its loop
 * ends instead of clearing threadStarted.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable {
    private AppController timer;
    private BacklightFlasher keys;
    /**
     * Set when startThread finds a thread already up; run reads it after its loop ends and starts
     * a replacement thread, and requestStop clears it.
     */
    private boolean restartRequested;
    /**
     * Ends run's while loop at the next check; run resets it to false under the lock before
     * exiting or restarting.
     */
    private boolean stopRequested;
    /**
     * True from startThread until run exits without a restart; inside run it also gates the input
     * and update half of each pass.
     */
    private boolean threadStarted;
    /**
     * Loop clock in milliseconds, always wall time minus timeSnapshot; it advances once per pass
     * and is handed to AffectorManager.update.
     */
    private long lastTime;
    /**
     * Offset chosen by takeSnapshot so that wall time minus this offset continues from lastTime.
     */
    private long timeSnapshot;
    /**
     * Milliseconds slept per pass, 1 from the constructor; a value of zero or below makes run skip
     * repainting and sleep 100 ms instead.
     */
    private int sleepInterval;
    private boolean repaintRequested;
    private KeyState keyState;
    private Vector listeners;
    private MainCanvas canvas;
    /**
     * Logical on/off state toggled by startLoop and stopLoop; it is separate from whether the
     * thread is alive.
     */
    private boolean running;
    private Thread thread;

    private static GameLoop instance;

    /**
     * Reuses MainCanvas.instance or creates it, so every GameLoop drives the same canvas;
     * updateScreenSize must come after the canvas is set because it reads its size.
     */
    private GameLoop() {
        this.timer = new AppController();
        this.keys = new BacklightFlasher();
        if (MainCanvas.instance == null) {
            MainCanvas.instance = new MainCanvas();
        }
        this.canvas = MainCanvas.instance;
        this.thread = null;
        this.updateScreenSize();
        this.keyState = KeyState.getInstance();
        this.keyState.setCanvas(this.canvas);
        this.repaintRequested = true;
        this.sleepInterval = 1;
        this.lastTime = System.currentTimeMillis();
    }

    public static GameLoop getInstance() {
        if (instance == null) {
            instance = new GameLoop();
        }
        return instance;
    }

    public final MainCanvas getCanvas() {
        return this.canvas;
    }

    public static void enable(final int n) {
        ResultPool.getInstance().enable(n);
    }

    public static void disable(final int n) {
        ResultPool.getInstance().disable(n);
    }

    /**
     * Only raises the flag, so the thread finishes its current pass before exiting; clearing
     * restartRequested cancels any restart queued by startThread.
     */
    private synchronized void requestStop() {
        Logger.log("stop()");
        this.stopRequested = true;
        this.restartRequested = false;
    }

    /**
     * Never starts a second thread: if one exists it only marks a restart, which takes effect once
     * that thread's loop has been told to stop.
     */
    private synchronized void startThread() {
        Logger.log("start()");
        this.timer.resetBudget();
        if (this.threadStarted) {
            this.restartRequested = true;
            return;
        }
        this.threadStarted = true;
        (this.thread = new Thread(this)).start();
    }

    public final void run() {
        System.currentTimeMillis();
        // Resyncing before the loop keeps time continuous across restarts: if lastTime was 5000 at
        // stop and the clock reads 90000 on restart, timeSnapshot becomes 85000 and time resumes
        // at 5000, so the pause is not added to the budget.
        this.takeSnapshot();
        this.timer.resetBudget();
        while (!this.stopRequested) {
            try {
                long time = System.currentTimeMillis() - this.timeSnapshot;
                // clock went backwards or jumped ahead: resync the snapshot
                if (this.lastTime > time || this.lastTime + 20000L < time) {
                    this.takeSnapshot();
                    time = this.lastTime;
                }
                if (this.threadStarted) {
                    this.timer.addBudget(time - this.lastTime);
                    this.lastTime = time;
                    // The do-while hands at least one KeyState to the screens even when the pool
                    // reports none free, then repeats while hasFree is true.
                    do {
                        final KeyState e = ResultPool.getInstance().acquire();
                        this.timer.updateFromState(e);

                        Vector activeScreens = ScreenBase.getActiveScreens();
                        int screenSize = (activeScreens == null) ? 0 : activeScreens.size();
                        // Walks the list from its end, so later screens receive input first; a
                        // throwing screen is only logged so the rest still get the event.
                        for (int i = screenSize - 1; i >= 0; --i) {
                            ScreenBase screen = (ScreenBase) activeScreens.elementAt(i);

                            if (screen.isShowing() && screen.isShownInTree() && screen.isFocusable()) {
                                try {
                                    screen.handleInput(e);
                                } catch (Throwable err) {
                                    System.out.println("Exception when handling input for layer " + screen + ": " + err.getMessage());
                                }
                            }
                        }
                    } while (ResultPool.getInstance().hasFree());
                    // Runs after input so screens tick on state that already includes this pass's
                    // keys.
                    this.updateLayers();
                }
                if (this.sleepInterval > 0) {
                    if (this.repaintRequested) {
                        this.canvas.repaint();
                        // serviceRepaints blocks until the queued paint is done, so each frame is
                        // drawn before the sleep.
                        this.canvas.serviceRepaints();
                    }
                    try {
                        Thread.sleep(this.sleepInterval);
                    } catch (Exception ex2) {
                    }
                } else {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ex3) {
                    }
                }
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
        // Locked so that choosing between restarting and clearing threadStarted cannot interleave
        // with startThread or requestStop; stopRequested is reset first so the new thread's loop
        // runs.
        synchronized (this) {
            this.stopRequested = false;
            if (this.restartRequested) {
                this.restartRequested = false;
                this.thread = new Thread(this);
                this.thread.start();
            } else {
                this.threadStarted = false;
                this.thread = null;
            }
        }
    }

    public final long getFrameTime() { return this.timer.getBudget(); }

    public final boolean isPaused() {
        return this.timer.isActive();
    }

    /**
     * Updates affectors with lastTime before ticking screens; the size is re-read each iteration,
     * so screens appended during a tick are ticked in the same pass.
     */
    private void updateLayers() {
        AffectorManager.getInstance().update(this.lastTime);

        Vector activeScreens = ScreenBase.getActiveScreens();
        if (activeScreens == null) {
            return;
        }
        for (int i = 0; i < activeScreens.size(); ++i) {
            ScreenBase screen = (ScreenBase) activeScreens.elementAt(i);

            if (screen.isShowing() && screen.isShownInTree()) {
                try {
                    screen.tick();
                } catch (Throwable err) {
                    System.out.println("Exception when processing layer " + screen + ": " + err.getMessage());
                }
            }
        }
    }

    public final long getLastTime() {
        return this.lastTime;
    }

    /**
     * Example: lastTime 4000 and wall clock 10000 give 6000, so the next currentTimeMillis minus
     * 6000 starts from 4000.
     */
    private void takeSnapshot() {
        this.timeSnapshot = System.currentTimeMillis() - this.lastTime;
    }

    /**
     * n is 1 from startLoop and 0 from stopLoop.
     */
    private void notifyListeners(final int n) {
        int n2;
        if (this.listeners != null) {
            n2 = this.listeners.size();
        } else {
            n2 = 0;
        }
        for (int i = 0; i < n2; ++i) {
            ((LoopStateListener) this.listeners.elementAt(i)).onLoopStateChanged(n);
        }
    }

    public final void addListener(final LoopStateListener log) {
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.addElement(log);
    }

    /**
     * Waits 100 ms, ignoring interruption, before starting; startLoop does nothing if the loop is
     * already running.
     */
    public final void resume() {
        try {
            Thread.sleep(100L);
        } catch (Exception ex) {
        }
        this.startLoop();
    }

    public final void hideNotify2() {
        Logger.log("hideNotify()");
        this.stopLoop();
    }

    /**
     * Listeners hear 1 before the thread is started, and all of it runs under the instance lock.
     */
    private synchronized void startLoop() {
        if (!this.running) {
            this.running = true;
            Logger.log("starting", Logger.INFO);
            this.notifyListeners(1);
            this.startThread();
        }
    }

    private synchronized void stopLoop() {
        if (this.running) {
            this.running = false;
            Logger.log("stopping");
            this.notifyListeners(0);
            this.requestStop();
        }
    }

    public final synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * Draws ScreenBase.getContent in list order, so later entries paint over earlier ones; a
     * throwing screen is logged and skipped.
     */
    public static void paint(final Graphics g) {
        Vector vector = ScreenBase.getContent();
        int size = (vector == null) ? 0 : vector.size();

        for (int i = 0; i < size; ++i) {
            ScreenBase screen = (ScreenBase) vector.elementAt(i);

            if (screen.isShowing() && screen.isShownInTree()) {
                try {
                    screen.paint(g);
                } catch (Throwable err) {
                    System.out.println("Exception when drawing layer " + screen + ": " + err.getMessage());
                }
            }
        }
    }

    /**
     * Switching to full screen changes the canvas size, so the layout values are recomputed.
     */
    public final void enterFullScreen() {
        this.canvas.setFullScreenMode(true);
        this.updateScreenSize();
    }

    /**
     * Stores the shorter canvas side in originX and the longer in screenHeight, then derives
     * halves and signed margins. Example: a 320x240 canvas gives originX 240 and screenHeight 320,
     * screenWidth 120, padding 160, marginTop -160, marginBottom 160, marginLeft -120, marginRight
     * 120.
     */
    public final void updateScreenSize() {
        LayoutItem.originX = this.canvas.getWidth();
        LayoutItem.screenHeight = this.canvas.getHeight();
        if (LayoutItem.originX > LayoutItem.screenHeight) {
            int n = LayoutItem.screenHeight;
            LayoutItem.screenHeight = LayoutItem.originX;
            LayoutItem.originX = n;
        }
        LayoutItem.screenWidth = LayoutItem.originX / 2;
        LayoutItem.padding = LayoutItem.screenHeight / 2;
        LayoutItem.marginTop = -LayoutItem.screenHeight / 2;
        LayoutItem.marginBottom = LayoutItem.screenHeight / 2;
        LayoutItem.marginLeft = -LayoutItem.originX / 2;
        LayoutItem.marginRight = LayoutItem.originX / 2;
        Logger.log("Setting screen size: " + LayoutItem.originX + " * " + LayoutItem.screenHeight);
    }

    public static void clearPool() {
        ResultPool.getInstance().clearPool();
    }

    public final void keyPressed() {
        this.keys.start();
    }

    public final void keyReleased() {
        this.keys.stop();
    }
}
