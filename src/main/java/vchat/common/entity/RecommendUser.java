package vchat.common.entity;

import vchat.common.greendao.user.User;

/**
 * A user recommended to the signed-in user.
 */
public class RecommendUser extends User {
}
