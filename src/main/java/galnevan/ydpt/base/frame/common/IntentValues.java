package galnevan.ydpt.base.frame.common;

/**
 * Intent extra names common to the platform's programs; each program adds its own.
 */
public class IntentValues {
}
