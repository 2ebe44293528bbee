/*
 * A predicate that accepts or rejects an x, y point.
 */
package unnamed;

public interface PointFilter
{
	public boolean accepts(int x, int y);
}
