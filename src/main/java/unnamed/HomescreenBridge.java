/*
 * Singleton link between this MIDlet and a homescreen companion through the JSR 211 content
 * handler API. Construction looks up the content server registered under the MIDlet's class name
 * and listens on it. Incoming requests reach handleRequest, which turns action URIs and shared
 * image or video file URIs into numbered events for listeners. sendInvocation goes the other way:
 * it turns an event code into an Invocation carrying the action name and, for some events,
 * credentials or setting values. It sends nothing until setCredentials has run.
 */
package unnamed;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class HomescreenBridge
extends InvocationHandlerBase {

	private static HomescreenBridge instance = null;
	private boolean ready = false;
	private String userId = "";
	private String key = "";
	private String secret = "";

	private HomescreenBridge() {
		String name = AppMidlet.instance.getClass().getName();
		targetName = name;
		// If the registry lookup throws, contentServer stays null, no listener is set and no
		// requests arrive.
		if (contentServer == null) {
			try {
				contentServer = Registry.getServer(targetName);
			} catch (Exception e) {
			}
		}
		if (contentServer != null) {
			contentServer.setListener(this);
		}
	}

	public static HomescreenBridge getInstance() {
		if (instance == null) {
			instance = new HomescreenBridge();
		}
		return instance;
	}

	/**
	 * Marks the bridge ready; sendInvocation refuses every event before this call.
	 */
	public final void setCredentials(String userId, String key, String secret) {
		ready = true;
		this.userId = userId;
		this.key = key;
		this.secret = secret;
	}

	/**
	 * An action request needs the scheme prefix, the action MIME type, and a first argument equal
	 * to the action name after the prefix: an id ending in quit with args[0] quit becomes event
	 * 15. Unknown names and mismatched arguments are dropped, and the method always returns null.
	 */
	protected final String[] handleRequest(String id, String type, String[] args) {
		String argumentList = "";
		for (int i = 0; i < args.length; i++) {
			argumentList = argumentList + args[i] + ",";
		}
		if (id != null && type != null && id.startsWith("facebook://") && type.equals("facebook/action")) {
			String requestType = id.substring("facebook://".length());
			if (args.length > 0 && requestType.equals(args[0])) {
				if (requestType.equals("logged_in")) {
					notifyListeners(5, args);
				} else if (requestType.equals("logged_out")) {
					notifyListeners(6, args);
				} else if (requestType.equals("focus_from_standby")) {
					notifyListeners(7, args);
				} else if (requestType.equals("logging_in")) {
					notifyListeners(12, args);
				} else if (requestType.equals("login_failed")) {
					notifyListeners(13, args);
				} else if (requestType.equals("quit")) {
					notifyListeners(15, args);
				} else if (requestType.equals("login_cancelled")) {
					notifyListeners(17, args);
				} else if (requestType.equals("settings_updated")) {
					notifyListeners(8, args);
				} else if (requestType.equals("refresh_status")) {
					notifyListeners(19, args);
				} else if (requestType.equals("refresh_notifications")) {
					notifyListeners(21, args);
				} else if (requestType.equals("show_friend_profile")) {
					notifyListeners(24, args);
				} else if (requestType.equals("show_news")) {
					notifyListeners(25, args);
				} else if (requestType.equals("show_inbox")) {
					notifyListeners(26, args);
				} else if (requestType.equals("show_friends_photos")) {
					notifyListeners(27, args);
				} else if (requestType.equals("upload_photo")) {
					notifyListeners(9, args);
				} else if (requestType.equals("upload_video")) {
					notifyListeners(23, args);
				} else if (requestType.equals("homescreen_toggler_started")) {
					notifyListeners(37, args);
				}
			}
		} else if (id != null && type != null && id.startsWith("file:///")) {
			// Shared files map to the same events as upload_photo (9) and upload_video (23), and
			// only PNG and JPEG count as images. A placeholder fills the first slot, where action
			// requests carry the action name, so the file URI and type sit at indexes 1 and 2.
			if (type.equals("image/png") || type.equals("image/jpeg")) {
				notifyListeners(9, new String[] {"dummy", id, type});
			} else if (type.startsWith("video/")) {
				notifyListeners(23, new String[] {"dummy", id, type});
			}
		}
		return null;
	}

	/**
	 * Returns false unless the shortcut configuration is on and credentials are set. When the
	 * shortcut is missing or the homescreen application is not running, only event 0 (logged_in)
	 * still goes through; with notifications disabled nothing is sent.
	 */
	public final boolean sendInvocation(int eventType) {
		if (LauncherConfig.isHomescreenShortcut() && ready) {
			boolean homescreenEnabled = HomescreenToggler.getInstance().isShortcutAdded()
					&& AppUtil.isApplicationStarted("Facebook Homescreen", PlatformInfo.appVendor);
			if (!homescreenEnabled && eventType != 0) {
				return false;
			}
			if (!Settings.getInstance().isNotificationsEnabled()) {
				return false;
			}
			String handler;
			String mime;
			String[] data = null;
			String action;
			// Each supported code picks a handler URI, the action MIME type and an action name;
			// codes without a case return false.
			switch (eventType) {
			case 0:
				handler = "facebook://logged_in";
				mime = "facebook/action";
				action = "logged_in";
				// The login event carries the user id, key and secret together with the current
				// setting values, under the labels written here.
				data = new String[] {action,
								"uid=" + userId,
								"key=" + key,
								"secret=" + secret,
								"mode=" + Settings.getInstance().isLocked(),
								"language=" + Settings.getInstance().getTheme(),
								"update_schedule=" + Settings.getInstance().getCacheTtl(),
								"t9=" + Settings.getInstance().isContactSyncEnabled(),
								"vibrate_on_notif=" + Settings.getInstance().isBackgroundSyncEnabled(),
								"roaming_check=" + Settings.getInstance().getPageSize(),
								"show_standby=" + Settings.getInstance().isNotificationsEnabled()
								};
				break;
			case 1:
				handler = "facebook://logged_out";
				mime = "facebook/action";
				action = "logged_out";
				break;
			case 2:
				handler = "facebook://launch_standby";
				mime = "facebook/action";
				action = "launch_standby";
				break;
			case 3:
				handler = "facebook://settings_updated";
				mime = "facebook/action";
				action = "settings_updated";
				try {
					// Settings updates send the action name and the five setting entries, without
					// credentials, mode or language.
					data = new String[6];
					data[0] = action;
					data[1] = "update_schedule=" + Settings.getInstance().getCacheTtl();
					data[2] = "t9=" + Settings.getInstance().isContactSyncEnabled();
					data[3] = "vibrate_on_notif=" + Settings.getInstance().isBackgroundSyncEnabled();
					data[4] = "roaming_check=" + Settings.getInstance().getPageSize();
					data[5] = "show_standby=" + Settings.getInstance().isNotificationsEnabled();
				} catch (Exception e) {
				}
				break;
			case 10:
				handler = "facebook://logging_in";
				mime = "facebook/action";
				action = "logging_in";
				break;
			case 11:
				handler = "facebook://login_failed";
				mime = "facebook/action";
				action = "login_failed";
				break;
			case 14:
				handler = "facebook://quit";
				mime = "facebook/action";
				action = "quit";
				break;
			case 16:
				handler = "facebook://login_cancelled";
				mime = "facebook/action";
				action = "login_cancelled";
				break;
			case 18:
				handler = "facebook://refresh_status";
				mime = "facebook/action";
				action = "refresh_status";
				break;
			case 20:
				handler = "facebook://refresh_notifications";
				mime = "facebook/action";
				action = "refresh_notifications";
				break;
			case 22:
				handler = "facebook://22";
				mime = "facebook/action";
				action = "homescreen_start";
				break;
			case 28:
				handler = "facebook://language_changed";
				mime = "facebook/action";
				action = "language_changed";
				try {
					data = new String[2];
					data[0] = action;
					data[1] = "language=" + Settings.getInstance().getTheme();
				} catch (Exception e) {
				}
				break;
			case 32:
				handler = "facebook://mode_changed";
				mime = "facebook/action";
				action = "mode_changed";
				try {
					data = new String[2];
					data[0] = action;
					data[1] = "mode=" + Settings.getInstance().isLocked();
				} catch (Exception e) {
				}
				break;
			default:
				return false;
			}
			// The Invocation targets the fixed homescreen handler ID, asks for no response and
			// uses the send action. Events without a data array pass just the action name as their
			// only argument.
			Invocation invocation = new Invocation(handler, mime, "com.sonyericsson.fb.homescreen", false, "send");
			if (data == null) {
				invocation.setArgs(new String[] {action});
			} else {
				invocation.setArgs(data);
			}
			return dispatchInvocation(invocation);
		}
		return false;
	}

}
