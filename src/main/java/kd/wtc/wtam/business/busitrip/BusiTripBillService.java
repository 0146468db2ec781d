/*
 * Checks that a trip bill carries an attachment when one is demanded, and returns the message list
 * for that check.
 */
package kd.wtc.wtam.business.busitrip;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.model.bill.BillSystemParam;

public class BusiTripBillService {
    private static final BusiTripBillService INSTANCE = new BusiTripBillService();

    public static BusiTripBillService getInstance() {
        return INSTANCE;
    }

    public List<String> attachmeCheck(boolean must, List<Map<String, Object>> attachments,
        BillSystemParam billSystemParam) {
        // The caller's must flag or the system-wide setting can demand one; a null list counts as
        // empty.
        if ((must || billSystemParam.isTpAttachmentMust()) && (attachments == null || attachments.isEmpty())) {
            return Collections.singletonList("出差单必须上传附件，请上传附件。");
        }
        return Collections.emptyList();
    }
}
