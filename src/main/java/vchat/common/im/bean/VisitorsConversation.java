package vchat.common.im.bean;

/**
 * The row of the profile's visitors: how many are new and how many there are.
 */
public class VisitorsConversation extends DisplayConversation {
    private Long unReadMsgCount = 0L;
    private Long totalMsgCount = 0L;

    public Long getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(Long unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public Long getTotalMsgCount() {
        return totalMsgCount;
    }

    public void setTotalMsgCount(Long totalMsgCount) {
        this.totalMsgCount = totalMsgCount;
    }
}
