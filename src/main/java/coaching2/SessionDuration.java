/*
 * Offers the fixed session lengths, each with its minute count and a translated label. findBy maps
 * a minute count back to its constant.
 */
package coaching2;

import core.pelviria.utils.AppUtils;

public enum SessionDuration {

    /**
     * The translated pattern is expected to keep one %d placeholder; format fills it with the
     * minute count, for example 15 gives "15 minutes".
     */
    SESSION_MINUTES_15(15, String.format(AppUtils.translate("%d minutes"), 15)),
    SESSION_MINUTES_30(30, String.format(AppUtils.translate("%d minutes"), 30)),
    SESSION_MINUTES_45(45, String.format(AppUtils.translate("%d minutes"), 45)),
    SESSION_MINUTES_60(60, String.format(AppUtils.translate("%d minutes"), 60)),
    SESSION_MINUTES_90(90, String.format(AppUtils.translate("%d minutes"), 90)),
    SESSION_MINUTES_120(120, String.format(AppUtils.translate("%d minutes"), 120));


    private int minutes;
    private String text;

    SessionDuration(int minutes, String text) {
        this.minutes = minutes;
        this.text = text;
    }

    // Unknown durations fall back to 60 minutes
    public static SessionDuration findBy(int minutes) {
        // Only exact matches count; for example 50 is not rounded to 45 but falls back to
        // SESSION_MINUTES_60.
        for (SessionDuration sessionDuration : SessionDuration.values()) {
            if (sessionDuration.minutes == minutes) {
                return sessionDuration;
            }
        }
        return SESSION_MINUTES_60;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getText() {
        return text;
    }
}
