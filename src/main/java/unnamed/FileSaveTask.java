package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes a response tree to a file on a background thread.
 */
final class FileSaveTask extends CacheSaveTask {
    /** Storing the reference to the data to write. */
    private ApiResponse data;
    
    private final CacheManager owner;

    /**
     * Creates and initializes the instance of the {@link FileSaveTask} class.
     * 
     * @param file the {@link CacheManager} instance.
     * @param name the string instance.
     * @param data the {@link ApiResponse} instance.
     */
    public FileSaveTask(final CacheManager file, final String name,
            final ApiResponse data) {
        super(file, name, null);
        owner = file;
        this.data = data;
    }

    /** {@inheritDoc} */
    public void saveAsync() {
        if (super.path != null && super.path.length() > 0 && data != null) {
            new Thread(this).start();
        }
    }

    /** {@inheritDoc} */
    public void run() {
        new EmptyHolder();

        long time = System.currentTimeMillis();

        FileConnection fileConn = null;
        OutputStream os = null;
        boolean success = false;

		try {
			fileConn = (FileConnection) Connector.open(super.path,
					Connector.READ_WRITE);

			if (fileConn != null) {
				if (fileConn.exists()) {
					fileConn.truncate(0);
				} else {
					fileConn.create();
				}

				os = fileConn.openOutputStream();

				if (os != null) {
					os = new BufferedFileOutput(os, (byte) 0);

					CacheManager.writeTree(owner, data, os);
					success = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (os != null) {
				try {
					os.flush();
				} catch (Exception e) { /* EMPTY */}

				try {
					os.close();
				} catch (Exception e) { /* EMPTY */}
			}

			if (fileConn != null) {
				try {
					// drop a partly written file
					if (!success && fileConn.exists()) {
						fileConn.delete();
					}
				} catch (Exception e) { /* EMPTY */}

				try {
					fileConn.close();
				} catch (Exception e) { /* EMPTY */}
			}
		}

        time = System.currentTimeMillis() - time;
    }
}
