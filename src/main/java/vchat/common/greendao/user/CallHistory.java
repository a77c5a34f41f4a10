package vchat.common.greendao.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class CallHistory {
    @Id
    private Long id;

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
}
