/*
 * Immutable holder of bill system settings, here only whether trip bills must carry an attachment.
 */
package kd.wtc.wtbs.common.model.bill;

public class BillSystemParam {
    // 出差单必须上传附件
    private final boolean tpAttachmentMust;

    public BillSystemParam(boolean tpAttachmentMust) {
        this.tpAttachmentMust = tpAttachmentMust;
    }

    public boolean isTpAttachmentMust() {
        return tpAttachmentMust;
    }
}
