/* Stand-in for the host platform's attachment service: keeps uploads in memory by form, bill and panel. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentServiceHelper {
    private static final Map<String, List<Map<String, Object>>> STORE = new HashMap<>(16);

    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        STORE.computeIfAbsent(formId + '/' + pkId + '/' + attachKey, key -> new ArrayList<>()).addAll(attachments);
    }

    public static Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pkIds,
        String attachKey, boolean includeTemp) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>(16);
        for (Object pkId : pkIds) {
            List<Map<String, Object>> list = STORE.get(formId + '/' + pkId + '/' + attachKey);
            if (list != null) {
                result.put(String.valueOf(pkId), list);
            }
        }
        return result;
    }
}
