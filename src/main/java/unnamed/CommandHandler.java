package unnamed;

/**
 * Told when the game engine starts (1) or stops (0).
 */
public interface CommandHandler {
    void onCommand(int command);
}
