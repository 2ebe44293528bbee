package unnamed;

import java.util.Vector;

final class DataEntry extends PendingRequest{
	byte[] data;
	Vector items;
	
	public DataEntry(byte[] data, Vector items, String message, AnimatedImage buf, ResultListener2 responseHandler, 
			int loadingStyle, int reason, boolean loadContent)  {
		super(message, buf, responseHandler, loadingStyle, reason, loadContent, (byte) 0);
		this.data = data;
		this.items = items;
	}
}
