/*
 * Names the apply-bill check kinds passed into the trip check services.
 */
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    BUSTRIP, BUSTRIPFORM
}
