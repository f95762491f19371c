package in.ralnolin.lovecycles;

/**
 * Marks the screens that work on the cycle data held by CycleManager.
 */
public interface Utilities
{
}
