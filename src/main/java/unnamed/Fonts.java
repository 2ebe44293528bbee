/*
 * Holds the shared fonts and a few environment checks. The three size-8 fonts differ only in their
 * style argument. The static initializer sets the regular and bold fonts to bitmap fonts loaded
 * from bundled resources, or else to the small plain and small bold fonts. The other methods query
 * the application registry, or combine the launcher setting with language support.
 */
package unnamed;

public final class Fonts
{
  public static final ItemState smallFont = FontFactory.create(0, 0, 8);
  public static final ItemState smallBoldFont = FontFactory.create(0, 1, 8);
  public static final ItemState smallAltFont = FontFactory.create(0, 5, 8);
  public static final ItemState regularFont;
  public static final ItemState boldFont;
  
  public static boolean hasHomescreen()
  {
    return AppRegistry.isInstalled("Facebook Homescreen", Platform.registry);
  }
  
  public static boolean hasLauncher1()
  {
    return AppRegistry.isInstalled("Facebook_Launcher_1", Platform.registry);
  }
  
  public static boolean hasLauncher2()
  {
    return AppRegistry.isInstalled("Facebook_Launcher_2", Platform.registry);
  }
  
  private static boolean useBitmapFont()
  {
    String value = MainMidlet.instance.getAppProperty("Facebook-Use-Bitmap-Font");
    // A missing property selects bitmap fonts; any value other than exactly "1", such as "true",
    // selects the fallback.
    if (value == null) {
      return true;
    }
    return value.equals("1");
  }
  
  public static boolean canUseDeviceMode()
  {
    return (SessionStore.getInstance().isLauncherEnabled()) || (Localization.isLanguageSupported(Localization.getLanguage()));
  }
  
  static
  {
    FontFactory.create(0, 0, 16);
    regularFont = useBitmapFont() ? BitmapFont.load("/sans_serif_europe_15_plain.dat") : smallFont;
    boldFont = useBitmapFont() ? BitmapFont.load("/sans_serif_europe_15_bold.dat") : smallBoldFont;
  }
}
