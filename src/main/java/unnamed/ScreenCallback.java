/*
 * Callback for a screen finishing and for its active state changing.
 */
package unnamed;

public interface ScreenCallback {
   void onFinished();

   void onActiveChanged(boolean active);
}
