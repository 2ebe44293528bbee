/*
 * A thread-safe idle timer. -1 means stopped. onInput starts the count at 0 when the keys are idle
 * and stops it on any input, and addTime adds only positive amounts while it runs. Also holds a
 * static string helper.
 */
package unnamed;

public final class Stopwatch {
	private long elapsed;

	public Stopwatch(byte unused) {
		reset();
	}

	public final synchronized boolean isRunning() {
		if (elapsed > -1L) {
			return true;
		}
		return false;
	}

	public final synchronized long getElapsed() {
		return elapsed;
	}

	public final synchronized void reset() {
		elapsed = -1L;
	}

	public final synchronized void onInput(KeyState keys) {
		if (!keys.isIdle() && elapsed > -1L) {
			reset();
			return;
		}
		if (keys.isIdle() && elapsed == -1L) {
			elapsed = 0L;
		}
	}

	public final synchronized void addTime(long ms) {
		if (elapsed > -1L && ms > 0L) {
			elapsed += ms;
		}
	}

	public Stopwatch() {
	}

	// replaces only the first occurrence of target
	public static String replace(String text, String target, String replacement) {
		if (target.length() > 0) {
			// An empty target, or one longer than the text, returns the text unchanged.
			if (target.length() <= text.length()) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < text.length();) {
					if (text.startsWith(target, i)) {
						buffer.append(replacement);
						// Appends the rest of the text after the match: replace("a-b-c", "-", "+")
						// gives "a+b-c".
						buffer.append(text.substring(i + target.length() - 1 + 1));
						break;
					}
					buffer.append(text.charAt(i));
					++i;
				}
				return buffer.toString();
			}
		}
		return text;
	}
}
