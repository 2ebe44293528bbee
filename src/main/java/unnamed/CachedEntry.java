/*
 * Holds a source object with its image bytes and records the engine's start time when created or
 * refreshed.
 */
package unnamed;

final class CachedEntry {

    long cachedAt;
    BinaryWritable source;
    byte[] imageBytes;

    CachedEntry(BinaryWritable src, byte[] bytes) {
        this.source = src;
        this.imageBytes = bytes;
        this.refreshTimestamp();
    }

    public final void refreshTimestamp() {
        this.cachedAt = GameEngine.getInstance().getStartTime();
    }
}
