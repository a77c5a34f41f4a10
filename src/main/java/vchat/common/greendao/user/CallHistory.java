package vchat.common.greendao.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class CallHistory {
    @Id
    private Long id;
    /** The calls in a row with the same user; 0 a missed call, else answered; 0 voice, else video; when, in millis. */
    private int callCount;
    private int callStatus;
    private int callType;
    private long callTime;

    public CallHistory(Long id) {
        this.id = id;
    }

    public CallHistory() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCallCount() {
        return this.callCount;
    }

    public int getCallStatus() {
        return this.callStatus;
    }

    public int getCallType() {
        return this.callType;
    }

    public long getCallTime() {
        return this.callTime;
    }
}
