/*
 * Singleton logger: the static methods add a level tag and a "[Facebook]" prefix, then hand the
 * text to the shared instance's write, which stops at once while silent is set. getInstance must
 * run before any log call, since requireInstance throws a RuntimeException when no instance exists
 * yet.
 */
package unnamed;

import java.util.Calendar;

public final class Logger2 {

    private boolean silent = true;

    private static Logger2 instance = null;

    /* Private constructor - call getInstance instead */
    private Logger2() { }

    /** Returns the single instance, creates one if not yet created */
    public static Logger2 getInstance() {
        // The first call creates the instance; later calls return that same object.
        if(instance == null) {
            instance = new Logger2();
        }
        return instance;
    }

    /** Util - enforces checking we use the Logger in right mode */
    private final static Logger2 requireInstance() {
        if(instance == null)
            throw new RuntimeException("Logger not created!");
        return instance;
    }

    /**
    *	Prefixes the message and hands it to the logger instance.
    */
    public static void log(String output) {
        // No space follows the prefix: log("x") yields "[Facebook]x", while error("x") yields
        // "[Facebook][ERROR] x".
        String logMessage = new StringBuffer().append("[Facebook]").append(output).toString();
        requireInstance().write(logMessage);
    }

    public static void error(String output) {
        log(new StringBuffer().append("[ERROR] ").append(output).toString());
    }

    public static void error2(String output) {
        error(output);
    }

    public static void warning(String output) {
        log(new StringBuffer().append("[WARNING] ").append(output).toString());
    }

    public static void info(String output) {
        log(new StringBuffer().append("[INFO] ").append(output).toString());
    }

    private synchronized void write(String output) {
        // While silent is true, none of the timestamp formatting below runs.
        if(requireInstance().silent)
            return;

        // add current time to message
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // Single-digit parts get a leading zero, so 9:05:03 becomes "09:05:03".
        String hourStr = (hour < 10) ? (new StringBuffer().append("0").append(String.valueOf(hour))).toString() : String.valueOf(hour);
        String minuteStr = (minute < 10) ? (new StringBuffer().append("0").append(String.valueOf(minute))).toString() : String.valueOf(minute);
        String secondStr = (second < 10) ? (new StringBuffer().append("0").append(String.valueOf(second))).toString() : String.valueOf(second);

        new StringBuffer().append("[").append(hourStr).append(":").append(minuteStr).append(":").append(secondStr).append("] ").append(output).toString();

        

    }
}
