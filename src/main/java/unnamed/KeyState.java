/*
 * Tracks keypad keys and game actions as single bits of an int mask, and turns raw
 * keyPressed/keyReleased events into per-poll queries with timed auto-repeat. Events only set
 * bits. update folds pending releases into the held and pressed sets, clears the one-poll press
 * flags and counts the repeats that fell due since the last call, so handlers read isPressed and
 * isJustPressed between two update calls. A handler consumes a key by calling markConsumed and
 * then update, which also clears every other new press for that poll. getInstance returns a shared
 * instance, and copyFrom snapshots the event state into another instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
    private static KeyState instance;
    /**
     * Holds the one key currently held. keyPressed overwrites it, so a new press replaces the
     * previous held key.
     */
    private int heldFlags;
    /**
     * Keys whose release or consumption is pending. update removes them from heldFlags and
     * pressedFlags and then zeroes this field.
     */
    private int releaseFlags;
    /**
     * Keys pressed since the last update; every update clears it.
     */
    private int newPressFlags;
    /**
     * Keys that stay down from their press until update applies their release.
     */
    private int pressedFlags;
    private int repeatMask;
    /**
     * Bits masked out of every query; update resets this to zero.
     */
    private int suppressedFlags;
    /**
     * Number of repeat ticks counted by the latest update, capped at 20.
     */
    private int repeatCount;
    private Canvas canvas;
    private static int softKeyLeftCode = -6;
    private static int softKeyRightCode = -20;
    private static int clearKeyCode = -7;
    private static int menuKeyCode = -8;
    private static int keyCodeL = -11;
    private static int keyCodeM = -43;
    private static int keyCodeN = -44;
    private static int keyCodeO = -36;
    private static int keyCodeP = -37;
    private static int keyCodeQ = -10;
    /**
     * Repeat timings are in milliseconds. They stay zero, which keeps auto-repeat off, until
     * resetRepeatDefaults sets them.
     */
    private int repeatDelay;
    private int repeatInterval;
    private int repeatStep;
    private int minRepeatInterval;
    private int currentRepeatInterval;
    private boolean firstFrame = true;
    private long nextRepeatTime;

    public KeyState() {
        // every key auto-repeats while held, except fire and a few special keys
        this.repeatMask = -1;
        // The cleared bits are the masks for fire (16) and for softKeyLeftCode, softKeyRightCode,
        // clearKeyCode, keyCodeL and keyCodeQ.
        this.repeatMask &= -17;
        this.repeatMask &= -2097153;
        this.repeatMask &= -4194305;
        this.repeatMask &= -8388609;
        this.repeatMask &= -33554433;
        this.repeatMask &= -1073741825;
    }

    public static final KeyState getInstance() {
        if (KeyState.instance == null) {
            KeyState.instance = new KeyState();
        }
        return KeyState.instance;
    }

    public final void update() {
        // Releases are applied first, so keys released or consumed since the last poll stop
        // reading as down.
        this.pressedFlags &= ~this.releaseFlags;
        this.heldFlags &= ~this.releaseFlags;
        this.suppressedFlags = 0;
        this.releaseFlags = 0;
        this.newPressFlags = 0;
        this.repeatCount = 0;
        if (this.repeatInterval > 0 && (this.heldFlags & this.repeatMask) != 0 && (this.heldFlags & this.suppressedFlags) == 0) {
            final long now = System.currentTimeMillis();
            // Counts each repeat interval that has elapsed and shortens the interval by
            // repeatStep, down to minRepeatInterval. With the defaults, a key held from t=0
            // repeats at 300, 420, 539 and 657 ms, and so on; at most 20 ticks count per call.
            while (now >= this.nextRepeatTime && this.repeatCount < 20) {
                ++this.repeatCount;
                this.nextRepeatTime += this.currentRepeatInterval;
                this.currentRepeatInterval += this.repeatStep;
                this.currentRepeatInterval = Math.max(this.currentRepeatInterval, this.minRepeatInterval);
            }
            // After a long gap the schedule is moved up to now, so the next poll does not report
            // another burst of backlog repeats.
            if (this.nextRepeatTime < now) {
                this.nextRepeatTime = now;
            }
        }
    }

    public final boolean isPressed(final int mask) {
        // True on the poll where the key was first pressed, or on a poll where repeats were
        // counted while the key is held.
        return ((this.newPressFlags & mask) != 0x0 || ((mask & this.heldFlags) != 0x0 && this.repeatCount > 0)) && (this.suppressedFlags & mask) == 0x0;
    }

    public final int getRepeatCount() {
        return this.repeatCount;
    }

    public final boolean isJustPressed(final int mask) {
        // Reads pressedFlags, so it stays true from the press until update applies the release,
        // not only on the first poll.
        return (this.pressedFlags & ~this.suppressedFlags & mask) != 0x0;
    }

    public final boolean isIdle() {
        return (this.pressedFlags & ~this.suppressedFlags) == 0x0 && this.getHeldMasked() == 0;
    }

    /**
     * Injects a synthetic press for mask without changing heldFlags or the repeat timing.
     */
    public final void markPressed(final int mask) {
        this.newPressFlags |= mask;
        this.pressedFlags |= mask;
    }

    public final void markConsumed(final int mask) {
        // Takes effect at the next update, which drops mask from the down and held sets.
        this.releaseFlags |= mask;
    }

    public final void clearAll() {
        // Marks every bit released, so the next update clears all down and held keys.
        this.releaseFlags = -1;
    }

    public final int getHeldMasked() {
        return this.heldFlags & ~this.suppressedFlags;
    }

    public final void setCanvas(final Canvas c) {
        // Needed for game-action mapping. While it is null, a key with no keypad mapping yields
        // mask 0.
        this.canvas = c;
    }

    /**
     * First repeat after 300 ms, then every 120 ms, shrinking by 1 per repeat to no less than 60.
     */
    public final void resetRepeatDefaults() {
        this.repeatDelay = 300;
        this.repeatInterval = 120;
        this.repeatStep = -1;
        this.minRepeatInterval = 60;
        this.currentRepeatInterval = 120;
    }

    public final boolean hasNoRepeat() {
        return this.repeatDelay <= 0 && this.repeatInterval <= 0;
    }

    public final void keyPressed(final int keyCode) {
        // The keypad mapping wins, and a game action is used only when the key code has no keypad
        // bit. A digit key that is also a direction therefore reports its digit bit.
        int mask = keyCodeToMask(keyCode);
        final int gameAction = gameActionToMask(keyCode, this.canvas);
        if (mask == 0) {
            mask = gameAction;
        }
        // Unless firstFrame is set, a left or right press (1, 2) is ignored while up or down (4|8)
        // is down, and the next check does the reverse.
        if (!this.firstFrame && this.isJustPressed(12) && (mask == 1 || mask == 2)) {
            return;
        }
        if (!this.firstFrame && this.isJustPressed(3) && (mask == 4 || mask == 8)) {
            return;
        }
        this.heldFlags = mask;
        this.newPressFlags |= mask;
        this.pressedFlags |= mask;
        int delay = 0;
        // Only repeatable, unsuppressed keys arm the repeat timer; other keys leave the earlier
        // schedule in place.
        if ((mask & this.repeatMask) != 0x0 && (mask & this.suppressedFlags) == 0x0) {
            delay = this.repeatDelay;
        }
        if (delay != 0) {
            this.nextRepeatTime = System.currentTimeMillis() + delay;
            this.currentRepeatInterval = this.repeatInterval;
        }
        this.repeatCount = 0;
    }

    public final void keyReleased(final int keyCode) {
        int mask = keyCodeToMask(keyCode);
        final int gameAction = gameActionToMask(keyCode, this.canvas);
        if (mask == 0) {
            mask = gameAction;
        }
        // The release is only queued here; the key still reads as held and pressed until the next
        // update.
        this.releaseFlags |= mask;
    }

    /**
     * Digits 0-9, star and pound map to their own bits, and unknown codes give 0. The static codes
     * are compared in the default branch because non-final fields cannot be case labels.
     */
    private static int keyCodeToMask(final int keyCode) {
        switch (keyCode) {
            case 55: {
                return 65536;
            }
            case 56: {
                return 131072;
            }
            case 57: {
                return 262144;
            }
            case 42: {
                return 1048576;
            }
            case 48: {
                return 512;
            }
            case 35: {
                return 524288;
            }
            case 49: {
                return 1024;
            }
            case 50: {
                return 2048;
            }
            case 51: {
                return 4096;
            }
            case 52: {
                return 8192;
            }
            case 53: {
                return 16384;
            }
            case 54: {
                return 32768;
            }
            default: {
                if (keyCode == KeyState.softKeyLeftCode) {
                    return 2097152;
                }
                if (keyCode == KeyState.softKeyRightCode) {
                    return 4194304;
                }
                if (keyCode == KeyState.clearKeyCode) {
                    return 8388608;
                }
                if (keyCode == KeyState.menuKeyCode) {
                    return 16777216;
                }
                if (keyCode == KeyState.keyCodeL) {
                    return 33554432;
                }
                if (keyCode == KeyState.keyCodeM) {
                    return 67108864;
                }
                if (keyCode == KeyState.keyCodeN) {
                    return 134217728;
                }
                if (keyCode == KeyState.keyCodeO) {
                    return 268435456;
                }
                if (keyCode == KeyState.keyCodeP) {
                    return 536870912;
                }
                if (keyCode == KeyState.keyCodeQ) {
                    return 1073741824;
                }
                return 0;
            }
        }
    }

    private static int gameActionToMask(final int keyCode, final Canvas canvas) {
        if (canvas != null) {
            // Maps the MIDP game actions LEFT, RIGHT, UP and DOWN to 1, 2, 4 and 8, FIRE to 16,
            // and GAME_A to GAME_D to 32 through 256.
            final int ga = canvas.getGameAction(keyCode);
            switch (ga) {
                case 2: {
                    return 1;
                }
                case 6: {
                    return 8;
                }
                case 5: {
                    return 2;
                }
                case 1: {
                    return 4;
                }
                case 8: {
                    return 16;
                }
                case 9: {
                    return 32;
                }
                case 10: {
                    return 64;
                }
                case 11: {
                    return 128;
                }
                case 12: {
                    return 256;
                }
            }
        }
        return 0;
    }

    /**
     * Copies from this instance into o, not the reverse, and leaves the repeat timing settings in
     * o untouched. Only this instance's lock is held.
     */
    public final synchronized void copyFrom(final KeyState o) {
        final int pressedFlags = this.pressedFlags;
        final int newPressFlags = this.newPressFlags;
        final int releaseFlags = this.releaseFlags;
        final int suppressedFlags = this.suppressedFlags;
        final int heldFlags = this.heldFlags;
        final int repeatCount = this.repeatCount;
        final Canvas canvas = this.canvas;
        o.pressedFlags = pressedFlags;
        o.newPressFlags = newPressFlags;
        o.releaseFlags = releaseFlags;
        o.suppressedFlags = suppressedFlags;
        o.heldFlags = heldFlags;
        o.repeatCount = repeatCount;
        o.canvas = canvas;
    }
}
