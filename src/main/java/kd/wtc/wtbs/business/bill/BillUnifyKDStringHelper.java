/*
 * Formats the message that a lapsed attendance file blocks saving the named bill.
 */
package kd.wtc.wtbs.business.bill;

public class BillUnifyKDStringHelper {
    public static String notEffAttFile(String billName, String attFileNumber) {
        return String.format("考勤档案%s已失效，不能保存%s。", attFileNumber, billName);
    }
}
