/*
 * Returns true only when the Facebook-Display-Roaming-Warnings property is not "0", the device is
 * off its home network, and its status string is none of No Network, Forbidden or Unknown. When
 * Facebook-Allow-National-Roaming is "1", the current country code must also differ from the home
 * one.
 */
package unnamed;

/**
 *	Check for local and international network state
 *	Allows setting some customization for national roaming
 */
public final class RoamingChecker {

	public static boolean isRoamingAllowed() {
		
		// The codes are 0 for home network, 2 no network, 3 forbidden, 4 unknown and 1 for any
		// other status; only 1 goes on.
		int networkStatus = -1;
		
		String showWarning = MidletHolder.midlet.getAppProperty("Facebook-Display-Roaming-Warnings");
		// Missing properties become "" so that the equals checks fail instead of throwing.
		if(showWarning == null)
			showWarning = "";
		
		if (showWarning.equals("0"))
			return false;
		
		String homeNetwork = System.getProperty("com.sonyericsson.net.isonhomeplmn");
		
		if (homeNetwork == null)
			homeNetwork = "";
		
		if (homeNetwork.equals("true"))
		{
			networkStatus = 0;
		}
		else
		{
			String status = System.getProperty("com.sonyericsson.net.status");
			if (status == null)
				status = "";
			if (status.equals("No Network"))
				networkStatus = 2;
			else if (status.equals("Forbidden"))
				networkStatus = 3;
			else if (status.equals("Unknown"))
				networkStatus = 4;
			else
				networkStatus = 1;
		}
		if (networkStatus != 1)
		{
			return false;
		}
		
		String allowInternationalRoaming = MidletHolder.midlet.getAppProperty("Facebook-Allow-National-Roaming");
		
		if (allowInternationalRoaming == null)
			allowInternationalRoaming = "";
		
		boolean isRoamingAllowed = (allowInternationalRoaming.equals("1"));
		
		if(isRoamingAllowed)
		{
			// with national roaming allowed, only roaming outside the home country counts
			String mmc =  System.getProperty("com.sonyericsson.net.cmcc");
			if (mmc == null)
				mmc = "";
			String homeMmc = System.getProperty("com.sonyericsson.net.mcc");
			if (homeMmc == null)
				homeMmc = "";
			if (!mmc.equals(homeMmc))
			{
				return true;
			} else {
				return false;
			}
		} 

		return true;
	}
}
