/*
 * Runs the given ImageDownloader's closeResources on a thread of its own.
 */
package unnamed;

final class TaskThread
   extends Thread
{
   private final ImageDownloader task;

   TaskThread(ImageDownloader downloader)
   {
      task = downloader;
   }

   public final void run()
   {
      task.closeResources();
   }
}
