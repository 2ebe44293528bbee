/*
 * Callback that is handed a single Toggleable result.
 */
package unnamed;

public interface ResultHandler {
    void onResult(final Toggleable sr);
}
