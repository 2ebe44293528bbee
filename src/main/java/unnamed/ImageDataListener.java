package unnamed;

public interface ImageDataListener {

    /**
     * Notifies the receiver about loaded image data.
     */
    void onData(String url, byte[] data, int offset);
}
