package unnamed;

/**
 * A utility class for logging purposes.
 */
public final class Logger
{
  /*
   * Level flags, one bit each, in the order of LEVEL_NAMES.
   */
  public static final int WARNING = nextLevelBit();
  /**
   * Field initialisers run in textual order before the static block, so WARNING, ERROR and INFO
   * get bits 0, 1 and 2.
   */
  public static final int ERROR = nextLevelBit();
  public static final int INFO = nextLevelBit();
  public static final int RESOURCE;
  public static final int NETWORK;

  /* The names associated with the level bits, in bit order */
  private static final String[] LEVEL_NAMES;

  /** Mask indicating which level flags are activated. */
  private static int enabledMask;

  /** Used for generating level flags. */
  private static int bitCounter;

  /** Indicates whether the config file has been loaded yet. */
  private static boolean configLoaded;

  static
  {
    // Each call takes the next bit even when the level has no field, keeping bit i aligned with
    // LEVEL_NAMES[i]. NETWORK becomes bit 4, value 16.
    RESOURCE = nextLevelBit();
    NETWORK = nextLevelBit();
    nextLevelBit(); // CACHE
    nextLevelBit(); // PLUGIN
    nextLevelBit(); // XML
    nextLevelBit(); // SYNTAX
    nextLevelBit(); // DEVELOPER
    LEVEL_NAMES = new String[]{"WARNING", "ERROR", "INFO",
        "RESOURCE", "NETWORK", "CACHE",
        "PLUGIN", "XML", "SYNTAX", "DEVELOPER"};
  }

  /**
   * Gets the next bit pattern used to generate the next level flag.
   *
   * @return the next level flag
   */
  private static final int nextLevelBit()
  {
    return (1 << bitCounter++);
  }

  /**
   * Logs the given message.
   *
   * @param message the message to log
   */
  public static void log(String message)
  {
    logLevel(message, INFO);
  }

  /**
   * Checks the message logging level and prints the message to the Output Log.
   *
   * @param message the message to log
   * @param level   the message's, as well as its corresponding subsystem's,
   *                logging level.
   * @see #WARNING
   * @see #ERROR
   * @see #INFO
   * @see #NETWORK
   */
  public static void logLevel(String message, int level)
  {
    // The Log property is read once, on the first log call, and never again.
    if (!configLoaded)
    {
      configLoaded = true;

      String logProp;
      logProp = AppMidlet.instance.getAppProperty("Log");
      if (logProp != null)
      {
        logProp = logProp.trim().toUpperCase();
        if (!logProp.equals(""))
        {
          if (logProp.indexOf("ALL") != -1)
          {
            enabledMask = ~0;
          }
          else
          {
            for (int i = 0; i < LEVEL_NAMES.length; i++)
            {
              // Plain substring match, so "ERRORS" still enables ERROR.
              if (logProp.indexOf(LEVEL_NAMES[i]) != -1)
              {
                enabledMask |= (1 << i);
              }
            }
          }
        }
      }
    }

    if ((enabledMask & level) != 0)
    {
      String tmpString = message;
      int tmpInt = level;
      int index = 0;
      // Index of the highest set bit: NETWORK (16) gives 4. A combined mask is labelled with its
      // highest level only.
      while ((tmpInt >>= 1) > 0)
      {
        ++index;
      }
      if (index < LEVEL_NAMES.length)
      {
        tmpString = LEVEL_NAMES[index] + ": " + tmpString;
      }
      System.out.println(tmpString);
    }
  }

}
