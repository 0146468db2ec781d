/*
 * Pairs each apply type with its string code; test bills carry SELF's code.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {
    SELF("1"), OTHER("0");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
