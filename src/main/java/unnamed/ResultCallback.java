/*
 * A callback receiving an integer event code and string arguments, as sent by
 * InvocationHandlerBase.notifyListeners.
 */
package unnamed;

public abstract interface ResultCallback
{
  public abstract void onResult(int result, String[] params);
}
