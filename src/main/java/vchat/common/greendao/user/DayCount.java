/*
 * A greenDAO entity that holds nothing but its Long primary key, so each stored row is only an id.
 */
package vchat.common.greendao.user;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class DayCount {
    @Id
    private Long id;

    public DayCount(Long id) {
        this.id = id;
    }

    public DayCount() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
