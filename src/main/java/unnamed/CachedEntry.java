package unnamed;

final class CachedEntry {

    long cachedAt;
    ImageSource source;
    byte[] imageBytes;

    CachedEntry(ImageSource src, byte[] bytes) {
        this.source = src;
        this.imageBytes = bytes;
        this.refreshTimestamp();
    }

    public final void refreshTimestamp() {
        this.cachedAt = GameEngine.getInstance().getStartTime();
    }
}
