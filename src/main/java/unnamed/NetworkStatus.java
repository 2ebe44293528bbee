package unnamed;

public final class NetworkStatus
{
  public static boolean isOnline(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (!paramBoolean1) {
      return false;
    }
    String str1 = System.getProperty("com.sonyericsson.net.isonhomeplmn");
    if (str1 == null) {
      str1 = "";
    }
    // 0: home network, 1: other network, 2: no network, 3: forbidden, 4: unknown
    int i;
    if (str1.equals("true"))
    {
      i = 0;
    }
    else
    {
      String str2 = System.getProperty("com.sonyericsson.net.status");
      if (str2 == null) {
        str2 = "";
      }
      if (str2.equals("No Network")) {
        i = 2;
      } else if (str2.equals("Forbidden")) {
        i = 3;
      } else if (str2.equals("Unknown")) {
        i = 4;
      } else {
        i = 1;
      }
    }
    if (i != 1) {
      return false;
    }
    if (paramBoolean2)
    {
      String str3 = System.getProperty("com.sonyericsson.net.cmcc");
      if (str3 == null) {
        str3 = "";
      }
      String str4 = System.getProperty("com.sonyericsson.net.mcc");
      if (str4 == null) {
        str4 = "";
      }
      return !str3.equals(str4);
    }
    return true;
  }
}
