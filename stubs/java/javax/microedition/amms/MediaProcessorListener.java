/*
 * Stand-in for the phone API javax.microedition.amms (JSR-234, advanced multimedia).
 */
package javax.microedition.amms;

public interface MediaProcessorListener {
    String PROCESSING_COMPLETED = "processingCompleted";
    String PROCESSING_ABORTED = "processingAborted";
    String PROCESSING_ERROR = "processingError";

    void mediaProcessorUpdate(MediaProcessor processor, String event, Object eventData);
}
