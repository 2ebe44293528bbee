package unnamed;

import java.util.Calendar;

/**
 * Singleton logger for Facebook-related messages.
 *
 * <p>Builds timestamped lines prefixed with "[Facebook]". The logger is
 * created via {@link #getInstance()}. While the {@code enabled} flag is
 * true, {@link #writeLine(String)} returns immediately; the built line
 * is not written anywhere.</p>
 */
public final class FacebookLogger {

    /**
     * Lazily-initialized singleton instance.
     */
    private static FacebookLogger instance = null;

    /**
     * When true, {@link #writeLine(String)} returns immediately.
     */
    private boolean enabled = true;

    /**
     * Returns the singleton instance, creating it on first call.
     *
     * @return the {@link FacebookLogger} instance
     */
    public static FacebookLogger getInstance() {
        if (instance == null) {
            instance = new FacebookLogger();
        }
        return instance;
    }

    /**
     * Private constructor.
     */
    private FacebookLogger() {
    }

    /**
     * Returns the singleton instance, throwing if not created.
     *
     * @return the {@link FacebookLogger} instance
     * @throws RuntimeException if {@link #getInstance()} has not been called
     */
    private static FacebookLogger requireInstance() {
        if (instance == null) {
            throw new RuntimeException("Logger not created!");
        }
        return instance;
    }

    /**
     * Logs a message with the "[Facebook]" prefix.
     *
     * @param message the message to log
     */
    public static void log(String message) {
        // Throws unless getInstance has been called at least once before.
        FacebookLogger logger = FacebookLogger.requireInstance();
        String prefixedMessage = "[Facebook]" + message;
        logger.writeLine(prefixedMessage);
    }

    /**
     * Builds a timestamped log line.
     *
     * <p>The line includes a {@code [HH:MM:SS]} timestamp derived from
     * the current {@link Calendar} time, followed by the supplied message.
     * Nothing is built when {@code enabled} is true.</p>
     *
     * @param message the formatted message
     */
    private synchronized void writeLine(String message) {
        FacebookLogger logger = FacebookLogger.requireInstance();
        // With enabled at its default of true, every call returns here.
        if (logger.enabled) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Pads to two digits, so 7 becomes "07".
        String hourStr = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
        String minuteStr = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
        String secondStr = second < 10 ? "0" + String.valueOf(second) : String.valueOf(second);
        String outputLine = "[" + hourStr + ":" + minuteStr + ":" + secondStr + "] " + message;
    }
}
