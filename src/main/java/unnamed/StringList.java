/*
 * Wraps a Vector of strings with typed access and an in-place bubble sort that repeats passes
 * until none swaps, ordering by String.compareTo so uppercase sorts before lowercase.
 */
package unnamed;

import java.util.Vector;

public final class StringList
{
	public Vector items = new Vector();
	
	public final void add(String s)
	{
		items.addElement(s);
	}
	
	public final String get(int i)
	{
		return (String) items.elementAt(i);
	}
	
	public final void sort()
	{
		boolean done = false;
		
		while (!done)
		{
			done = true;
			
			for (int i = 0; i < items.size() - 1; i++)
			{
				final String a = (String) items.elementAt(i);
				final String b = (String) items.elementAt(i + 1);
			
				if (a.compareTo(b) > 0)
				{
					items.setElementAt(b, i);
					items.setElementAt(a, i + 1);
					done = false;
				}
			}
		}
	}
}
