/*
 * Callbacks for a connection: named responses with their values, raw text, connect, close and
 * error.
 */
package unnamed;

import java.util.Hashtable;

public interface StatusListener2 {
	void onResponse(String name, Hashtable values);

	void onText(String text);

	void onClose();

	void onConnected();

	void onError(String message);
}
