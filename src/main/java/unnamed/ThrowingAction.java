/*
 * Single action whose execute may end by throwing RequestCancelledException.
 */
package unnamed;

public interface ThrowingAction {
	
	public void execute() throws RequestCancelledException;
}
