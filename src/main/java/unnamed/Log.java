/*
 * Prints leveled messages to standard output, filtered by the "Log" application property. Each
 * level is one bit; the static initializer assigns ten bits in the order of levelNames. On the
 * first call the property is read once: "ALL" enables every bit, and otherwise each level name
 * found as a substring turns on its bit. A message prints with the name of the highest set bit of
 * its level, for example ERROR (2) prints "ERROR: ".
 */
package unnamed;

public final class Log {
	
	public static final int WARNING = nextFlag();
	
	public static final int ERROR = nextFlag();
	
	public static final int INFO = nextFlag();
	
	public static final int NETWORK;
	
	private static final String[] levelNames;
	
	private static int enabledMask;
	
	/**
	 * It has no initializer, so it keeps the count left by the field initializers above when the
	 * static block runs.
	 */
	private static int nextBit;

	static {
		// RESOURCE has a bit but no constant
		nextFlag();
		NETWORK = nextFlag();
		// the remaining levels have bits but no constants
		nextFlag();
		nextFlag();
		nextFlag();
		nextFlag();
		nextFlag();
		levelNames = new String[] {	"WARNING", 
									"ERROR", 
									"INFO", 
									"RESOURCE",
									"NETWORK", 
									"CACHE",
									"PLUGIN",
									"XML",
									"SYNTAX"
									, "MARLOW" 
								};
	}
	
	/**
	 * Each call returns the next single bit: 1, 2, 4, and so on.
	 */
	private static final int nextFlag() {
		return 1 << nextBit++;
	}
	
	public static void log(String msg) {
		logLevel(msg, Log.INFO);
	}
	
	private static boolean initialized;
	
	public static void logLevel(String msg, int level) {
		// The property is read only on the first call; later changes are not picked up.
		if(!initialized) {
			initialized = true;
			
			String logSettings = AppHost.midlet.getAppProperty("Log");

			if (logSettings != null) {
				logSettings = logSettings.trim().toUpperCase();
				if (!logSettings.equals("")) {
					if (logSettings.indexOf("ALL") != -1) {
						enabledMask = -1;
					} else {
						for(int i = 0; i < levelNames.length; i++) {
							if(logSettings.indexOf(levelNames[i]) != -1) {
								enabledMask |= 1 << i;
							}
						}
					}
				}
			}
		}
		
		if((enabledMask & level) != 0) {
			final String message = msg;
			final int mask = level;
			
			// index of the highest set bit of the level
			int mod = 0;
			int logLevel = mask;
			while((logLevel >>= 1) > 0) {
				mod++;
			}
			// A level whose highest bit lies beyond the ten names prints nothing.
			if(mod < levelNames.length) {
				System.out.println(new StringBuffer().append(levelNames[mod]).append(": ").append(message).toString());
			}
		}
	}
	
}
