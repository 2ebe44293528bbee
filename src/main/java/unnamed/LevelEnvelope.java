package unnamed;

public abstract class LevelEnvelope extends UpdatableEntity {

	private int[] gains, periods, offsets;

	public LevelEnvelope() {
		this(255, 3000, 0, 0);
	}

	private LevelEnvelope(int maxGain, int envelopeLength, int numPeriods, int maxTempo) {
		super();

		values = new int[1];
		bounds = new int[1];

		gains = new int[]{maxGain};
		periods = new int[]{envelopeLength};
		offsets = new int[]{0};

		lastTime = GameLoop.getInstance().getLastTime();
	}

	public final void seek(long time) {
		for (int i = 0; i < values.length; i++) {
			if (periods[i] != 0) {
				// bounds keeps the value from before this seek.
				bounds[i] = values[i];

				// phase advances by 1024 units per period
				int factor = ((int)(time - lastTime) & 1048575) << 1 << 9;
				int phase = offsets[i] + factor / periods[i];

				// Adding 65536 before shifting by 17 rounds to nearest.
				values[i] = (int)(((long)gains[i] * SineTable.cos(phase) << 1) + 65536L >> 17);
			}
		}
	}

	public final void advance(long time) {
		lastTime = time;
	}
}
