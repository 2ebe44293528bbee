/*
 * Callback given a boolean result together with a ConfirmScreen.
 */
package unnamed;

public interface ResponseHandler {
    public abstract void onResult(boolean bl, ConfirmScreen confirmScreen);
}
