/*
 * Stand-in for the phone API com.sonyericsson.ams (the phone's application manager).
 * The installed applications are its own list, read once from the system property
 * "ams.applications": names separated by ',', a trailing '*' marks one as started,
 * e.g. -Dams.applications="Facebook Homescreen*,HSManager". Installs are only recorded:
 * each is printed and kept in installRequests.
 */
package com.sonyericsson.ams;

import java.util.Hashtable;
import java.util.Vector;

public class ApplicationManager {
    private static ApplicationManager instance;

    private final Hashtable applications = new Hashtable();
    public final Vector installRequests = new Vector();

    private ApplicationManager() {
        String list = System.getProperty("ams.applications");
        if (list == null) {
            list = "";
        }
        int start = 0;
        while (start < list.length()) {
            int end = list.indexOf(',', start);
            if (end < 0) {
                end = list.length();
            }
            String name = list.substring(start, end).trim();
            boolean started = name.endsWith("*");
            if (started) {
                name = name.substring(0, name.length() - 1).trim();
            }
            if (name.length() > 0) {
                applications.put(name, new Application(name, started));
            }
            start = end + 1;
        }
    }

    public static synchronized ApplicationManager getApplicationManager() {
        if (instance == null) {
            instance = new ApplicationManager();
        }
        return instance;
    }

    public Application getApplication(String name, String vendor) throws NoSuchApplicationException {
        Application app = (Application) applications.get(name);
        if (app == null) {
            throw new NoSuchApplicationException(name);
        }
        return app;
    }

    public void installApplication(String jadUrl, String jarUrl, boolean silent) {
        installRequests.addElement(jadUrl != null ? jadUrl : jarUrl);
        System.out.println("ams: install " + jadUrl + " " + jarUrl);
    }
}
