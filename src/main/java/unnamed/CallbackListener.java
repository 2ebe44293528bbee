/*
 * Notified when attached to or detached from a TimedController.
 */
package unnamed;

public interface CallbackListener {

   public void onAttach(TimedController timedController);
   public void onDetach(TimedController timedController);
}
