/*
 * Immutable record of one entry under check: its bill, the entry, an index and an entry key, all
 * fixed by the constructor.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillEntityCheckContext {
    private final DynamicObject bill;
    private final DynamicObject entry;
    private final int index;
    private final String entryKey;

    public UnifyBillEntityCheckContext(DynamicObject bill, DynamicObject entry, int index, String entryKey) {
        this.bill = bill;
        this.entry = entry;
        this.index = index;
        this.entryKey = entryKey;
    }
}
