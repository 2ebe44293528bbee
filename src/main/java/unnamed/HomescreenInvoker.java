package unnamed;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class HomescreenInvoker extends ContentRequestHandler
{
	private static HomescreenInvoker instance = null;
	private boolean enabled = false;
	
	/**
	 * Any failure in Registry.getServer is swallowed; with no server, the listener is never
	 * registered.
	 */
	private HomescreenInvoker()
	{
		// the registry id is the application's class name
		String classPackage = MainMidlet.instance.getClass().getName();
		super.registryId = classPackage;
		if(server == null)
		{
			try
			{
				super.server = Registry.getServer(super.registryId);
			}
			catch(Exception e)
			{
			}
		}
		if(server != null)
		{
			super.server.setListener(this);
		}
	}
	
	/**
	 * Built on the first call, so the registration done in the constructor happens once per
	 * instance.
	 */
	public static HomescreenInvoker getInstance()
	{
		if(instance == null)
		{
			instance = new HomescreenInvoker();
		}
		return instance;
	}
	
	public void enable()
	{
		enabled = true;
	}
	
	protected String[] handleRequest(String id, String type, String[] args)
	{
		String argvals = "";
		for(int i = 0; i < args.length; i++)
		{
			argvals = argvals + args[i] + ",";
		}
		
		if (id == null || type == null) {
			return null;
		}
		if(!id.startsWith("facebook://") || !type.equals("facebook/action"))
		{
			return null;
		}
		id = id.substring("facebook://".length());
		
		// A request counts only if its first argument repeats the id; for example, id logged_in
		// with args {"logged_in", ...} notifies code 5. Unknown ids are ignored.
		if(args.length > 0 && id.equals(args[0]))
		{
			if(id.equals("logged_in"))
			{
				notifyListeners(5, args);
			}
			else if(id.equals("logged_out"))
			{
				notifyListeners(6, args);
			}
			else if(id.equals("focus_from_standby"))
			{
				notifyListeners(7, args);
			}
			else if(id.equals("logging_in"))
			{
				notifyListeners(12, args);
			}
			else if(id.equals("login_failed"))
			{
				notifyListeners(13, args);
			}
			else if(id.equals("quit"))
			{
				notifyListeners(15, args);
			}
			else if(id.equals("login_cancelled"))
			{
				notifyListeners(17, args);
			}
			else if(id.equals("settings_updated"))
			{
				notifyListeners(8, args);
			}
			else if(id.equals("refresh_status"))
			{
				notifyListeners(19, args);
			}
			else if(id.equals("refresh_notifications"))
			{
				notifyListeners(21, args);
			}
			else if(id.equals("show_friend_profile"))
			{
				notifyListeners(24, args);
			}
			else if(id.equals("show_news"))
			{
				notifyListeners(25, args);
			}
			else if(id.equals("show_inbox"))
			{
				notifyListeners(26, args);
			}
			else if(id.equals("show_friends_photos"))
			{
				notifyListeners(27, args);
			}
			else if(id.equals("upload_photo"))
			{
				notifyListeners(9, args);
			}
			else if(id.equals("upload_video"))
			{
				notifyListeners(23, args);
			} else if (id.equals("homescreen_toggler_started"))
			{
				notifyListeners(33, args);
			}
		}
		// Every path returns null, so no response arguments are ever sent back.
		return null;
	}
	
	public boolean sendEvent(int type)
	{
		// Three gates apply: the homescreen flag, a prior enable call, and either a running
		// homescreen app or event 0, which is sent even when that app is not running.
		if(!UiConfig.hasHomescreenFlag()) {
			return false;
		}else if(!enabled) {
			return false;
		}else if(AppController.isApplicationStarted("Facebook Homescreen", AppInfo.vendor) || type == 0) {
		    // NOP
		}else {
			return false;
		}
		
		// Every event except 3 also needs a non-zero stored standby mode, and any store error
		// cancels the send; the store is closed on every path.
		if(type != 3)
		{
			SessionStore store = new SessionStore();
			try
			{
				store.initialize();
				int standby = store.getStandbyMode();
				if(standby == 0)
				{
					return false;
				}
			}
			catch (Exception exception)
			{
				return false;
			}
			finally
			{
				try { store.closeStore();
				} catch(Exception e) { }
			}
		}
		
		String uri = "";
		String id = "facebook/action";
		String msgId = "";
		
		switch(type)
		{
			case 10 :
				uri = "facebook://logging_in";
				msgId = "logging_in";
				break;
			// Only the logged_in event also carries the uid, session key and secret after the
			// message id; an ApiException while building it makes the method return false.
			case 0 :
				uri = "facebook://logged_in";
				msgId = "logged_in";
				
				
				Invocation invocation = null;
				try
				{
					invocation = new Invocation(uri, id,
							"com.sonyericsson.fb.homescreen" /* activity id*/,
							false, "send");
					
					
					
					invocation.setArgs(new String[] {msgId,
							SessionHandler.getInstance().getUid(),
							SessionHandler.getInstance().getSessionKey(),
							SessionHandler.getInstance().getSecret()});
					return dispatchInvocation(invocation);
				}
				catch (ApiException ex) { }
				
				return false;
			case 1 :
				uri = "facebook://logged_out";
				msgId = "logged_out";
				break;
			case 11 :
				uri = "facebook://login_failed";
				msgId = "login_failed";
				break;
			case 14 :
				uri = "facebook://quit";
				msgId = "quit";
				break;
			case 16 :
				uri = "facebook://login_cancelled";
				msgId = "login_cancelled";
				break;
			case 3 :
				uri = "facebook://settings_updated";
				msgId = "settings_updated";
				break;
			case 18 :
				uri = "facebook://refresh_status";
				msgId = "refresh_status";
				break;
			case 20 :
				uri = "facebook://refresh_notifications";
				msgId = "refresh_notifications";
				break;
			case 28 :
				uri = "facebook://language_changed";
				msgId = "language_changed";
				break;
			case 4 :
				uri = "facebook://focus_from_main";
				msgId = "focus_from_main";
				break;
			case 2 :
				uri = "facebook://launch_standby";
				msgId = "launch_standby";
				break;
			case 22 :
				// In this case alone the URI suffix differs from the message id.
				uri = "facebook://22";
				msgId = "homescreen_start";
				break;
			// Unrecognized event numbers send nothing.
			default :
				return false;
		}
		
		Invocation invocation = null;
		invocation = new Invocation(uri, id,
				"com.sonyericsson.fb.homescreen" /* activity id*/,
				false, "send");
		// All events except logged_in carry the message id as their only argument.
		invocation.setArgs(
				new String[] {msgId});
		
		return dispatchInvocation(invocation);
	}
}
