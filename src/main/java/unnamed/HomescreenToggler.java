/*
 * Signals a homescreen companion when toggle(bl) is called. If a particular manager application is
 * installed, it sends a JSR 211 content-handler Invocation built from two application properties;
 * otherwise it calls HomescreenBridge.sendInvocation(0). shortcutAdded is refreshed on each toggle
 * from whether the homescreen application is running, and limits repeat signals unless bl forces
 * one. Outside code must store the single instance in the public instance field before getInstance
 * is used.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class HomescreenToggler {
    public boolean enabled = false;
    /**
     * Never assigned by this class, so getInstance throws until it is set.
     */
    public static HomescreenToggler instance;
    private boolean infoLoaded = false;
    private Registry registry;
    private boolean toggleSupported = false;
    private boolean shortcutAdded = false;

    public static HomescreenToggler getInstance() {
        if (instance == null) {
            throw new RuntimeException("Homescreen Toggler not created!");
        }
        return instance;
    }

    public HomescreenToggler(String string) {
        try {
            // An IllegalArgumentException from getRegistry leaves registry null.
            this.registry = Registry.getRegistry(string);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            // empty catch block
        }
    }

    public final synchronized boolean isToggleSupported() {
        // The installed-application check runs once, and its result is cached.
        if (!this.infoLoaded) {
            this.toggleSupported = AppUtil.isApplicationInstalled("HSManager", "Sony Ericsson Mobile Communications AB");
            this.infoLoaded = true;
        }
        return this.toggleSupported;
    }

    public final synchronized void toggle(boolean bl) {
        // Does nothing unless notifications are on in Settings and the public enabled flag is set.
        if (!Settings.getInstance().isNotificationsEnabled() || !this.enabled) {
            return;
        }
        this.shortcutAdded = AppUtil.isApplicationStarted("Facebook Homescreen", PlatformInfo.appVendor);
        if (this.isToggleSupported()) {
            if (!this.shortcutAdded) {
                // An absent or empty SEMC-ToggleInput property skips the invocation and leaves
                // shortcutAdded false.
                String string = AppHost.midlet.getAppProperty("SEMC-ToggleInput");
                if (string != null && string.length() > 0) {
                    String string2 = string;
                    HomescreenToggler homescreenToggler = this;
                    String string3 = null;
                    Invocation invocation = new Invocation();
                    // Without a SEMC-ContentHandlerServerID property no invocation is sent, yet
                    // shortcutAdded is still set true below.
                    String string4 = AppHost.midlet.getAppProperty("SEMC-ContentHandlerServerID");
                    if (string4 != null) {
                        invocation.setID(string4);
                        invocation.setAction("open");
                        if (string2 != null) {
                            string3 = string2;
                            invocation.setData(string3.getBytes());
                        }
                        invocation.setResponseRequired(false);
                        // Errors from invoke are swallowed, so the flag below is set whether or
                        // not the handler accepted the request.
                        try {
                            homescreenToggler.registry.invoke(invocation);
                        }
                        catch (IllegalArgumentException illegalArgumentException) {}
                        catch (ContentHandlerException contentHandlerException) {}
                        catch (SecurityException | IOException exception) {}
                    }
                    this.shortcutAdded = true;
                }
            } else if (bl) {
                // Already running: bl forces a bridge invocation anyway.
                HomescreenBridge.getInstance().sendInvocation(0);
            }
        } else if (!this.shortcutAdded || bl) {
            // Without the manager application, the bridge is used on the first call or whenever bl
            // forces it.
            HomescreenBridge.getInstance().sendInvocation(0);
            this.shortcutAdded = true;
        }
    }

    public final synchronized boolean isShortcutAdded() {
        return this.shortcutAdded;
    }
}
