/*
 * One roster day as a local date, paired with a Shift in the period service.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.time.LocalDate;

public class DutyShift {
    private final LocalDate rosterDate;

    public DutyShift(LocalDate rosterDate) {
        this.rosterDate = rosterDate;
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }
}
