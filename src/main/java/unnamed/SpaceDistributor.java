/*
 * Splits available space among segments on two independent axes, A and B. Each segment has a size
 * and a weight; weight 0 keeps its size, and the rest share what is left in proportion to their
 * sizes. fits checks whether given space on both axes can meet these rules.
 */
package unnamed;

import java.util.Vector;

public final class SpaceDistributor
{
    public final void addSegmentA(int i, int j)
    {
        sizesA.addElement(new Integer(i));
        weightsA.addElement(new Integer(j));
        totalA += i;
        if (j == 0)
        {
            zeroA += i;
        } else
        {
            hasNonZeroA = true;
        }
    }

    public final void addSegmentB(int i, int j)
    {
        sizesB.addElement(new Integer(i));
        weightsB.addElement(new Integer(j));
        totalB += i;
        if (j == 0)
        {
            zeroB += i;
        } else
        {
            hasNonZeroB = true;
        }
    }

    /**
     * Fixed segments keep their size; weighted ones get size * (available - zero) / (total -
     * zero), rounded down, then one pass adds 1 to weighted segments in order while the sum falls
     * short. Example: sizes 10 (fixed), 20, 30 with 101 available: 20*91/50 = 36, 30*91/50 = 54,
     * sum 100, so 36 becomes 37.
     */
    private static Vector distribute(Vector sizes, Vector weights, int total, int zero, int available)
    {
        Vector result = new Vector();
        int sum = 0;
        int divisor = total - zero;
        int remaining = available - zero;
        for (int j = 0; j < sizes.size(); j++)
        {
            int val = ((Integer)sizes.elementAt(j)).intValue();
            int scaled;
            if (((Integer)weights.elementAt(j)).intValue() == 0)
            {
                scaled = val;
            } else
            {
                scaled = val * remaining / divisor;
            }
            sum += scaled;
            result.addElement(new Integer(scaled));
        }

        for (int j = 0; j < result.size() && sum < available; j++)
        {
            if (((Integer)weights.elementAt(j)).intValue() != 0)
            {
                int v = ((Integer)result.elementAt(j)).intValue();
                result.setElementAt(new Integer(v + 1), j);
                sum++;
            }
        }

        return result;
    }

    public final Vector distributeB(int i)
    {
        return distribute(sizesB, weightsB, totalB, zeroB, i);
    }

    public final Vector distributeA(int i)
    {
        return distribute(sizesA, weightsA, totalA, zeroA, i);
    }

    /**
     * i is the B space and j the A space; each must cover the fixed sizes, and an axis with no
     * weighted segment fits only at exactly its total.
     */
    public final boolean fits(int i, int j)
    {
        boolean flag = false;
        if (i >= zeroB && j >= zeroA && (hasNonZeroB || i == totalB) && (hasNonZeroA || j == totalA))
        {
            flag = true;
        }
        return flag;
    }

    public final int getSizeA(int i)
    {
        return ((Integer)sizesA.elementAt(i)).intValue();
    }

    public final int getSizeB(int i)
    {
        return ((Integer)sizesB.elementAt(i)).intValue();
    }

    public SpaceDistributor()
    {
        totalB = 0;
        totalA = 0;
        zeroB = 0;
        zeroA = 0;
        hasNonZeroB = false;
        hasNonZeroA = false;
        sizesA = new Vector();
        weightsA = new Vector();
        sizesB = new Vector();
        weightsB = new Vector();
    }

    int totalB;
    int totalA;
    int zeroB;
    public int zeroA;
    private boolean hasNonZeroB;
    private boolean hasNonZeroA;
    Vector sizesA;
    private Vector weightsA;
    Vector sizesB;
    private Vector weightsB;
}
