package unnamed;

/**
 * Handed to Api.init along with the result handler; the session keeps nothing from it.
 */
public final class SessionContext {
}
