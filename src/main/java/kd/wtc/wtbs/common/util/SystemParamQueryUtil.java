/*
 * Reads the trip-attachment setting from a JVM system property on every call.
 */
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.model.bill.BillSystemParam;

public class SystemParamQueryUtil {
    public static BillSystemParam getBillSystemParam() {
        return new BillSystemParam(Boolean.getBoolean("wtc.bill.tpattachmentmust"));
    }
}
