package unnamed;

/**
 * Thread that triggers a refresh on the main controller
 */
 
final class WorkerThread extends Thread 
{    
    public final void run()
    {
        // Runs one refresh and ends; a Thread starts only once, so each refresh needs a new
        // instance.
        MainController.getInstance().onRefresh();
    }
}
