package kd.wtc.wtam.business.busitripmobile;

import kd.bos.dataentity.entity.DynamicObject;

public class BusiTripBillUtil {
    /** True when a change bill has cancelled every row of the bill. */
    public static boolean checkBillAllDisuse(DynamicObject bill) {
        return bill.getDynamicObjectCollection("entryentity").stream().allMatch(row -> row.getBoolean("isdisuse"));
    }
}
