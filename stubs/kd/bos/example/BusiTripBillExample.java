/*
 * The example: plays the host for a submit from the list with every setting on, and prints what
 * each of three bills got.
 */
package kd.bos.example;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtam.opplugin.web.busitripbill.validator.BusiTripBillValidator;

/**
 * Sets the three wtc.bill switches as system properties, saves a 09:00–18:00 roster day and bill
 * 10 (09:00–11:00 yesterday) in memory, uploads a file for bill 11, then submits bills 11 (14:00),
 * 12 (10:00) and 13 (file A002, enable 0) from the list and prints their messages.
 */
public class BusiTripBillExample {
    public static void main(String[] args) {
        for (String setting : new String[] {"checkforop", "attfilecheckstrict", "tpattachmentmust"}) {
            System.setProperty("wtc.bill." + setting, "true");
        }
        DynamicObject attFile = new DynamicObject().set("id", 1L).set("number", "A001").set("enable", "1");
        HRBaseServiceHelper.create("wts_roster").saveOne(new DynamicObject().set("attfile", attFile).set("rosterdate",
            at(0)).set("shift", new DynamicObject().set("starttime", "09:00").set("endtime", "18:00")));
        HRBaseServiceHelper.create("wtam_busitripbill").saveOne(bill(10L, attFile, 9));
        AttachmentServiceHelper.upload("wtam_busitripselfbill", 11L, "attachmentpanel",
            Collections.singletonList(Collections.singletonMap("name", "ticket.pdf")));
        ExtendedDataEntity[] dataEntities = {new ExtendedDataEntity(bill(11L, attFile, 14)),
            new ExtendedDataEntity(bill(12L, attFile, 10)), new ExtendedDataEntity(
                bill(13L, new DynamicObject().set("id", 2L).set("number", "A002").set("enable", "0"), 9))};
        OperateOption option = new OperateOption();
        option.setVariableValue("list_op", "1");
        BusiTripBillValidator validator = new BusiTripBillValidator();
        validator.init(dataEntities, option, "submit");
        validator.validate();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            System.out.println(dataEntity.getDataEntity().getString("billno") + " errors: "
                + validator.getErrors(dataEntity) + " warnings: " + validator.getWarnings(dataEntity));
        }
    }

    private static DynamicObject bill(long id, DynamicObject attFile, int startHour) {
        DynamicObject bill = new DynamicObject().set("id", id).set("billno", "CC-00" + id).set("applytyperadio", "1")
            .set("attfile", attFile);
        bill.getDynamicObjectCollection("entryentity").add(new DynamicObject().set("startdate", at(startHour))
            .set("enddate", at(startHour + 2)).set("busitriptype", new DynamicObject().set("name", "国内出差")));
        return bill;
    }

    private static Date at(int hour) {
        return Date.from(LocalDate.now().minusDays(1).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }
}
