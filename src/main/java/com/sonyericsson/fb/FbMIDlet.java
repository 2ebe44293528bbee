/*
 * MIDlet entry point that sets up application-wide state in init and reacts to two engine
 * commands. init first checks the push registry for an autostart connection, keeps the answer for
 * isLoggedIn and removes the registration. It then stops the MIDlet when
 * AppUtil.isInAllowedNetwork reports false. Otherwise it copies FacebookSettings defaults into
 * Settings, applies any stored theme as the language, loads the stretch templates into the shared
 * ResourceLookup.templates, and registers itself as a GameEngine listener before the home
 * controller resumes.
 */
package com.sonyericsson.fb;

import javax.microedition.io.PushRegistry;

import unnamed.AppMidlet;
import unnamed.Settings;
import unnamed.AppUtil;
import unnamed.CacheManager;
import unnamed.CommandHandler;
import unnamed.UsageCounter;
import unnamed.DeferredSaveThread;
import unnamed.FacebookSettings;
import unnamed.GameEngine;
import unnamed.HomeController;
import unnamed.HomescreenBridge;
import unnamed.HomescreenToggler;
import unnamed.KeyState;
import unnamed.Localizer;
import unnamed.Logger2;
import unnamed.PlatformInfo;
import unnamed.ResourceLookup;
import unnamed.TemplateLoader;
import unnamed.UsageReporter;

public class FbMIDlet extends AppMidlet implements CommandHandler
{
    private boolean autostart = false;

    public final void init()
	{
		// The check has to run before unregistering, because unregisterAutostart removes the very
		// connection this check looks for; the flag is kept as isLoggedIn's answer.
		autostart = hasAutostartConnection();
		
		if (autostart)
		{
			unregisterAutostart();
		}
		
		UsageCounter.setStoreName("FACEBOOK_FS_DATA_COUNTERS"); 
		
		// Returning here skips all settings, template and listener setup, so none of the shared
		// state below exists when the network check fails.
		if (!AppUtil.isInAllowedNetwork())
		{
		    notifyDestroyed();
		    return;
		}
		
		Settings.setLevel(FacebookSettings.getInstance().getDefaultUpdateInterval());
		Settings.setDebugMode(FacebookSettings.getInstance().isStandbyTickerEnabled());
		Settings.setToken(FacebookSettings.getInstance().getDefaultMode());
				
		String theme = null;
		// Any exception while reading the theme counts as no theme, so Localizer keeps its current
		// language.
		try 
		{
			theme = Settings.getInstance().getTheme();
		}
		catch (Exception e) 
		{
			theme = null;
		}
					
		if (theme != null) 
		{
			Localizer.setLanguage(theme, true);
		}
		
        ResourceLookup.templates = new TemplateLoader();
        ResourceLookup.templates.loadResource("/StretchTemplates.txt");
        
        Settings.getInstance().setPageSize(0);
        
        KeyState.getInstance().resetRepeatDefaults();

		HomeController.getInstance().startApp();
		
		GameEngine.getInstance().addListener(this);
		
		HomescreenBridge.getInstance().processRequests();
        
		HomeController.getInstance().onResume();
	}
    
    public void startApp() 
    {
    	Logger2.getInstance();
    	
    	String clazz = getClass().getName();

    	// The toggler is created once per process; later startApp calls reuse the existing
    	// instance.
    	if (HomescreenToggler.instance == null)
    	{
    		HomescreenToggler.instance = new HomescreenToggler(clazz);
    	}
    	
    	super.startApp();
    }
    
    public void pauseApp() 
    {
        super.pauseApp();
    }

	public final void showStart()
	{
	    super.showStart();
	}
    
	/**
	 * Usage reporting and the cache are stopped first; the homescreen application is only stopped
	 * when the toggler reports a shortcut was added.
	 */
	public final void cleanup()
    {
		UsageReporter.stop();
		CacheManager.getInstance().stop();
		
		if (HomescreenToggler.getInstance().isShortcutAdded())
		{
			AppUtil.stopApplication("Facebook Homescreen", PlatformInfo.appVendor);
		}
    }

	protected final boolean isLoggedIn() 
	{
		return autostart;
	}
	
    private static boolean hasAutostartConnection() 
    {    
        try
        {
    		// The true argument lists only connections with pending input; any Throwable from the
    		// registry makes the method answer false.
    		String[] connections = PushRegistry.listConnections(true);
    		
    		if (connections != null && connections.length > 0) 
    		{
    			for (int i = 0; i < connections.length; i++) 
    			{
    				if (connections[i].startsWith("autostart"))
    				{
    					return true;
    				}
    			}
    		}
        }
        catch (Throwable t)
        {
        }
		return false;
    }
    
	/**
	 * Command 0 resets the engine and pauses; command 1 restarts and saves on a background
	 * DeferredSaveThread; any other id is ignored.
	 */
	public final void onCommand(int commandId)
	{
		switch (commandId)
		{
			case 0 :
			{
				GameEngine.getInstance();
				GameEngine.resetAll();
				pauseApp();
				break;
			}
			
			case 1 :
			{
				startApp();
		        
		        new DeferredSaveThread().start();
				break;
			}
		}
	}
	
	public static void unregisterAutostart()
	{
		try 
		{
			PushRegistry.unregisterConnection("autostart://:");
		}
		catch (Throwable t)
		{
		}
	}
}
