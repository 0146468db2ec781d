/*
 * Validates a batch of business-trip bills before the operation goes on, attaching errors and
 * warnings to each bill. It first classifies the bills by apply type and change flag, so it can
 * fetch attachments in bulk. Then, per bill, it checks the attendance file, runs the row-level
 * base-setting and required-field checks, checks attachments, and runs the whole-bill check. After
 * that loop it runs a repeat/period check across bills grouped by attendance file. Warnings from
 * the whole-bill check come last, so they can skip bills that already failed. One
 * UnifyBillApplyAttr and one operator are shared by every check and are changed as rows are
 * visited.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillPeriodService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class BusiTripBillValidator extends HRCoreBaseBillValidator {
    private static final Log LOG = LogFactory.getLog(BusiTripBillValidator.class);
    public static final HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtam_busitripbill");

    @Override
    public void validate() {

        // Timestamps a1 to a6 are logged at stage boundaries, so the time each stage takes can be
        // read from the log.
        LOG.info("BusiTripBillValidator.validate.a1=:{}", System.currentTimeMillis());

        if (getDataEntities() == null || getDataEntities().length < 1) {
            return;
        }
        if (getDataEntities() == null || getDataEntities().length < 1) {
            return;
        }
        Set<Long> idSet = Sets.newHashSetWithExpectedSize(getDataEntities().length);
        Set<Long> changeIdSet = Sets.newHashSetWithExpectedSize(getDataEntities().length);
        String formId="";
        String changeFormId="";
        String attFileF7AuthEntity= "";
        // Sorts bill ids into normal and change sets by apply type, for the bulk attachment
        // lookup. Each matching bill overwrites formId, changeFormId and attFileF7AuthEntity, so
        // the last self or other bill in the batch decides them. Bills whose applytyperadio
        // matches neither code add no id.
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject formEntity = dataEntity.getDataEntity();
            boolean isChange = formEntity.getBoolean("ischange");
            String applyTypeRadio = formEntity.getString("applytyperadio");
            if(BillApplyTypeEnum.SELF.getCode().equals(applyTypeRadio)){
                attFileF7AuthEntity= "wtam_busitripselfbill";
                if(isChange){
                    changeFormId= "wtam_busiselfbillchange";
                    changeIdSet.add(formEntity.getLong("id"));
                }else{
                    formId="wtam_busitripselfbill";
                    idSet.add(formEntity.getLong("id"));
                }
            }else if(BillApplyTypeEnum.OTHER.getCode().equals(applyTypeRadio)){
                attFileF7AuthEntity= "wtam_busitripbill";
                if(isChange){
                    changeFormId= "wtam_busibillchange";
                    changeIdSet.add(formEntity.getLong("id"));
                }else{
                    formId="wtam_busitripbill";
                    idSet.add(formEntity.getLong("id"));
                }
            }
        }
        OperateOption option = getOption();

        // 是否为导入数据
        boolean isImport = false;
        // The import tag is stored as text, so only the string "true" marks the batch as imported.
        if (option.containsVariable("importtag_of_datasource")) {
            isImport = HRStringUtils.equals(Boolean.TRUE.toString(),
                    option.getVariableValue("importtag_of_datasource"));
        }
        String appId = BillCommonService.getInstance().getAppIdFromOp(option);
        // 列表保存
        String listOp = option.getVariableValue("list_op", "0");
        // list_op defaults to "0" when absent, so only an explicit "1" counts as a list save;
        // attachments are fetched and checked only in that case.
        boolean isFromList = "1".equals(listOp);

        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        // Attachments are loaded once for the whole batch and keyed by the bill id as a string;
        // the map is empty unless the save comes from the list.
        Map<String, List<Map<String, Object>>> attachments = getAttachments(isFromList , formId, changeFormId, idSet,
            changeIdSet);
        List<DynamicObject> tpBillList = Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity)
            .collect(Collectors.toList());
        // 按考勤档案分组的出差单
        Map<Long, List<DynamicObject>> attFileToBustripMap = Maps.newHashMapWithExpectedSize(getDataEntities().length);


        // 单据整体校验
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        // Whether the whole-bill check should also collect warnings is decided once for all bills
        // and this operation key.
        boolean checkWarn = BillCommonService.getInstance().needCheckWorkExp(tpBillList,this.getOperateKey());
        applyAttr.setBillDys(tpBillList);
        applyAttr.setCheckWarning(checkWarn);
        if(isImport){
            applyAttr.setSourceType(BillSourceTypeEnum.IMPORT);
        }

        LOG.info("BusiTripBillValidator.validate.a2=:{}", System.currentTimeMillis());

        // A checker built over the full bill list, used here only to obtain the operator that
        // every later row-level and whole-bill check shares.
        BustripBillCheckService tpBillCheckService = new BustripBillCheckService(ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP, tpBillList, null, applyAttr);

        WtcAbstractUnityBillOperator tpOperator = tpBillCheckService.getTpOperator();

        LOG.info("BusiTripBillValidator.validate.a3=:{}", System.currentTimeMillis());

        Set<String> errorBillNoSet = Sets.newHashSetWithExpectedSize(tpBillList.size());
        // 单据附加校验
        // 获取到政策失效的考勤档案
        Map<Long, String> discardAttFileBoIdMap = BillCommonService.getInstance().getDiscardAttFileBoId(getDataEntities());
        boolean billCheckForOp = BillCommonService.billCheckForOp();

        BillCommonService instance = BillCommonService.getInstance();
        // Keeps each bill's whole-bill response so warnings can be added after all errors are
        // known.
        Map<ExtendedDataEntity, BillResponse> tmpRespForWarn = new HashMap<>(16);
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject formEntity = dataEntity.getDataEntity();
            if (LOG.isDebugEnabled()) {
                LOG.debug("BusiTripBillValidator.validate.formEntity:{}", formEntity);
            }
            DynamicObjectCollection entryEntitys = formEntity.getDynamicObjectCollection("entryentity");
            boolean flag = true;
            long id = formEntity.getLong("id");
            // 是否需要校验附件 (有一行行程类型开启附件控制,则需要校验附件)
            boolean attAchmeMust = false;
            DynamicObject attFile = formEntity.getDynamicObject("attfile");
            // A non-empty number means the bill's attendance file is discarded. The bill gets an
            // error, is never grouped or row-checked, and its billno keeps it out of the repeat
            // check later.
            String attFileNumber = discardAttFileBoIdMap.get(attFile.getLong("id"));
            if (HRStringUtils.isNotEmpty(attFileNumber)) {
                // 考勤档案已失效，不能保存
                addErrorMessage(dataEntity,
                    BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.EVECTIONBILL.getBillName(), attFileNumber));
                errorBillNoSet.add(formEntity.getString("billno"));
            } else {
                // Groups the still-valid bills by attendance-file id; the repeat check later uses
                // this grouping to compare bills filed against the same attendance file.
                List<DynamicObject> list = attFileToBustripMap.get(attFile.getLong("id"));
                if (list == null) {
                    list = Lists.newArrayListWithExpectedSize(4);
                }
                list.add(formEntity);
                attFileToBustripMap.put(attFile.getLong("id"), list);

                boolean entryCheckSuccess = true;
                for (int index = 0; index < entryEntitys.size(); index++) {
                    DynamicObject entryEntity = entryEntitys.get(index);
                    // A row without trip type or start date adds no error here, but clearing flag
                    // skips the whole-bill check for this bill.
                    if (entryEntity.get("busitriptype") == null || entryEntity.get("startdate") == null) {
                        flag = false;
                    }
                    // Row checks run only for list saves or when billCheckForOp is on, only for
                    // bills already saved (id not 0), and not when
                    // BusiTripBillUtil.checkBillAllDisuse returns true for the bill.
                    if ((isFromList || billCheckForOp) && id != 0
                        && !BusiTripBillUtil.checkBillAllDisuse(formEntity)) {
                        // 单据行级校验
                        UnifyBillEntityCheckContext billEntryContext = new UnifyBillEntityCheckContext(formEntity,
                            entryEntity, index, "entryentity");
                        // applyAttr is shared, so the current row's context must be set before the
                        // entity check service is built for this row.
                        applyAttr.setBillEntityCheckContext(billEntryContext);
                        // 出差明细 以原子性业务实体方式校验
                        BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(
                            (Long)attFile.getPkValue(), UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIPFORM, entryEntity,
                            applyAttr, tpOperator);

                        // The required-field list is read only when the base-setting check
                        // succeeds; a failed base check adds no message in this method.
                        BillResponse billResponse = billCommonCheckHelper.checkBaseSet();

                        if (billResponse.isSuccess()) {
                            List<String> mustInput = billCommonCheckHelper.getMustInput();
                            entryCheckSuccess &= checkMustInput(dataEntity, mustInput, entryEntity, index + 1);
                            // Once any row's required list holds isneedenclosure, attachments
                            // become mandatory for the whole bill and stay so for the later rows.
                            if (mustInput != null && mustInput.contains("isneedenclosure") && !attAchmeMust) {
                                attAchmeMust = true;
                            }
                        }
                    }
                }
                // entryCheckSuccess stays false once any checked row fails.
                if (entryCheckSuccess) {
                    // 增加附件校验
                    boolean attFileCheckStrict = BillCommonService.billAttFileCheckStrict();
                    // The strictness switch is read per bill; with it off, no attachment errors
                    // are raised.
                    if (attFileCheckStrict) {
                        checkAttAchment(isFromList, id, attachments, attAchmeMust, dataEntity, billSystemParam);
                    }
                    // 单据整体校验
                    if (flag) {
                        // Checks this one bill as a single-element list, reusing the shared
                        // operator and applyAttr, so the row context last set above is still in
                        // applyAttr.
                        BustripBillCheckService billCommonCheckerService = new BustripBillCheckService(
                            ApplyBillCheckEnum.BUSTRIP, UnifyBillEnum.TP,
                            WTCCollections.modifiableList(new DynamicObject[] {formEntity}), tpOperator, applyAttr);
                        BillResponse billResponse = billCommonCheckerService.checkAll();
                        tmpRespForWarn.put(dataEntity,billResponse);
                        if (!billResponse.isSuccess()) {
                            // Only the first message of a failed response is shown; the billno is
                            // recorded so the repeat check skips this bill.
                            addErrorMessage(dataEntity, billResponse.getMessage().get(0));
                            errorBillNoSet.add(formEntity.getString("billno"));
                        }

                    }
                }
            }
        }
        LOG.info("BusiTripBillValidator.validate.a4=:{}", System.currentTimeMillis());
        BustripBillPeriodService bustripBillPeriodService = new BustripBillPeriodService(isImport);
        ExtendedDataEntity[] dataEntities = getDataEntities();
        Map<Long, List<VaBillVo>> vaMap = Maps.newHashMapWithExpectedSize(getDataEntities().length);
        Map<Long, List<DynamicObject>> tpMap = Maps.newHashMapWithExpectedSize(getDataEntities().length);
        // Fills vaMap and tpMap as side effects and returns shift data per attendance-file id.
        // checkAllOfRepeat below reads all three, so this call must come first, and the first loop
        // must already have built attFileToBustripMap.
        Map<Long, List<Tuple<DutyShift, Shift>>> shiftInfo =
            bustripBillPeriodService.checkTpBillRepeat(dataEntities, vaMap, tpMap);
        LOG.info("BusiTripBillValidator.validate.a5=:{}", System.currentTimeMillis());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject billDy = dataEntity.getDataEntity();
            // Bills flagged isnottrip, and bills that already failed by billno, are not checked
            // for repeats.
            if (!billDy.getBoolean("isnottrip") && !errorBillNoSet.contains(billDy.getString("billno"))) {
                long attFileBoId = billDy.getLong("attfile.id");
                List<Tuple<DutyShift, Shift>> tuples = shiftInfo.get(attFileBoId);
                // With no shift data for the attendance file, there is nothing to compare, so the
                // bill passes this check.
                if (tuples == null || tuples.isEmpty()) {
                    continue;
                }
                String errorMsg =
                    bustripBillPeriodService.checkAllOfRepeat(billDy, tuples, attFileBoId, vaMap, tpMap, attFileToBustripMap);
                // A null or empty message means no repeat was found.
                if (errorMsg != null && !errorMsg.isEmpty()) {
                    addErrorMessage(dataEntity, errorMsg);
                }
            }
        }
        if (WTCCollections.isNotEmpty(tmpRespForWarn)) {
            for (Map.Entry<ExtendedDataEntity, BillResponse> entityAndResp : tmpRespForWarn.entrySet()) {
                if (entityAndResp.getKey() != null && entityAndResp.getValue() != null
                    && !entityAndResp.getValue().isWarningSuccess()) {
                    // Bills already marked failed by this validator get no warnings, because they
                    // will not be saved.
                    List<ExtendedDataEntity> falseDataEntities = getFalseDataEntities();
                    // The warning requirement is checked again for this single bill, so a bill is
                    // warned only if it needs the check on its own.
                    boolean needCheckWorkExp = instance.needCheckWorkExp(
                        Lists.newArrayList(entityAndResp.getKey().getDataEntity()),this.getOperateKey());
                    // 取消保存的单据不提示校验结果
                    if (needCheckWorkExp && !falseDataEntities.contains(entityAndResp.getKey())) {
                        for( String tip: entityAndResp.getValue().getWarnMessage()){
                            addWarningMessage(entityAndResp.getKey(), tip);
                        }
                    }
                }
            }
        }
        LOG.info("BusiTripBillValidator.validate.a6=:{}", System.currentTimeMillis());
    }


    /**
     * Attachment rules apply only to list saves of stored bills. An id with no entry passes a null
     * list to attachmeCheck, and each returned error is added as its own message.
     */
    private void checkAttAchment(boolean isFromList, long id, Map<String, List<Map<String, Object>>> attachments,
        boolean attAchmeMust, ExtendedDataEntity dataEntity, BillSystemParam billSystemParam) {
        if (isFromList && id != 0) {
            List<Map<String, Object>> list = attachments.get(String.valueOf(id));
            List<String> errorList =
                BusiTripBillService.getInstance().attachmeCheck(attAchmeMust, list, billSystemParam);
            if (!errorList.isEmpty()) {
                for (String error : errorList) {
                    addErrorMessage(dataEntity, error);
                }
            }
        }
    }

    /**
     * Returns attachments keyed by the bill id as text. For example, normal ids {101} and change
     * ids {202} give the keys "101" and "202". A null result from the helper becomes an empty map,
     * and change-form attachments overwrite normal ones that share a key. Outside list saves, the
     * result is always empty.
     */
    private Map<String, List<Map<String, Object>>> getAttachments(boolean isFromList, String formId,
        String changeFormId, Set<Long> idSet, Set<Long> changeIdSet) {
        Map<String, List<Map<String, Object>>> attachments = new HashMap<>(16);
        if (isFromList) {
            if (HRStringUtils.isNotEmpty(formId)) {
                attachments = AttachmentServiceHelper.getAttachments(formId, idSet.toArray(),
                    "attachmentpanel", false);
            }

            attachments = (attachments == null) ? new HashMap<>(0) : attachments;
            if (HRStringUtils.isNotEmpty(changeFormId)) {
                Map<String, List<Map<String, Object>>> attachments2 = AttachmentServiceHelper.getAttachments(changeFormId,
                    changeIdSet.toArray(), "attachmentpanel", false);
                if (attachments2 != null) {
                    attachments.putAll(attachments2);
                }
            }
        }
        return attachments;
    }

    /**
     * Adds one error per missing required field of a row and returns false if any is missing.
     * rowIndex is 1-based, so the first row (index 0) is reported as row 1. An empty trip type
     * gives an empty type name in the messages.
     */
    private boolean checkMustInput(ExtendedDataEntity dataEntity, List<String> mustInput, DynamicObject entryEntity,
        int rowIndex) {
        boolean success = true;
        DynamicObject typeDy = entryEntity.getDynamicObject("busitriptype");
        String typeName = HRObjectUtils.isEmpty(typeDy) ? "" : typeDy.getString("name");
        String indexStr = BusiTripBillKDStringHelper.entity(rowIndex);
        // A null required list means nothing is required, so the row passes.
        if (mustInput != null && mustInput.contains("isreasonrequired") && HRStringUtils
            .isEmpty(entryEntity.getString("tripresontex"))) {
            addErrorMessage(dataEntity, indexStr + BusiTripBillKDStringHelper.reason(typeName));
            success = false;
        }
        if (mustInput != null && mustInput.contains("isvehicle") && entryEntity.get("traveltool") == null) {
            addErrorMessage(dataEntity, indexStr + BusiTripBillKDStringHelper.tool(typeName));
            success = false;
        }
        // The place requirement covers both ends, so a row missing both from and to gets two
        // separate errors.
        if (mustInput != null && mustInput.contains("isplace")) {
            DynamicObject from = entryEntity.getDynamicObject("from");
            DynamicObject to = entryEntity.getDynamicObject("to");
            if (HRObjectUtils.isEmpty(from)) {
                addErrorMessage(dataEntity, indexStr + BusiTripBillKDStringHelper.from(typeName));
                success = false;
            }
            if (HRObjectUtils.isEmpty(to)) {
                addErrorMessage(dataEntity, indexStr + BusiTripBillKDStringHelper.to(typeName));
                success = false;
            }
        }
        return success;
    }
}
