/*
 * The abstract base for screen items. Two static lists, kept sorted by order and by priority, are
 * guarded by one static lock. setOrder and setPriority, also called by show, place the item in
 * those lists, and hide removes it. show marks the item active, registers it, lays it out against
 * its ViewBounds and then calls onShow. update advances the item's clock and, unless the animation
 * mode is 0, eases the ViewBounds positions toward their targets and clamps them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public abstract class ScreenItem
        extends DrawableList
{
    private boolean active;
    private boolean enabled;
    /**
     * order and priority default to 0 and survive hide, so a later show reinserts the item at the
     * same place.
     */
    private int order;
    private int priority;
    private TaskScheduler clock;
    /**
     * The default is 2. Only 0 is treated specially in this class: it disables the easing and
     * clamping in update.
     */
    private int animationMode;
    /**
     * Both lists are sorted ascending and may be changed only while holding lock.
     */
    private static Vector byPriority;
    private static Vector byOrder;
    private static Object lock;
    
    public ScreenItem()
    {
        this.enabled = true;
        this.animationMode = 2;
    }
    
    public abstract void onShow();
    
    public void onHide()
    {
    }
    
    /**
     * Returns a new Vector filled under the lock, so callers can iterate it while items are shown
     * or hidden. The items themselves are shared, not copied.
     */
    public static final Vector copyOrderList()
    {
        synchronized (ScreenItem.lock)
        {
            final int size = ScreenItem.byOrder.size();
            final Vector vector = new Vector(size);
            for (int i = 0; i < size; ++i)
            {
                vector.addElement(ScreenItem.byOrder.elementAt(i));
            }
            return vector;
        }
    }
    
    public static final Vector copyPriorityList()
    {
        synchronized (ScreenItem.lock)
        {
            final int size = ScreenItem.byPriority.size();
            final Vector vector = new Vector(size);
            for (int i = 0; i < size; ++i)
            {
                vector.addElement(ScreenItem.byPriority.elementAt(i));
            }
            return vector;
        }
    }
    
    public final ScreenItem show()
    {
        return this.attach(null);
    }
    
    /**
     * The string argument is not used. setOrder and setPriority each remove the item before
     * inserting it, so showing an item twice does not list it twice. The lock is reentrant, which
     * lets them take it again here.
     */
    private ScreenItem attach(final String s)
    {
        this.active = true;
        synchronized (ScreenItem.lock)
        {
            this.setOrder(this.order);
            this.setPriority(this.priority);
        }
        // Layout runs before onShow, so the subclass hook sees a laid-out item.
        this.layout(this.theme);
        this.onShow();
        return this;
    }
    
    public final void hide()
    {
        this.active = false;
        // onHide runs while the item is still in both lists. It is removed only afterwards.
        this.onHide();
        synchronized (ScreenItem.lock)
        {
            ScreenItem.byPriority.removeElement(this);
            ScreenItem.byOrder.removeElement(this);
        }
    }
    
    public final boolean isActive()
    {
        return this.active;
    }
    
    public boolean isEnabled()
    {
        return this.enabled;
    }
    
    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }
    
    // Eases the position toward its target in 20 ms steps, then clamps it to the bounds
    public void update()
    {
        // The clock ticks on every call, even when animation mode 0 turns off the easing.
        this.getClock().tick(GameEngine.getInstance().getStartTime());
        if (this.animationMode != 0)
        {
            final ViewBounds theme = this.theme;
            // Rounds the time down to a multiple of 20 ms, so each tick loop advances in whole 20
            // ms steps. For example, 1047 becomes 1040.
            final long now = (GameEngine.getInstance().getStartTime() / 20L) * 20L;
            final long elapsed = now - theme.lastUpdate;
            // maxSpeed is a rate out of 64. At 64 or more, positions snap straight to their
            // targets. Below that, each 20 ms tick moves diff * maxSpeed / 64. Example: ax 0, vx
            // 1000, maxSpeed 16 gives +250 and then +187 (750 * 16 >> 6).
            if (theme.maxSpeed >= 64)
            {
                theme.ax = theme.vx;
                theme.startY = theme.startZ;
            }
            else if (theme.maxSpeed > 0 && theme.lastUpdate > 0L && elapsed > 0L && elapsed < 20000L)
            {
                for (long tick = theme.lastUpdate; tick + 20L <= now; tick += 20L)
                {
                    final long diff = theme.vx - theme.ax;
                    final long delta = diff * theme.maxSpeed >> 6;
                    // Snaps to the target once the step rounds to zero or would reach or pass it.
                    // For example, diff 3 with maxSpeed 16 gives 48 >> 6 = 0, so ax jumps straight
                    // to vx.
                    if (delta == 0L || Math.abs(delta) >= Math.abs(diff))
                    {
                        theme.ax = theme.vx;
                        break;
                    }
                    theme.ax += (int)delta;
                }
                for (long tick = theme.lastUpdate; tick + 20L <= now; tick += 20L)
                {
                    final long diff = theme.startZ - theme.startY;
                    final long delta = diff * theme.maxSpeed >> 6;
                    if (delta == 0L || Math.abs(delta) >= Math.abs(diff))
                    {
                        theme.startY = theme.startZ;
                        break;
                    }
                    theme.startY += (int)delta;
                }
            }
            // maxX acts as the lower bound and minX as the upper one. Clamping also moves the
            // target, so the next easing step does not pull the position back outside the bounds.
            if (theme.ax < theme.maxX)
            {
                theme.ax = theme.maxX;
                theme.vx = theme.maxX;
            }
            else if (theme.ax > theme.minX)
            {
                theme.ax = theme.minX;
                theme.vx = theme.minX;
            }
            if (theme.startY < theme.maxY)
            {
                theme.startY = theme.maxY;
                theme.startZ = theme.maxY;
            }
            else if (theme.startY > theme.minY)
            {
                theme.startY = theme.minY;
                theme.startZ = theme.minY;
            }
            // The second stage follows the first at rate step, using the same scheme. dx trails ax
            // and startX trails startY, giving a chain vx -> ax -> dx and startZ -> startY ->
            // startX.
            if (theme.step >= 64)
            {
                theme.dx = theme.ax;
                theme.startX = theme.startY;
            }
            else if (theme.step > 0 && theme.lastUpdate > 0L && elapsed > 0L && elapsed < 20000L)
            {
                for (long tick = theme.lastUpdate; tick + 20L <= now; tick += 20L)
                {
                    final long diff = theme.ax - theme.dx;
                    final long delta = diff * theme.step >> 6;
                    if (delta == 0L || Math.abs(delta) >= Math.abs(diff))
                    {
                        theme.dx = theme.ax;
                        break;
                    }
                    theme.dx += (int)delta;
                }
                for (long tick = theme.lastUpdate; tick + 20L <= now; tick += 20L)
                {
                    final long diff = theme.startY - theme.startX;
                    final long delta = diff * theme.step >> 6;
                    if (delta == 0L || Math.abs(delta) >= Math.abs(diff))
                    {
                        theme.startX = theme.startY;
                        break;
                    }
                    theme.startX += (int)delta;
                }
            }
            // The rounded time is stored, so the milliseconds dropped by the rounding are counted
            // in the next call's elapsed time.
            theme.lastUpdate = now;
        }
    }
    
    public final TaskScheduler getClock()
    {
        // The scheduler is created on first use.
        if (this.clock == null)
        {
            this.clock = new TaskScheduler();
        }
        return this.clock;
    }
    
    /**
     * Uses the same value for both sort keys.
     */
    public final void setPosition(final int position)
    {
        this.setOrder(position);
        this.setPriority(position);
    }
    
    public int getOrder()
    {
        return this.order;
    }
    
    /**
     * The item is reinserted after every item whose order is less than or equal to the new one.
     * For example, inserting 3 into [1, 3, 3, 5] places it at index 3, last among the equal
     * values. This also adds the item to the list while it is hidden.
     */
    public void setOrder(final int order)
    {
        this.order = order;
        synchronized (ScreenItem.lock)
        {
            ScreenItem.byOrder.removeElement(this);
            int i = 0;
            while (i < ScreenItem.byOrder.size())
            {
                if (order < ((ScreenItem)ScreenItem.byOrder.elementAt(i)).order)
                {
                    break;
                }
                ++i;
            }
            ScreenItem.byOrder.insertElementAt(this, i);
        }
    }
    
    /**
     * Same placement rule as setOrder, applied to the priority list.
     */
    public final void setPriority(final int priority)
    {
        this.priority = priority;
        synchronized (ScreenItem.lock)
        {
            ScreenItem.byPriority.removeElement(this);
            int i = 0;
            while (i < ScreenItem.byPriority.size())
            {
                if (priority < ((ScreenItem)ScreenItem.byPriority.elementAt(i)).priority)
                {
                    break;
                }
                ++i;
            }
            ScreenItem.byPriority.insertElementAt(this, i);
        }
    }
    
    public abstract void setStyle(final KeyState state);
    
    public final void setDisplayMode(final int mode)
    {
        this.animationMode = mode;
    }
    
    static {
        // Requests the proportional face in plain, bold and italic styles, each in small, medium
        // and large sizes. The returned fonts are discarded.
        Font.getFont(64, 0, 8);
        Font.getFont(64, 0, 0);
        Font.getFont(64, 0, 16);
        Font.getFont(64, 1, 8);
        Font.getFont(64, 1, 0);
        Font.getFont(64, 1, 16);
        Font.getFont(64, 2, 8);
        Font.getFont(64, 2, 0);
        Font.getFont(64, 2, 16);
        ScreenItem.byPriority = new Vector();
        ScreenItem.byOrder = new Vector();
        ScreenItem.lock = new Object();
    }
}
