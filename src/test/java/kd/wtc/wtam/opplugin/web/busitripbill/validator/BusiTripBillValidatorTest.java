/*
 * Drives BusiTripBillValidator through init and validate with in-memory bills and checks the error
 * and warning list of each bill. Three JVM system properties act as switches and are cleared after
 * each test. An option flag marks a list operation or an import, and helper methods build bills
 * whose default rows fill every must-input field, so each test breaks only the part it targets.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class BusiTripBillValidatorTest {
    private static final String CHECK_FOR_OP = "wtc.bill.checkforop";
    private static final String STRICT = "wtc.bill.attfilecheckstrict";
    private static final String ATTACHMENT_MUST = "wtc.bill.tpattachmentmust";
    private static final List<String> NONE = emptyList();
    /**
     * Ten days ahead, so trips lie in the future and raise no past-start warning.
     */
    private static final LocalDate DAY = LocalDate.now().plusDays(10);
    /**
     * A day in the past, for the warning case.
     */
    private static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);

    /**
     * System properties are JVM-wide, so a switch left on would change the outcome of later tests.
     */
    @AfterEach
    void clearSettings() {
        Stream.of(CHECK_FOR_OP, STRICT, ATTACHMENT_MUST).forEach(System::clearProperty);
    }

    @Test
    void cleanStoredBillFromListWithEverySettingGetsNoMessage() {
        // All switches on, a stored copy sharing billno B101 and an uploaded attachment; no error
        // or warning is expected, so the stored copy must not count as a clash with itself.
        Stream.of(CHECK_FOR_OP, STRICT, ATTACHMENT_MUST).forEach(name -> System.setProperty(name, "true"));
        DynamicObject bill = bill(101, roster(attFile(1)),
            row(type("isreasonrequired", "isvehicle", "isplace", "isneedenclosure"), DAY, "10:00", "11:00"));
        HRBaseServiceHelper.create("wtam_busitripbill").saveOne(bill);
        upload("wtam_busitripselfbill", 101);
        BusiTripBillValidator validator = run("save", "list_op", bill);
        assertEquals(asList(NONE, NONE), asList(errors(validator).get(0), warnings(validator).get(0)));
    }

    @Test
    void lapsedAttendanceFileGetsOnlyItsError() {
        System.setProperty(CHECK_FOR_OP, "true");
        // Bill 201 has a lapsed file and also a bad row, yet its expected errors hold only the
        // lapsed-file message built from file number F2 and the trip bill name; bill 202 stays
        // clean.
        DynamicObject failing = row(type("isreasonrequired"), DAY, "11:00", "10:00").set("tripresontex", null);
        assertEquals(asList(singletonList("考勤档案F2已失效，不能保存出差单。"), NONE), errors(run("save", "list_op",
            bill(201, attFile(2).set("enable", "0"), failing), bill(202, attFile(3), row(type(), DAY, "10:00", "11:00")))));
    }

    @Test
    void rowChecksReportEachMissingFieldOfItsRow() {
        System.setProperty(STRICT, "true");
        DynamicObject type = type("isreasonrequired", "isvehicle", "isplace", "isneedenclosure");
        // Row 1 blanks all four must-input fields, the reason as an empty string and the rest as
        // null; row 2 is complete.
        DynamicObject bill = bill(301, attFile(4), row(type, DAY, "10:00", "11:00").set("tripresontex", "")
            .set("traveltool", null).set("from", null).set("to", null), row(type, DAY, "12:00", "13:00"));
        List<List<String>> expected = singletonList(Stream.of("出差事由", "交通工具", "出发地", "目的地")
            .map(field -> "第1行：出差类型“市内出差”要求填写" + field + "。").collect(Collectors.toList()));
        // Only the four field messages are expected, in reason, tool, from, to order, with no
        // attachment message although the type needs one and nothing is uploaded.
        assertEquals(expected, errors(run("save", "list_op", bill)));

        // Without the list flag or the operation switch the row checks do not run.
        assertEquals(singletonList(NONE), errors(run("save", null, bill)));
        System.setProperty(CHECK_FOR_OP, "true");
        // The operation switch alone brings them back.
        assertEquals(expected, errors(run("save", null, bill)));
        bill.getDynamicObjectCollection("entryentity").forEach(row -> row.set("isdisuse", true));
        // Once every row is disused the bill gets no error, even on a list save.
        assertEquals(singletonList(NONE), errors(run("save", "list_op", bill)));
    }

    @Test
    void attachmentsAreCheckedOnListSaves() {
        System.setProperty(STRICT, "true");
        DynamicObject withOne = bill(401, attFile(5), row(type("isneedenclosure"), DAY, "10:00", "11:00"));
        DynamicObject without = bill(402, attFile(5), row(type("isneedenclosure"), DAY, "12:00", "13:00"));
        upload("wtam_busitripselfbill", 401);
        List<String> needsOne = singletonList("出差单必须上传附件，请上传附件。");
        // Both bills need an attachment; only 401 has one, under the self-bill form id.
        assertEquals(asList(NONE, needsOne), errors(run("save", "list_op", withOne, without)));

        upload("wtam_busiselfbillchange", 402);
        // As a change bill, 402 is expected to pass with an attachment under the change form id.
        assertEquals(singletonList(NONE), errors(run("save", "list_op", without.set("ischange", true))));
        DynamicObject plain = bill(403, attFile(6), row(type(), DAY, "12:00", "13:00"));
        assertEquals(singletonList(NONE), errors(run("save", "list_op", plain)));
        System.setProperty(ATTACHMENT_MUST, "true");
        // The system-wide setting makes even a type without the attachment flag need one.
        assertEquals(singletonList(needsOne), errors(run("save", "list_op", plain)));
        System.clearProperty(STRICT);
        // Clearing the strict switch drops the attachment message although the system-wide setting
        // stays on.
        assertEquals(singletonList(NONE), errors(run("save", "list_op", plain)));
    }

    @Test
    void wholeBillCheckGivesTheFirstErrorOfAFailedBill() {
        // Bill 501's second row ends before it starts, so the expected error names row 2; row
        // numbers count within each bill, and bill 502 stays clean.
        assertEquals(asList(singletonList("第2行：结束时间必须晚于开始时间"), NONE), errors(run("save", null,
            bill(501, attFile(7), row(type(), DAY, "08:00", "09:00"), row(type(), DAY, "11:00", "10:00")),
            bill(502, attFile(7), row(type(), DAY, "12:00", "13:00")))));
    }

    @Test
    void submitWarnsOfPastTripsOfBillsThatDidNotFail() {
        DynamicObject started = bill(601, attFile(8), row(type(), YESTERDAY, "10:00", "11:00"));
        DynamicObject failed = bill(602, attFile(8), row(type(), YESTERDAY, "10:00", "09:00"));
        // Only bill 601 warns; bill 602 also starts yesterday but failed its time check, so it is
        // expected to get no warning.
        assertEquals(asList(singletonList("第1行：出差开始时间早于当前时间"), NONE),
            warnings(run("submit", null, started, failed)));

        // Neither a save nor an imported submit is expected to warn.
        assertEquals(singletonList(NONE), warnings(run("save", null, started)));
        assertEquals(singletonList(NONE), warnings(run("submit", "importtag_of_datasource", started)));
    }

    @Test
    void repeatsWithOtherBillsCountInsideRosteredShifts() {
        DynamicObject attFile = roster(attFile(9));
        // Attendance file 9 has a 09:00–18:00 shift on DAY, a stored trip B700 from 09:00 to 12:00
        // and leave VA-1 from 17:00 on DAY to 20:00 the next day.
        HRBaseServiceHelper.create("wtam_busitripbill").saveOne(bill(700, attFile, row(type(), DAY, "09:00", "12:00")));
        HRBaseServiceHelper.create("wtabm_vaapply").saveOne(new DynamicObject().set("billno", "VA-1")
            .set("attfile", attFile).set("startdate", at(DAY, "17:00")).set("enddate", at(DAY.plusDays(1), "20:00")));
        // 701 at 10–11 meets B700; 702 at 16:30–17:30 misses B700 but meets VA-1 from 17:00; 703
        // at 19–20 lies after the shift and 704 falls on a day with no roster, so both are clean
        // although they overlap VA-1.
        assertEquals(asList(singletonList("与出差单B700的时间重叠"), singletonList("与休假单VA-1的时间重叠"), NONE, NONE),
            errors(run("save", null, bill(701, attFile, row(type(), DAY, "10:00", "11:00")),
                bill(702, attFile, row(type(), DAY, "16:30", "17:30")),
                bill(703, attFile, row(type(), DAY, "19:00", "20:00")),
                bill(704, attFile, row(type(), DAY.plusDays(1), "10:00", "11:00")))));

        DynamicObject otherFile = roster(attFile(10));
        DynamicObject first = bill(801, otherFile, row(type(), DAY, "10:00", "12:00"));
        DynamicObject second = bill(802, otherFile, row(type(), DAY, "11:00", "13:00"));
        // Imported, the unsaved bills at 10–12 and 11–13 clash, each naming the other; in a normal
        // save neither is stored, so nothing clashes.
        assertEquals(asList(singletonList("与出差单B802的时间重叠"), singletonList("与出差单B801的时间重叠")),
            errors(run("save", "importtag_of_datasource", first, second)));
        assertEquals(asList(NONE, NONE), errors(run("save", null, first, second)));
    }

    private static BusiTripBillValidator run(String operateKey, String flag, DynamicObject... bills) {
        OperateOption option = new OperateOption();
        if (flag != null) {
            // The list flag takes the value "1", any other flag "true".
            option.setVariableValue(flag, "list_op".equals(flag) ? "1" : "true");
        }
        BusiTripBillValidator validator = new BusiTripBillValidator();
        validator.init(Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new), option,
            operateKey);
        validator.validate();
        return validator;
    }

    private static List<List<String>> errors(BusiTripBillValidator validator) {
        // One list per bill, in the order the bills were passed in.
        return Arrays.stream(validator.getDataEntities()).map(validator::getErrors).collect(Collectors.toList());
    }

    private static List<List<String>> warnings(BusiTripBillValidator validator) {
        return Arrays.stream(validator.getDataEntities()).map(validator::getWarnings).collect(Collectors.toList());
    }

    private static DynamicObject attFile(long id) {
        // Enabled by default; setting enable to "0" makes the file lapsed.
        return new DynamicObject().set("id", id).set("number", "F" + id).set("enable", "1");
    }

    private static DynamicObject roster(DynamicObject attFile) {
        // Adds one roster day on DAY with a 09:00–18:00 shift, given as strings the period service
        // parses as local times, and returns the file for chaining.
        HRBaseServiceHelper.create("wts_roster").saveOne(new DynamicObject().set("attfile", attFile).set("rosterdate",
            at(DAY, "00:00")).set("shift", new DynamicObject().set("starttime", "09:00").set("endtime", "18:00")));
        return attFile;
    }

    private static void upload(String formId, long billId) {
        // Stores one attachment named a.pdf for the bill id under the given form id and panel.
        AttachmentServiceHelper.upload(formId, billId, "attachmentpanel",
            singletonList(Collections.<String, Object>singletonMap("name", "a.pdf")));
    }

    private static DynamicObject type(String... flags) {
        DynamicObject type = new DynamicObject().set("id", 1L).set("name", "市内出差");
        // Flags not passed are never set and so read as false.
        Arrays.stream(flags).forEach(flag -> type.set(flag, true));
        return type;
    }

    private static DynamicObject row(DynamicObject type, LocalDate day, String start, String end) {
        // Every must-input field is filled by default so a test can clear just the ones it checks.
        return new DynamicObject().set("busitriptype", type).set("startdate", at(day, start))
            .set("enddate", at(day, end)).set("tripresontex", "拜访").set("traveltool", new DynamicObject())
            .set("from", new DynamicObject()).set("to", new DynamicObject());
    }

    private static DynamicObject bill(long id, DynamicObject attFile, DynamicObject... rows) {
        // Bill numbers are B plus the id, the form the clash messages use; the apply type is
        // SELF's code.
        DynamicObject bill = new DynamicObject().set("id", id).set("billno", "B" + id).set("applytyperadio", "1")
            .set("attfile", attFile);
        bill.getDynamicObjectCollection("entryentity").addAll(asList(rows));
        return bill;
    }

    private static Date at(LocalDate day, String time) {
        // Same zone conversion as the period service, so these times line up with the shift
        // windows.
        return Date.from(day.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant());
    }
}
