package unnamed;

/** A container for the state associated with a touch operation. */
public final class TouchState
{
  /** Touch handling state */
  public int state;
  /** An initial point in a touch press or drag motion */
  public int initialValue;
  /** A counter reset with the state. */
  public int count;
  /** A temporary point during a touch motion. */
  public int startValue;
  /** Amount accumulated during a touch motion. */
  public int tally;
  /** A limit reset to the initial value. */
  public int limit;
  /** Step size. */
  public int step;
  /** The sensitivity to touch motion. */
  public int sensitivity = 64;
  /** The centre point of the touch area */
  int centerX;
  /** The centre point of the touch area */
  int centerY;
  /** The left bound of a touch area. */
  public int minX;
  /** The upper bound of a touch area. */
  public int minY;
  /** The right bound of a touch area. */
  public int maxX;
  /** The lower bound of a touch area. */
  public int maxY;
  /*
   * The time at which the associated event occurred, 0 if none.
   * */
  public long timestamp;

  public TouchState()
  {
    step = 4;

    // Half the screen size, e.g. 120 on a 240-pixel-wide screen.
    centerX = LayoutItem.screenWidth >> 1;
    centerY = LayoutItem.screenHeight >> 1;

    // Bounds start at the int extremes, so no area limit applies until they are set.
    minX = Integer.MIN_VALUE;
    minY = Integer.MIN_VALUE;
    maxX = Integer.MAX_VALUE;
    maxY = Integer.MAX_VALUE;
    timestamp = 0;
  }

  /** Resets the state */
  public final void reset(int value)
  {
    // Only the motion fields restart. Step, sensitivity, centre, bounds and timestamp keep their
    // values.
    this.state = 0;
    this.count = 0;
    this.tally = 0;
    this.initialValue = value;
    this.startValue = value;
    this.limit = value;
  }
}
