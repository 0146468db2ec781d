/*
 * Trip-bill operator that reports which must-input switches a trip type turns on.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class BustripUnityBillOperator extends WtcAbstractUnityBillOperator {
    private static final List<String> MUST_INPUT_FLAGS =
        Arrays.asList("isreasonrequired", "isvehicle", "isplace", "isneedenclosure");

    @Override
    public List<String> getMustInput(DynamicObject billType) {
        // Keeps the order of MUST_INPUT_FLAGS; a type with none set gives an empty list.
        return MUST_INPUT_FLAGS.stream().filter(billType::getBoolean).collect(Collectors.toList());
    }
}
