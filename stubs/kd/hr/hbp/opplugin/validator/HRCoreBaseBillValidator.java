/* Stand-in for the host platform's validator base: init, validate(), then each bill's messages. */
package kd.hr.hbp.opplugin.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class HRCoreBaseBillValidator {
    private ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private String operateKey;
    private final Map<ExtendedDataEntity, List<String>> errors = new IdentityHashMap<>();
    private final Map<ExtendedDataEntity, List<String>> warnings = new IdentityHashMap<>();

    public abstract void validate();

    public void init(ExtendedDataEntity[] dataEntities, OperateOption option, String operateKey) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.operateKey = operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        warnings.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    public List<ExtendedDataEntity> getFalseDataEntities() {
        return Arrays.stream(dataEntities).filter(errors::containsKey).collect(Collectors.toList());
    }

    public List<String> getErrors(ExtendedDataEntity dataEntity) {
        return errors.getOrDefault(dataEntity, Collections.emptyList());
    }

    public List<String> getWarnings(ExtendedDataEntity dataEntity) {
        return warnings.getOrDefault(dataEntity, Collections.emptyList());
    }
}
