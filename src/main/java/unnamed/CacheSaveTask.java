/*
 * Saves one byte array to a cache file on a thread of its own. The constructor resolves the file's
 * URL through CacheManager. saveAsync starts the thread only when the path is non-empty and data
 * is non-null. run then replaces the file's contents. Every exception is swallowed, so the caller
 * learns nothing about the outcome.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes bytes to the cache file of a name on a background thread.
 */
class CacheSaveTask implements Runnable {
    /** The cache file's URL. */
    protected final String path;

    /** The bytes to write. */
    private final byte[] data;

    CacheSaveTask(final CacheManager owner, final String name, final byte[] data) {
        path = CacheManager.resolveCachePath(owner, name);
        this.data = data;
    }

    public void saveAsync() {
        if (path != null && path.length() > 0 && data != null) {
            new Thread(this).start();
        }
    }

    public void run() {
        FileConnection fileConn = null;
        OutputStream os = null;
        boolean success = false;

        try {
            fileConn = (FileConnection) Connector.open(path, Connector.READ_WRITE);

            if (fileConn != null) {
                if (fileConn.exists()) {
                    // Truncating to zero keeps an older, longer file from leaving stale bytes
                    // after the new data.
                    fileConn.truncate(0);
                } else {
                    fileConn.create();
                }

                os = fileConn.openOutputStream();

                if (os != null) {
                    os.write(data);
                    // success is set only after write returns, so a failure anywhere before this
                    // point leads to the file being deleted below.
                    success = true;
                }
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed before the connection is used to delete the file and is itself
            // closed.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }

            if (fileConn != null) {
                try {
                    // drop a partly written file
                    if (!success && fileConn.exists()) {
                        fileConn.delete();
                    }
                } catch (Exception e) {
                }

                try {
                    fileConn.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
