/*
 * Stand-in for the phone API javax.microedition.media (JSR-135): the player the stand-in Manager
 * gives for a file:/// locator. realize() reads the file's boxes through JSR-75: the "ftyp" brand
 * gives the content type (3gp* video/3gpp, 3g2* video/3gpp2, qt video/quicktime, else video/mp4)
 * and the movie header ("mvhd" in "moov") the duration. A file without them can't be realized.
 * It has no controls and plays nothing.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileInfoPlayer implements Player {
    private final String locator;
    private int state = UNREALIZED;
    private String contentType;
    private long duration = TIME_UNKNOWN;

    FileInfoPlayer(String locator) {
        this.locator = locator;
    }

    public void realize() throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        if (state != UNREALIZED) {
            return;
        }
        try {
            FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
            try {
                DataInputStream in = file.openDataInputStream();
                try {
                    readBoxes(in, file.fileSize(), false);
                } finally {
                    in.close();
                }
            } finally {
                file.close();
            }
        } catch (IOException e) {
            throw new MediaException("can't read " + locator + ": " + e);
        }
        if (contentType == null || duration == TIME_UNKNOWN) {
            throw new MediaException("not a playable video: " + locator);
        }
        state = REALIZED;
    }

    /** Reads the boxes in the next length bytes; inside "moov" only its "mvhd" is looked at. */
    private void readBoxes(DataInputStream in, long length, boolean inMovie) throws IOException {
        while (length >= 8) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = length;
            }
            if (size < header || size > length) {
                return;
            }
            long body = size - header;
            if (!inMovie && type.equals("ftyp") && body >= 4) {
                byte[] brand = new byte[4];
                in.readFully(brand);
                String b = new String(brand, "ISO-8859-1");
                contentType = b.startsWith("3gp") ? "video/3gpp" : b.startsWith("3g2") ? "video/3gpp2"
                        : b.equals("qt  ") ? "video/quicktime" : "video/mp4";
                skip(in, body - 4);
            } else if (!inMovie && type.equals("moov")) {
                readBoxes(in, body, true);
            } else if (inMovie && type.equals("mvhd") && body >= 20) {
                int version = in.readByte();
                skip(in, 3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                skip(in, body - 4 - (version == 1 ? 16 : 8) - 4 - (version == 1 ? 8 : 4));
                if (timescale > 0) {
                    duration = units * 1000000L / timescale;
                }
            } else {
                skip(in, body);
            }
            length -= size;
        }
        skip(in, length);
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                in.readByte();
                skipped = 1;
            }
            n -= skipped;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        state = PREFETCHED;
    }

    public void start() throws MediaException {
        throw new MediaException("playback is not supported here");
    }

    /**
     * Does nothing even when the player is closed, where a JSR-135 player throws
     * IllegalStateException.
     */
    public void stop() throws MediaException {
    }

    /**
     * A closed player is left as it is, where JSR-135 throws IllegalStateException.
     */
    public void deallocate() {
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("playback is not supported here");
    }

    /**
     * Always TIME_UNKNOWN, where a JSR-135 player reports its position.
     */
    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return state == UNREALIZED || state == CLOSED ? TIME_UNKNOWN : duration;
    }

    public String getContentType() {
        return state == UNREALIZED || state == CLOSED ? null : contentType;
    }

    /**
     * The count is ignored; a JSR-135 player throws IllegalArgumentException for 0.
     */
    public void setLoopCount(int count) {
    }

    /**
     * The listener is dropped, so none ever gets the events a JSR-135 player sends, such as
     * CLOSED.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    /**
     * Empty in every state, where JSR-135 throws IllegalStateException for an unrealized or closed
     * player.
     */
    public Control[] getControls() {
        return new Control[0];
    }

    /**
     * Gives null even for a null type, where JSR-135 throws IllegalArgumentException.
     */
    public Control getControl(String type) {
        return null;
    }
}
