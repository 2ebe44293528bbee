/*
 * Thread that runs the home controller's default login when started.
 */
package unnamed;

final class FlushThread extends Thread
{
  public final void run()
  {
    HomeController.getInstance().loginDefault();
  }
}
