/*
 * A greenDAO entity that holds nothing but its Long primary key, so each stored row is just an id.
 */
package vchat.common.greendao.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class RewardCount {
    @Id
    private Long id;

    public RewardCount(Long id) {
        this.id = id;
    }

    public RewardCount() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
