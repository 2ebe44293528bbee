/*
 * Looks up sin and cos for an integer angle from one 256-entry table. Each angle is masked with
 * 1023, so the input wraps every 1024 steps and negative inputs fold back into range; for example,
 * -1 becomes 1023. The range is split into four quadrants of 256 steps, and each quadrant reads
 * the table forwards or backwards, with or without a sign change. For example, sin(300) reads
 * index 211 and negates it, sin(1000) reads index 23, and cos(600) reads index 167 and negates it.
 * Because only this one table is ever read, sin and cos depend entirely on how each quadrant maps
 * onto its indices.
 */
package unnamed;

public final class SineTable {
    private static final int[] SINE_TABLE = new int[]{65536, 65534, 65531, 65524, 65516, 65505, 65491, 65475, 65457, 65436, 65412, 65386, 65358, 65327, 65294, 65258, 65220, 65179, 65136, 65091, 65043, 64992, 64939, 64884, 64826, 64766, 64703, 64638, 64571, 64501, 64428, 64353, 64276, 64197, 64115, 64030, 63943, 63854, 63762, 63668, 63571, 63473, 63371, 63268, 63162, 63053, 62942, 62829, 62714, 62596, 62475, 62353, 62228, 62100, 61971, 61839, 61705, 61568, 61429, 61288, 61144, 60998, 60850, 60700, 60547, 60392, 60235, 60075, 59913, 59749, 59583, 59414, 59243, 59070, 58895, 58718, 58538, 58356, 58172, 57986, 57797, 57606, 57414, 57219, 57022, 56822, 56621, 56417, 56212, 56004, 55794, 55582, 55368, 55152, 54933, 54713, 54491, 54266, 54040, 53811, 53581, 53348, 53114, 52877, 52639, 52398, 52155, 51911, 51665, 51416, 51166, 50914, 50660, 50403, 50146, 49886, 49624, 49360, 49095, 48828, 48558, 48288, 48015, 47740, 47464, 47186, 46906, 46624, 46340, 46055, 45768, 45480, 45189, 44897, 44603, 44308, 44011, 43712, 43412, 43110, 42806, 42501, 42194, 41885, 41575, 41263, 40950, 40636, 40319, 40002, 39682, 39362, 39039, 38716, 38390, 38064, 37736, 37406, 37075, 36743, 36409, 36074, 35738, 35400, 35061, 34721, 34379, 34036, 33692, 33346, 32999, 32651, 32302, 31952, 31600, 31247, 30893, 30538, 30181, 29824, 29465, 29105, 28745, 28383, 28020, 27656, 27291, 26925, 26557, 26189, 25820, 25450, 25079, 24707, 24334, 23960, 23586, 23210, 22833, 22456, 22078, 21699, 21319, 20938, 20557, 20175, 19792, 19408, 19024, 18638, 18253, 17866, 17479, 17091, 16702, 16313, 15923, 15533, 15142, 14751, 14359, 13966, 13573, 13179, 12785, 12390, 11995, 11600, 11204, 10807, 10410, 10013, 9616, 9218, 8819, 8421, 8022, 7623, 7223, 6823, 6423, 6023, 5622, 5222, 4821, 4420, 4018, 3617, 3215, 2814, 2412, 2010, 1608, 1206, 804, 402};

    public static final int sin(int degree) {
        degree &= 1023;
        if (degree < 256) {
            return SINE_TABLE[degree];
        } else if (degree < 512) {
            return -SINE_TABLE[511 - degree];
        } else {
            return degree < 768 ? -SINE_TABLE[degree - 512] : SINE_TABLE[1023 - degree];
        }
    }

    public static final int cos(int degree) {
        degree &= 1023;
        if (degree < 256) {
            return SINE_TABLE[255 - degree];
        } else if (degree < 512) {
            return SINE_TABLE[degree - 256];
        } else {
            return degree < 768 ? -SINE_TABLE[767 - degree] : -SINE_TABLE[degree - 768];
        }
    }
}
