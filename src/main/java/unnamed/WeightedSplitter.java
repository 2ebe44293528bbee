package unnamed;

import java.util.Vector;

/**
 * A weighted splitter of differently sized items to given spaces
 */
public final class WeightedSplitter
{
	/** Sum of all sizes added with addSecond */
	int totalSecond = 0;
	/** Sum of all sizes added with addFirst */
	int totalFirst = 0;
	/** Sum of the fixed sizes (0 flag) added with addSecond */
	int fixedSecond = 0;
	/**
	 * Sum of the fixed sizes (0 flag) added with addFirst.
	 */
	public int fixedFirst = 0;
	/** Whether any size added with addSecond is variable */
	private boolean hasVariableSecond = false;
	private boolean hasVariableFirst = false;
	Vector firstValues = new Vector();
	private Vector firstFlags = new Vector();
	Vector secondValues = new Vector();
	private Vector secondFlags = new Vector();

	public final void addFirst(int width, int flag)
	{
		firstValues.addElement(new Integer(width));
		firstFlags.addElement(new Integer(flag));
		totalFirst += width;
		if (flag == 0)
			fixedFirst += width;
		else
			hasVariableFirst = true;
	} // addFirst

	public final void addSecond(int width, int flag)
	{
		secondValues.addElement(new Integer(width));
		secondFlags.addElement(new Integer(flag));
		totalSecond += width;
		if (flag == 0)
			fixedSecond += width;
		else
			hasVariableSecond = true;
	} // addSecond

	/**
	 * Fixed entries keep their size. Variable entries split targetWidth minus the fixed total in
	 * proportion to their size. Example: 10 fixed, 20 and 40 variable, target 100 gives 10, 30,
	 * 60. Variable sizes must sum above 0, or the division throws ArithmeticException.
	 */
	private static Vector distribute(Vector list, Vector flags,
	        int total, int totalFixed, int targetWidth)
	{
		Vector distribution = new Vector();
		int sum = 0;
		int variableTotal = total - totalFixed;
		int remaining = targetWidth - totalFixed;
		for (int i = 0; i < list.size(); i++)
		{
			int current = ((Integer) list.elementAt(i)).intValue();
			int share;
			if (((Integer) flags.elementAt(i)).intValue() == 0)
				share = current; // fixed-size
			else
				share = (current * remaining) / variableTotal;
			// Distribute proportionately
			sum += share;
			distribution.addElement(new Integer(share));
		} // for
		// sum holds the distributed sizes. While they total less than the target, variable
		// entries get one extra pixel each.
		for (int i = 0; i < distribution.size() && sum < targetWidth; i++)
		{
			if (((Integer) flags.elementAt(i)).intValue() != 0)
			{
				int w = ((Integer) distribution.elementAt(i)).intValue();
				// Nudge by one pixel each
				distribution.setElementAt(new Integer(w + 1), i);
				sum++;
			} // fi
		} // for
		return distribution;
	} // distribute

	/**
	 * Distributes the sizes added with addSecond; computeSecond uses those added with addFirst.
	 */
	public final Vector computeFirst(int targetWidth)
	{
		return distribute(secondValues, secondFlags,
				totalSecond, fixedSecond, targetWidth);
	} // computeFirst

	public final Vector computeSecond(int targetHeight)
	{
		return distribute(firstValues, firstFlags,
				totalFirst, fixedFirst, targetHeight);
	} // computeSecond

	public final boolean fitsSize(int width, int height)
	{
		// The fixed parts must fit. An axis with only fixed sizes must match its total exactly.
		if (width < fixedSecond || height < fixedFirst)
			return false;
		if ((hasVariableSecond || width == totalSecond)
		        && (hasVariableFirst || height == totalFirst))
			return true;
		return false;
	} // fitsSize

	public final int getFirst(int i)
	{
		return ((Integer) firstValues.elementAt(i)).intValue();
	} // getFirst

	public final int getSecond(int i)
	{
		return ((Integer) secondValues.elementAt(i)).intValue();
	} // getSecond
} // end of WeightedSplitter
