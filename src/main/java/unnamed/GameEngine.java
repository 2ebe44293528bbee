/*
 * Singleton engine that owns the shared MainCanvas, a loop thread and an engine clock that does
 * not advance while the loop is stopped. onShowNotify and onHideNotify start and stop the loop
 * through the visible flag, telling CommandHandler listeners 1 or 0 first. Each pass drains queued
 * input into ScreenItems, ticks the TaskScheduler with the engine clock, calls update() on items,
 * then repaints and waits for the paint to finish. updateScreenSize publishes screen geometry as
 * static LayoutItem fields that other layout code reads when it builds items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameEngine
implements Runnable {
    private Stopwatch frameTimer = new Stopwatch((byte)0);
    /**
     * Set when a start is requested while the loop thread is still alive. That thread then
     * launches a replacement as it exits instead of clearing started; requestStop clears the flag.
     */
    private boolean restartPending;
    /**
     * Checked once per pass. The exiting thread clears it, so a later start finds it false.
     */
    private boolean stopRequested;
    /**
     * True from the first requestStart until a loop thread exits with no restart pending. While
     * true, requestStart never launches a second loop thread.
     */
    private boolean started;
    private AnimationClock animator = new AnimationClock();
    /**
     * Engine clock in ms: wall time at construction, then the engine time of the latest pass.
     */
    private long startTimeMillis;
    /**
     * Offset from wall time: engine time = now - pausedAt. It is reset at thread start and after a
     * clock jump, so stopped time is skipped.
     */
    private long pausedAt;
    private static GameEngine instance;
    /**
     * Set to 1 here. Above 0 the loop repaints and sleeps this many ms; otherwise it sleeps 100 ms
     * without a repaint request.
     */
    private int frameDelay;
    private boolean repaintEnabled;
    private KeyState inputHandler;
    private Vector listeners;
    private MainCanvas canvas;
    private boolean visible;
    private Thread thread;

    private GameEngine() {
        GameEngine gameEngine = this;
        // Adopts the shared MainCanvas, creating it if absent, so KeyState and the engine attach
        // to the same canvas.
        if (MainCanvas.instance == null) {
            MainCanvas.instance = new MainCanvas();
        }
        gameEngine.canvas = MainCanvas.instance;
        gameEngine.thread = null;
        gameEngine.updateScreenSize();
        gameEngine.inputHandler = KeyState.getInstance();
        gameEngine.inputHandler.setCanvas(gameEngine.canvas);
        gameEngine.repaintEnabled = true;
        gameEngine.frameDelay = 1;
        gameEngine.startTimeMillis = System.currentTimeMillis();
    }

    public static GameEngine getInstance() {
        if (instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    public final MainCanvas getCanvas() {
        return this.canvas;
    }

    /**
     * enableLayer, disableLayer and toggleLayer only forward n to InputQueueManager's handlePress,
     * handleRelease and handleIfAvailable.
     */
    public static void enableLayer(int n) {
        InputQueueManager inputQueueManager = InputQueueManager.getInstance();
        int n2 = n;
        inputQueueManager.handlePress(n2);
    }

    public static void disableLayer(int n) {
        InputQueueManager inputQueueManager = InputQueueManager.getInstance();
        int n2 = n;
        inputQueueManager.handleRelease(n2);
    }

    public static void toggleLayer(int n) {
        InputQueueManager inputQueueManager = InputQueueManager.getInstance();
        int n2 = n;
        inputQueueManager.handleIfAvailable(n2);
    }

    private synchronized void requestStop() {
        Logger.log("stop()");
        this.stopRequested = true;
        this.restartPending = false;
    }

    private synchronized void requestStart() {
        Logger.log("start()");
        // The frame timer is reset even when the call only schedules a restart.
        this.frameTimer.reset();
        // A loop thread still exists, so instead of starting a second one, it is asked to relaunch
        // as it exits.
        if (this.started) {
            this.restartPending = true;
            return;
        }
        this.started = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void run() {
        System.currentTimeMillis();
        // Realigns pausedAt so the first pass sees zero elapsed. If the clock read 50000 at the
        // last pass and the wall clock is now 80000, pausedAt becomes 30000 and engine time
        // resumes at 50000.
        this.updatePauseTime();
        this.frameTimer.reset();
        while (!this.stopRequested) {
            try {
                GameEngine gameEngine = this;
                long l2 = System.currentTimeMillis() - gameEngine.pausedAt;
                // resynchronise when the clock went back or jumped ahead by more than 20 s
                if (gameEngine.startTimeMillis > l2 || gameEngine.startTimeMillis + 20000L < l2) {
                    gameEngine.updatePauseTime();
                    l2 = gameEngine.startTimeMillis;
                }
                if (gameEngine.started) {
                    // The frame timer gets only the delta since the last pass, e.g. 16 when engine
                    // time moves from 50000 to 50016.
                    gameEngine.frameTimer.addTime(l2 - gameEngine.startTimeMillis);
                    gameEngine.startTimeMillis = l2;
                    // Runs at least once per pass even with an empty queue, then repeats while
                    // events remain, re-copying the item list for each event.
                    do {
                        KeyState keyState = InputQueueManager.getInstance().takeEvent();
                        gameEngine.frameTimer.onInput(keyState);
                        Vector vector = ScreenItem.copyPriorityList();
                        int n = vector == null ? 0 : vector.size();
                        // Input goes to items from the end of the priority list backwards, and
                        // only to active, visible and enabled ones. Each item's errors are caught
                        // so the rest still get the event.
                        for (int i = n - 1; i >= 0; --i) {
                            ScreenItem screenItem = (ScreenItem)vector.elementAt(i);
                            if (!screenItem.isActive() || !screenItem.isVisibleInTree() || !screenItem.isEnabled()) continue;
                            try {
                                screenItem.setStyle(keyState);
                            }
                            catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    } while (InputQueueManager.getInstance().hasPending());
                    TaskScheduler taskScheduler = TaskScheduler.getInstance();
                    // Tasks are ticked with engine time after input and before item updates.
                    taskScheduler.tick(gameEngine.startTimeMillis);
                    Vector vector = ScreenItem.copyPriorityList();
                    if (vector != null) {
                        for (int i = 0; i < vector.size(); ++i) {
                            ScreenItem screenItem = (ScreenItem)vector.elementAt(i);
                            // Updates run front to back and, unlike input, skip the isEnabled
                            // check.
                            if (!screenItem.isActive() || !screenItem.isVisibleInTree()) continue;
                            try {
                                screenItem.update();
                            }
                            catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    }
                }
                if (this.frameDelay > 0) {
                    // serviceRepaints blocks until the requested paint has run, so each pass draws
                    // before it sleeps.
                    if (this.repaintEnabled) {
                        ((Canvas)this.canvas).repaint();
                        ((Canvas)this.canvas).serviceRepaints();
                    }
                    try {
                        Thread.sleep(this.frameDelay);
                    }
                    catch (Exception e) {
                        // empty catch block
                    }
                    continue;
                }
                try {
                    Thread.sleep(100L);
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
            catch (Throwable throwable) {
                // Any error escaping a pass is printed and the loop continues; only stopRequested
                // ends it.
                throwable.printStackTrace();
            }
        }
        // Exit handshake under the same lock as requestStart and requestStop: clear the stop flag,
        // then either hand over to a new thread or mark the engine as not started.
        synchronized (this) {
        this.stopRequested = false;
        if (this.restartPending) {
            this.restartPending = false;
            this.thread = new Thread(this);
            this.thread.start();
            return;
        }
        this.started = false;
        this.thread = null;
        }
    }

    public final long getElapsedTime() {
        return this.frameTimer.getElapsed();
    }

    public final boolean isFrameReady() {
        return this.frameTimer.isRunning();
    }

    /**
     * Returns the engine time of the latest pass, which advances only while the loop runs.
     */
    public final long getStartTime() {
        return this.startTimeMillis;
    }

    private void updatePauseTime() {
        this.pausedAt = System.currentTimeMillis() - this.startTimeMillis;
    }

    /**
     * Listeners are called in the order added, with 1 from startEngine and 0 from stopEngine.
     */
    private void notifyListeners(int n) {
        int n2 = this.listeners != null ? this.listeners.size() : 0;
        for (int i = 0; i < n2; ++i) {
            ((CommandHandler)this.listeners.elementAt(i)).onCommand(n);
        }
    }

    public final void addListener(CommandHandler engineListener) {
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.addElement(engineListener);
    }

    public final void onShowNotify() {
        try {
            Thread.sleep(100L);
        }
        catch (Exception exception) {
            // empty catch block
        }
        this.startEngine();
    }

    public final void onHideNotify() {
        Logger.log("hideNotify()");
        this.stopEngine();
    }

    private synchronized void startEngine() {
        // The visible flag means only a real change notifies listeners and starts or stops the
        // loop; repeated show or hide notifications do nothing.
        if (!this.visible) {
            this.visible = true;
            Logger.logLevel("starting", Logger.INFO);
            this.notifyListeners(1);
            this.requestStart();
        }
    }

    private synchronized void stopEngine() {
        if (this.visible) {
            this.visible = false;
            Logger.log("stopping");
            this.notifyListeners(0);
            this.requestStop();
        }
    }

    public final synchronized boolean isActive() {
        return this.visible;
    }

    public final void paintObjects(Graphics graphics) {
        // Painting holds the engine lock, so start and stop requests wait for it to end.
        synchronized (this) {
            Vector vector = ScreenItem.copyOrderList();
            int n = vector == null ? 0 : vector.size();
            for (int i = 0; i < n; ++i) {
                ScreenItem screenItem = (ScreenItem)vector.elementAt(i);
                if (!screenItem.isActive() || !screenItem.isVisibleInTree()) continue;
                try {
                    screenItem.paint(graphics);
                }
                catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public final void enterFullScreen() {
        ((Canvas)this.canvas).setFullScreenMode(true);
        this.updateScreenSize();
    }

    public final void updateScreenSize() {
        // Example: a 320 x 240 canvas gives ALIGN_LEFT 240 and ALIGN_RIGHT 320, then ALIGN_TOP
        // 120, ALIGN_BOTTOM 160, ALIGN_CENTER -160, ALIGN_MIDDLE 160, ANCHOR_DEFAULT -120 and
        // ANCHOR_FILL 120. Items built earlier keep the sizes they read then.
        LayoutItem.ALIGN_LEFT = ((Displayable)this.canvas).getWidth();
        LayoutItem.ALIGN_RIGHT = ((Displayable)this.canvas).getHeight();
        // always lay out in portrait orientation
        if (LayoutItem.ALIGN_LEFT > LayoutItem.ALIGN_RIGHT) {
            int n = LayoutItem.ALIGN_RIGHT;
            LayoutItem.ALIGN_RIGHT = LayoutItem.ALIGN_LEFT;
            LayoutItem.ALIGN_LEFT = n;
        }
        LayoutItem.ALIGN_TOP = LayoutItem.ALIGN_LEFT / 2;
        LayoutItem.ALIGN_BOTTOM = LayoutItem.ALIGN_RIGHT / 2;
        LayoutItem.ALIGN_CENTER = -LayoutItem.ALIGN_RIGHT / 2;
        LayoutItem.ALIGN_MIDDLE = LayoutItem.ALIGN_RIGHT / 2;
        LayoutItem.ANCHOR_DEFAULT = -LayoutItem.ALIGN_LEFT / 2;
        LayoutItem.ANCHOR_FILL = LayoutItem.ALIGN_LEFT / 2;
        Logger.log(new StringBuffer().append("Setting screen size: ").append(LayoutItem.ALIGN_LEFT).append(" * ").append(LayoutItem.ALIGN_RIGHT).toString());
    }

    public static void resetAll() {
        InputQueueManager inputQueueManager = InputQueueManager.getInstance();
        inputQueueManager.clear();
    }

    public final void pauseAnimator() {
        this.animator.start();
    }

    public final void resumeAnimator() {
        this.animator.stop();
    }
}
