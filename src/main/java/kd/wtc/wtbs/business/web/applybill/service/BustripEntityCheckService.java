/*
 * Checks one trip-bill entry: checkBaseSet reports a missing trip type as an error, and
 * getMustInput asks the operator which must-input flags that entry's trip type turns on.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class BustripEntityCheckService {
    private final DynamicObject entry;
    private final WtcAbstractUnityBillOperator operator;

    public BustripEntityCheckService(Long attFileBoId, UnifyBillEnum billEnum, ApplyBillCheckEnum checkEnum,
        DynamicObject entry, UnifyBillApplyAttr applyAttr, WtcAbstractUnityBillOperator operator) {
        this.entry = entry;
        // No fallback is made here, so the caller must supply an operator.
        this.operator = operator;
    }

    public BillResponse checkBaseSet() {
        BillResponse response = new BillResponse();
        if (entry.getDynamicObject("busitriptype") == null) {
            response.getMessage().add("出差类型不能为空。");
        }
        return response;
    }

    public List<String> getMustInput() {
        // Passes the trip type as stored, null when none is set.
        return operator.getMustInput(entry.getDynamicObject("busitriptype"));
    }
}
