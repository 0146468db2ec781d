/*
 * Finds time clashes between one trip bill and other trip or leave bills of the same attendance
 * file, counted only inside rostered shifts. checkTpBillRepeat runs first and loads stored trip
 * bills, leave bills and roster days for the batch's files into maps grouped by file id.
 * checkAllOfRepeat then clips each entry of one bill to each shift window and returns a message
 * naming the first other bill whose span overlaps that clipped part, or null. In import mode the
 * unsaved bills of the batch count as other bills too.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import static java.util.Collections.emptyList;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BustripBillPeriodService {
    /**
     * When true, checkAllOfRepeat also compares against the other bills of the same batch, not
     * only stored ones.
     */
    private final boolean isImport;

    public BustripBillPeriodService(boolean isImport) {
        this.isImport = isImport;
    }

    /** Fills the stored trip and leave bills by attendance file, and returns its roster days. */
    public Map<Long, List<Tuple<DutyShift, Shift>>> checkTpBillRepeat(ExtendedDataEntity[] dataEntities,
        Map<Long, List<VaBillVo>> vaMap, Map<Long, List<DynamicObject>> tpMap) {
        // The set removes duplicates, so bills sharing a file query it once.
        Set<Long> attFileBoIds = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity()
            .getLong("attfile.id")).collect(Collectors.toSet());
        // tpMap and vaMap are filled in place; lists already present are appended to, so fill each
        // pair of maps once before checkAllOfRepeat reads them.
        load("wtam_busitripbill", attFileBoIds, tpMap, tpBill -> tpBill);
        load("wtabm_vaapply", attFileBoIds, vaMap, vaBill -> new VaBillVo(vaBill.getString("billno"),
            vaBill.getDate("startdate"), vaBill.getDate("enddate")));
        Map<Long, List<Tuple<DutyShift, Shift>>> shiftInfo = new HashMap<>(16);
        // Each roster record becomes a (day, shift) pair; the date is read in the system zone and
        // the shift times must parse as ISO local times such as 09:00, or LocalTime.parse throws.
        load("wts_roster", attFileBoIds, shiftInfo, roster -> new Tuple<>(
            new DutyShift(roster.getDate("rosterdate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate()),
            new Shift(LocalTime.parse(roster.getString("shift.starttime")),
                LocalTime.parse(roster.getString("shift.endtime")))));
        // Keyed by attendance file id, like the two maps filled above.
        return shiftInfo;
    }

    /** The message for the first other bill that meets a row of this bill inside one shift, else null. */
    public String checkAllOfRepeat(DynamicObject billDy, List<Tuple<DutyShift, Shift>> tuples, long attFileBoId,
        Map<Long, List<VaBillVo>> vaMap, Map<Long, List<DynamicObject>> tpMap,
        Map<Long, List<DynamicObject>> attFileToBustripMap) {
        // 已保存的本单不算重叠；导入的单据尚未保存，须与同批的其他单据比较
        List<DynamicObject> others = tpMap.getOrDefault(attFileBoId, emptyList()).stream()
            .filter(tpBill -> !HRStringUtils.equals(tpBill.getString("billno"), billDy.getString("billno")))
            .collect(Collectors.toList());
        // Batch bills are dropped by reference, so only this very object is skipped.
        if (isImport) {
            attFileToBustripMap.getOrDefault(attFileBoId, emptyList()).stream()
                .filter(tpBill -> tpBill != billDy).forEach(others::add);
        }
        // Search order is entry, then roster day, then trip bills, then leave bills; the first hit
        // is returned and later clashes go unreported.
        for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
            for (Tuple<DutyShift, Shift> tuple : tuples) {
                LocalDate day = tuple.getItem1().getRosterDate();
                // 行程在当天班次内的部分
                Date start = Collections.max(Arrays.asList(entry.getDate("startdate"),
                    at(day, tuple.getItem2().getStartTime())));
                // Clipping example against a 09:00–18:00 shift: 16:30–17:30 stays 16:30–17:30,
                // while 19:00–20:00 becomes 19:00 to 18:00 and is skipped below.
                Date end = Collections.min(Arrays.asList(entry.getDate("enddate"),
                    at(day, tuple.getItem2().getEndTime())));
                // An empty or inverted window means the entry does not touch this shift, such as
                // an entry on a day other than the roster day.
                if (!start.before(end)) {
                    continue;
                }
                // Other trip bills are compared entry by entry against the clipped span, not the
                // whole entry.
                for (DynamicObject other : others) {
                    for (DynamicObject otherEntry : other.getDynamicObjectCollection("entryentity")) {
                        if (meets(otherEntry.getDate("startdate"), otherEntry.getDate("enddate"), start, end)) {
                            return repeatMessage(BillTypeEnum.EVECTIONBILL, other.getString("billno"));
                        }
                    }
                }
                // Leave bills of the same file are checked only after no trip bill matched in this
                // shift.
                for (VaBillVo vaBill : vaMap.getOrDefault(attFileBoId, emptyList())) {
                    if (meets(vaBill.getStartDate(), vaBill.getEndDate(), start, end)) {
                        return repeatMessage(BillTypeEnum.VACATIONBILL, vaBill.getBillNo());
                    }
                }
            }
        }
        // A file with no roster days has no shift windows and so always gets null.
        return null;
    }

    /**
     * Fetches every record of entityName whose attendance file is in the set, converts it, and
     * appends it under that file's id.
     */
    private static <T> void load(String entityName, Set<Long> attFileBoIds, Map<Long, List<T>> byAttFile,
        Function<DynamicObject, T> convert) {
        for (DynamicObject record : HRBaseServiceHelper.create(entityName).loadByValues("attfile.id", attFileBoIds)) {
            byAttFile.computeIfAbsent(record.getLong("attfile.id"), key -> new ArrayList<>()).add(convert.apply(record));
        }
    }

    private static Date at(LocalDate day, LocalTime time) {
        // Uses the system default zone, the same one the roster dates were read in, so a day and
        // time map to the intended instant.
        return Date.from(day.atTime(time).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static boolean meets(Date start, Date end, Date spanStart, Date spanEnd) {
        // Half-open overlap: spans that only touch, one ending at 12:00 and one starting at 12:00,
        // do not meet; 09:00–12:00 does meet 10:00–11:00.
        return start.before(spanEnd) && spanStart.before(end);
    }

    private static String repeatMessage(BillTypeEnum billType, String billNo) {
        // Names the clashing bill by its kind's display name followed by its bill number, as in
        // the trip bill B700.
        return String.format("与%s%s的时间重叠", billType.getBillName(), billNo);
    }
}
