/*
 * Collects error and warning messages for one check; callers add to the exposed lists directly,
 * and success means only that no error was added, whatever the warnings.
 */
package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.List;

public class BillResponse {
    private final List<String> message = new ArrayList<>();
    private final List<String> warnMessage = new ArrayList<>();

    public List<String> getMessage() {
        return message;
    }

    public List<String> getWarnMessage() {
        return warnMessage;
    }

    public boolean isSuccess() {
        return message.isEmpty();
    }

    public boolean isWarningSuccess() {
        return warnMessage.isEmpty();
    }
}
