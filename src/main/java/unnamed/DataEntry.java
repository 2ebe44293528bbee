/*
 * Holds a raw byte array and a Vector of items alongside the request settings that the
 * PendingRequest constructor receives.
 */
package unnamed;

import java.util.Vector;

final class DataEntry extends PendingRequest{
	byte[] data;
	Vector items;
	
	public DataEntry(byte[] data, Vector items, String message, AnimatedImage buf, ImageCallback responseHandler, 
			int loadingStyle, int reason, boolean loadContent)  {
		super(message, buf, responseHandler, loadingStyle, reason, loadContent);
		this.data = data;
		this.items = items;
	}
}
