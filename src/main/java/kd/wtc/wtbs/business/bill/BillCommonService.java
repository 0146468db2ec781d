/*
 * Shared helpers for bill operations: two switches read from JVM system properties, the app id
 * from an operation's variables, whether a submit needs the work-experience check, and which
 * attendance files are disabled.
 */
package kd.wtc.wtbs.business.bill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BillCommonService {
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case, so an unset property means false.
     */
    public static boolean billCheckForOp() {
        return Boolean.getBoolean("wtc.bill.checkforop");
    }

    public static boolean billAttFileCheckStrict() {
        return Boolean.getBoolean("wtc.bill.attfilecheckstrict");
    }

    public String getAppIdFromOp(OperateOption option) {
        return option.getVariableValue("appid", "");
    }

    public boolean needCheckWorkExp(List<DynamicObject> bills, String operateKey) {
        // True only for the submit key when at least one bill lacks the isnottrip flag; an empty
        // list gives false.
        return "submit".equals(operateKey) && bills.stream().anyMatch(bill -> !bill.getBoolean("isnottrip"));
    }

    public Map<Long, String> getDiscardAttFileBoId(ExtendedDataEntity[] dataEntities) {
        Map<Long, String> discarded = new HashMap<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject attFile = dataEntity.getDataEntity().getDynamicObject("attfile");
            // Only an enable value of exactly "0" marks the file as lapsed; keys are file ids, so
            // several bills on one file give one entry.
            if ("0".equals(attFile.getString("enable"))) {
                discarded.put(attFile.getLong("id"), attFile.getString("number"));
            }
        }
        return discarded;
    }
}
