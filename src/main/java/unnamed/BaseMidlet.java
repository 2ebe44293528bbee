package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet class extended by the application's midlet.
 */
public abstract class BaseMidlet
extends MIDlet
{

	/** The running MIDlet. */
	public static BaseMidlet instance;

	/** The display for this MIDlet. */
	public Display display;

	/** The single GameLoop used during this game. */
	private GameLoop screenManager;

	/** Whether or not the MIDlet has been started. */
	private boolean started;
	
	/** Whether or not the MIDlet is paused. */
	public boolean paused;

	/**
	 * Both static holders are set before init, so later code can reach this MIDlet.
	 */
	public BaseMidlet()
	{
		instance = this;
		MidletHolder.instance = this;
		display = Display.getDisplay(this);
	}

	public final void showBlankScreen() {
		display.setCurrent(null);
	}
	
	public final void showMainScreen()
	{
		display.setCurrent(screenManager.getCanvas());
	}

	// /////////////////////////////////////////////////////////////////////////
	// Abstract methods
	// /////////////////////////////////////////////////////////////////////////

	public abstract void init();
	public abstract void cleanup();
	protected abstract boolean shouldShowSplash();

	// /////////////////////////////////////////////////////////////////////////
	// MIDlet lifecycle methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Lifecycle hook for when the MIDlet starts. Inits and launches the
	 * application.
	 */
	public void startApp()
	{
		paused = false;
		// Init runs only on the first start. Later calls after a pause only re-show the canvas.
		if(!started)
		{
			started = true;
			screenManager = GameLoop.getInstance();

			// Perform initialization.
			init();

			// Show the initial screen
			if(shouldShowSplash())
			{
				// With a splash, onStarted runs after the canvas is shown; by default it blanks
				// the display.
				showMainScreen();
				onStarted();
			}
			else
			{
				showMainScreen();
			}
		}
		else
		{
			display.setCurrent(screenManager.getCanvas());
			showMainScreen();
		}
	}
	
	public void pauseApp() {
		paused = true;
	}

	/**
	 * Default blanks the display. Subclasses may override it.
	 */
	public void onStarted()
	{
		showBlankScreen();
	}

	/**
	 * Lets the MIDlet know that it is being destroyed.
	 * 
	 * @param unconditional
	 *            If true, the MIDlet must be destroyed. Otherwise, the MIDlet
	 *            may throw a MIDletStateChangeException to keep from being
	 *            destroyed.
	 */
	protected void destroyApp(boolean unconditional)
	{
		// cleanup runs while display and instance are still set. They are cleared only afterwards.
		cleanup();

		// Cleanup internals
		started = false;
		display.setCurrent(null);
		display = null;
		instance = null;
	}

	/**
	 * Attempts to destroy this MIDlet's application.
	 */
	public final void exit()
	{
		// Destroys unconditionally, then tells the platform the MIDlet has ended.
		try
		{
			destroyApp(true);
			notifyDestroyed();
		}
		catch(RuntimeException e)
		{
			Logger.log("Will not destroy the applicaition, it requested to stay in its current state.",Logger.WARNING);
		}
	}
}
