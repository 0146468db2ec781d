/*
 * Carries the settings of one apply-bill run. App id and auth entity are fixed at construction;
 * everything else is set afterwards through setters, so warning checks stay off and the source
 * stays null until a caller sets them.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr {
    private final String appId;
    private final String attFileF7AuthEntity;
    private List<DynamicObject> billDys;
    private boolean checkWarning;
    private BillSourceTypeEnum sourceType;
    private UnifyBillEntityCheckContext billEntityCheckContext;

    public UnifyBillApplyAttr(String appId, String attFileF7AuthEntity) {
        this.appId = appId;
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public boolean isCheckWarning() {
        return checkWarning;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    /**
     * Null unless set; BustripBillCheckService treats null like any source other than import.
     */
    public BillSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public void setBillEntityCheckContext(UnifyBillEntityCheckContext billEntityCheckContext) {
        this.billEntityCheckContext = billEntityCheckContext;
    }
}
