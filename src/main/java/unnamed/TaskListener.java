/*
 * Receives a request when it completes or when it fails.
 */
package unnamed;

public interface TaskListener {
   void onComplete(Response response);

   void onError(Response response);
}
