/*
 * Holds shared fonts and environment checks. Bitmap fonts replace the parsed body and title fonts
 * unless the app property is set to something other than "1". All fields are fixed when the class
 * loads.
 */
package unnamed;

public final class UiConfig {
   public static final FontWrapper smallFont = FontLoader.parseFontParam(0, 0, 8);
   public static final FontWrapper boldFont = FontLoader.parseFontParam(0, 1, 8);
   public static final FontWrapper largeFont = FontLoader.parseFontParam(0, 5, 8);
   public static final FontWrapper bodyFont;
   public static final FontWrapper titleFont;

   static {
      FontLoader.parseFontParam(0, 0, 16);
      bodyFont = useBitmapFonts() ? BitmapFont.load("/sans_serif_europe_15_plain.dat") : smallFont;
      titleFont = useBitmapFonts() ? BitmapFont.load("/sans_serif_europe_15_bold.dat") : boldFont;
   }

   /**
    * Each of the three checks asks whether a named application from AppInfo.vendor is installed.
    */
   public static boolean hasHomescreenFlag() {
      return AppController.isApplicationInstalled("Facebook Homescreen", AppInfo.vendor);
   }

   public static boolean hasLauncherFlag1() {
      return AppController.isApplicationInstalled("Facebook_Launcher_1", AppInfo.vendor);
   }

   public static boolean hasLauncherFlag2() {
      return AppController.isApplicationInstalled("Facebook_Launcher_2", AppInfo.vendor);
   }

   private static boolean useBitmapFonts() {
      String val = MidletHolder.midlet.getAppProperty("Facebook-Use-Bitmap-Font");
      // A missing property counts as enabled.
      if (val == null) {
         return true;
      } else {
         return val.equals("1");
      }
   }

   public static boolean isWideDisplay() {
      // True whenever auto-publish is enabled; otherwise it follows whether the current locale is
      // right-to-left.
      return true == SessionStore.isAutoPublishEnabled() ? true : Localization.isLanguageRightToLeft(Localization.getLocale());
   }
}
