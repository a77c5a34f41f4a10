package vchat.common.greendao.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A contact of the phone's address book, found by its global id; userId is the app user it belongs
 * to, 0 while none is known.
 */
@Entity
public class ContactBase {
    @Id(autoincrement = true)
    private Long id;
    @Index
    private String globalId;
    private long userId;

    public ContactBase(Long id, String globalId, long userId) {
        this.id = id;
        this.globalId = globalId;
        this.userId = userId;
    }

    public ContactBase() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGlobalId() {
        return this.globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
