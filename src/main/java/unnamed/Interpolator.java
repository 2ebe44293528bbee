/*
 * Moves values from a start to an end over a fixed duration, using 12-bit fixed point in which
 * 4096 stands for the whole duration. Each onDelay call saves the previous values in counts and
 * writes the new ones to offsets. Once the end time is reached the values snap to the end values
 * and cancelled is set. onTick restarts the same duration from the given time.
 */
package unnamed;

/** Interpolates values over time with linear or sine easing. */
public abstract class Interpolator extends Job {

    private int easing;
    private int[] startValues;
    private int[] endValues;
    private long endTime;
    private int duration;

    public Interpolator(int startVal, int endVal, int durationMs, int easingType) {
        this(startVal, endVal, durationMs, 0, easingType);
    }

    private Interpolator(int startVal, int endVal, int durationMs, int loopMode, int easingType) {
        int[] fromArr = new int[]{startVal};
        int[] toArr = new int[]{endVal};
        easing = easingType;
        startValues = fromArr;
        endValues = toArr;
        duration = durationMs;
        offsets = new int[startValues.length];
        counts = new int[startValues.length];
        System.arraycopy(startValues, 0, offsets, 0, startValues.length);
        System.arraycopy(startValues, 0, counts, 0, startValues.length);
        startTime = GameEngine.getInstance().getStartTime();
        endTime = startTime + durationMs;
    }

    public final void onTick(long tickTime) {
        startTime = tickTime;
        endTime = startTime + duration;
    }

    public final void onDelay(long remainingTime) {
        if (remainingTime >= endTime) {
            for (int i = 0; i < offsets.length; i++) {
                counts[i] = offsets[i];
                offsets[i] = endValues[i];
            }
            cancelled = true;
            return;
        }
        for (int i = 0; i < offsets.length; i++) {
            counts[i] = offsets[i];
            // Fraction of time elapsed, from 0 to 4096, with the argument taken as the current
            // time. In the high nibble of easing, 16 squares the fraction, 48 raises it to the
            // fourth power and 32 eases out, so halfway (2048) becomes 1024, 256 or 3072.
            int t = (int)(((remainingTime - startTime) << 12) / (endTime - startTime));
            int mode = easing & 0xf0;
            if (mode == 16) {
                t = (t * t) >> 12;
            } else if (mode == 48) {
                t = ((t * t) >> 12) * ((t * t) >> 12) >> 12;
            } else if (mode == 32) {
                int inv = 4096 - t;
                t = (16777216 - inv * inv) >> 12;
            }
            int result;
            if ((easing & 0xf) == 1) {
                long weight = 65536 - SineTable.sin((t << 9) >> 12) >> 1;
                result = (int)((startValues[i] * (65536L - weight) + endValues[i] * weight << 1) + 65536L >> 17);
            } else {
                // The delta is computed at twice the scale and then halved with rounding: going
                // from 0 to 100 at t 2048 gives a delta of 100 and a result of 50.
                int delta = (t * (endValues[i] - startValues[i])) >> 11;
                result = startValues[i] + ((delta + 1) >> 1);
            }
            offsets[i] = result;
        }
    }
}
