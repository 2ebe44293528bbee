/*
 * Reads device system properties to decide whether the phone is registered on a network other than
 * its home one, and returns true only then. With allowNationalRoaming set, it additionally
 * requires the cmcc and mcc properties to differ.
 */
package unnamed;

public final class NetworkStatus
{
  public static boolean isOnline(boolean displayRoamingWarnings, boolean allowNationalRoaming)
  {
    if (!displayRoamingWarnings) {
      // With the flag off, the properties are never read and the result is false.
      return false;
    }
    String onHomeNetwork = System.getProperty("com.sonyericsson.net.isonhomeplmn");
    if (onHomeNetwork == null) {
      // Missing properties become empty strings, so the comparisons below never touch null.
      onHomeNetwork = "";
    }
    // 0: home network, 1: other network, 2: no network, 3: forbidden, 4: unknown
    int networkState;
    if (onHomeNetwork.equals("true"))
    {
      networkState = 0;
    }
    else
    {
      String status = System.getProperty("com.sonyericsson.net.status");
      if (status == null) {
        status = "";
      }
      if (status.equals("No Network")) {
        networkState = 2;
      } else if (status.equals("Forbidden")) {
        networkState = 3;
      } else if (status.equals("Unknown")) {
        networkState = 4;
      } else {
        // Any status text other than the three listed, including an empty one, counts as state 1.
        networkState = 1;
      }
    }
    if (networkState != 1) {
      return false;
    }
    if (allowNationalRoaming)
    {
      String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
      if (cmcc == null) {
        cmcc = "";
      }
      String mcc = System.getProperty("com.sonyericsson.net.mcc");
      if (mcc == null) {
        mcc = "";
      }
      // Equal values give false. Two missing properties also give false, since both become empty.
      return !cmcc.equals(mcc);
    }
    return true;
  }
}
