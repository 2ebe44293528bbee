/*
 * Produces a time-varying level: onDelay turns the time since startTime into a cosine phase for
 * each slot, scaled by that slot's gain, and onTick restarts that timer.
 */
package unnamed;

public abstract class LevelEnvelope extends Job {

	private int[] gains, periods, offsets;

	public LevelEnvelope() {
		this(255, 3000, 0, 0);
	}

	private LevelEnvelope(int maxGain, int envelopeLength, int numPeriods, int maxTempo) {
		super();

		super.offsets = new int[1];
		counts = new int[1];

		gains = new int[]{maxGain};
		periods = new int[]{envelopeLength};
		offsets = new int[]{0};

		startTime = GameEngine.getInstance().getStartTime();
	}

	public final void onDelay(long time) {
		for (int i = 0; i < super.offsets.length; i++) {
			if (periods[i] != 0) {
				// counts keeps the value from before this step.
				counts[i] = super.offsets[i];

				// phase advances by 1024 units per period
				int factor = ((int)(time - startTime) & 1048575) << 1 << 9;
				// Masking to 20 bits keeps the shifted value inside int range; 1500 elapsed with
				// period 3000 gives factor 1536000 and phase 512.
				int phase = offsets[i] + factor / periods[i];

				// Adding 65536 before the 17-bit shift rounds to nearest.
				super.offsets[i] = (int)(((long)gains[i] * SineTable.cos(phase) << 1) + 65536L >> 17);
			}
		}
	}

	public final void onTick(long time) {
		startTime = time;
	}
}
