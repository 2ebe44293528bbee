/*
 * Pairs cached bytes with their holder and stamps them with the game loop's last time, which
 * touch() refreshes.
 */
package unnamed;

final class CachedItem {
    TimestampHolder owner;
    byte data[];
    long timestamp;

    CachedItem(TimestampHolder owner, byte data[])
    {
        this.owner = owner;
        this.data = data;
        touch();
    }

    public final void touch()
    {
        timestamp = GameLoop.getInstance().getLastTime();
    }
}
