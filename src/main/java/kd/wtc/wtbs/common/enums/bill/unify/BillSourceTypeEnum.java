/*
 * Bill sources; IMPORT turns off the start-in-past warnings in checkAll.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    IMPORT
}
