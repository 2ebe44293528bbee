/*
 * Stand-in for the phone API javax.microedition.amms (JSR-234, advanced multimedia).
 */
package javax.microedition.amms;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

/**
 * Lacks the JSR-234 interface's stop(), getProgress() and setInput(Object).
 */
public interface MediaProcessor extends Controllable {
    int UNREALIZED = 100;
    int REALIZED = 200;
    int STARTED = 400;
    int STOPPED = 300;

    void setInput(InputStream input, int length) throws MediaException;

    void setOutput(OutputStream output);

    void start() throws MediaException;

    void complete() throws MediaException;

    void abort();

    int getState();

    void addMediaProcessorListener(MediaProcessorListener listener);

    void removeMediaProcessorListener(MediaProcessorListener listener);
}
