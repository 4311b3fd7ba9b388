/*
 * Stand-in for the StandOut floating-window library (wei.mark.standout, a modified fork that was
 * never published): the window flags the project's FloatingWindowService sets in getFlags(int).
 */
package wei.mark.standout.constants;

/**
 * Bit flags a StandOutWindow subclass returns from getFlags(int).
 */
public class StandOutFlags {

    // adds a title bar with the app name (drop-down menu), hide and close buttons and a resize handle
    public static final int FLAG_DECORATION_SYSTEM = 1;

    // dragging the window body moves the window
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;

    // keeps the window inside the screen while it is moved or resized
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;

    // the window can be hidden to a notification that shows it again
    public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 3;

    // shows the transparency touch controller (minus and plus buttons) with the window
    public static final int FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE = 1 << 4;
}
