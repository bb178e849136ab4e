package cn.com.galnevan.rcgl;

/**
 * What the calendar screens allow and what they last saw.
 */
public class AppSettings {
    /** Shows the add button that opens the new-event screen. */
    public static boolean enableAddEvent = true;
    /** Whether the last refresh of events needing a reply found any. */
    public static boolean hasEvents;
}
