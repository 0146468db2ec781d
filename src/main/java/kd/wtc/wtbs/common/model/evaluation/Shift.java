/*
 * A shift's daily start and end times with no date; the period service joins them with a roster
 * day to get a window.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.time.LocalTime;

public class Shift {
    private final LocalTime startTime;
    private final LocalTime endTime;

    public Shift(LocalTime startTime, LocalTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }
}
