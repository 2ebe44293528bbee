package unnamed;

// Holds a FriendItem together with a ready flag.
public final class SharedRef {
    public FriendItem value;
    public boolean ready;

    public SharedRef(final FriendItem ref, final boolean ready) {
        this.value = null;
        this.ready = false;
        // The fields are written under the same lock get() takes, so a reader sees both together.
        synchronized (this) {
            this.value = ref;
            this.ready = ready;
        }
    }

    // returns a copy of the held friend, or null if there is none
    public final FriendItem get() {
        FriendItem result = null;
        // The held value is read under the constructor's lock.
        synchronized (this) {
            if (this.value != null) {
                result = this.value.copy();
            }
        }
        return result;
    }
}
