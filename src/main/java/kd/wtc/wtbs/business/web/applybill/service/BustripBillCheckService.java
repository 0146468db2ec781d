/*
 * Runs whole-bill time checks over a list of trip bills and gathers every result in one
 * BillResponse. Each entry must end strictly after it starts, or an error is added; when warnings
 * are on and the source is not import, an entry starting before now adds a warning. Row numbers
 * restart at 1 for each bill, while messages from all bills share the one response.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.web.applybill.operatecore.BustripUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class BustripBillCheckService {
    private final List<DynamicObject> bills;
    private final WtcAbstractUnityBillOperator tpOperator;
    private final UnifyBillApplyAttr applyAttr;

    public BustripBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum billEnum, List<DynamicObject> bills,
        WtcAbstractUnityBillOperator tpOperator, UnifyBillApplyAttr applyAttr) {
        this.bills = bills;
        // A null operator falls back to the trip-bill operator, so getTpOperator never returns
        // null.
        this.tpOperator = tpOperator == null ? new BustripUnityBillOperator() : tpOperator;
        this.applyAttr = applyAttr;
    }

    public WtcAbstractUnityBillOperator getTpOperator() {
        return tpOperator;
    }

    public BillResponse checkAll() {
        BillResponse response = new BillResponse();
        // 导入的单据无人查看提示
        boolean warn = applyAttr.isCheckWarning() && applyAttr.getSourceType() != BillSourceTypeEnum.IMPORT;
        // Taken once, so every row of every bill is compared against the same instant.
        Date now = new Date();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entries.size(); index++) {
                Date start = entries.get(index).getDate("startdate");
                Date end = entries.get(index).getDate("enddate");
                // Equal start and end fail too; a second row running 11:00 to 10:00 gives the
                // message for row 2.
                if (end == null || !end.after(start)) {
                    response.getMessage().add(String.format("第%s行：结束时间必须晚于开始时间", index + 1));
                }
                // Independent of the time check above, so a row that failed it can still warn
                // here.
                if (warn && start.before(now)) {
                    response.getWarnMessage().add(String.format("第%s行：出差开始时间早于当前时间", index + 1));
                }
            }
        }
        return response;
    }
}
