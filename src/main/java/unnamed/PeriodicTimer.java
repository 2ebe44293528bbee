/*
 * Flags a subclass update once per elapsed period: seek advances the schedule and sets pending,
 * and tick later runs update once and clears the flag.
 */
package unnamed;

public abstract class PeriodicTimer extends UpdatableEntity
{
    private int period;
    private int offset;
    private long nextTime;
    private boolean pending;

    public PeriodicTimer()
    {
        this(83, 0);
    }

    public PeriodicTimer(int interval, int phase)
    {
        period = interval;
        offset = phase;
        lastTime = GameLoop.getInstance().getLastTime() + offset;
        nextTime = lastTime + period;
    }

    public final void advance(long currentTime)
    {
        lastTime = currentTime + offset;
        nextTime = lastTime + period;
    }

    public final void tick()
    {
        if (pending)
        {
            update();
            pending = false;
        }
    }

    public final void seek(long currentTime)
    {
        if (period <= 0)
        {
            visible = true;
        }
        else if (currentTime >= nextTime)
        {
            // Skips whole missed periods so only one update is queued; period 83 with nextTime 100
            // and currentTime 300 steps to 183, 266, 349.
            do
            {
                nextTime += period;
            }
            while (nextTime <= currentTime);
            pending = true;
        }
    }
}
