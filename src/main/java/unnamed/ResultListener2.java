/*
 * Receives a result code and string results from notifyListeners.
 */
package unnamed;

public interface ResultListener2 {
    void onResult(int resultCode, String[] result);
}
