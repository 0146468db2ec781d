/*
 * Builds the validation messages for trip-bill rows: entity gives a row-number prefix, and each
 * field method names the trip type and the one field it requires.
 */
package kd.wtc.wtam.business.busitrip;

public class BusiTripBillKDStringHelper {
    public static String entity(int rowNumber) {
        return String.format("第%s行：", rowNumber);
    }

    public static String reason(String typeName) {
        return required(typeName, "出差事由");
    }

    public static String tool(String typeName) {
        return required(typeName, "交通工具");
    }

    public static String from(String typeName) {
        return required(typeName, "出发地");
    }

    public static String to(String typeName) {
        return required(typeName, "目的地");
    }

    /**
     * Shared by the four field methods, so the sentence shape lives in one place; a null typeName
     * prints as "null".
     */
    private static String required(String typeName, String field) {
        return String.format("出差类型“%s”要求填写%s。", typeName, field);
    }
}
