/*
 * Base type for operators that tell which inputs a given bill type makes compulsory.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class WtcAbstractUnityBillOperator {
    public abstract List<String> getMustInput(DynamicObject billType);
}
