package vchat.common.provider.contacts;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

import vchat.common.greendao.user.UserBase;
import vchat.common.provider.group_chat.IGroupChatProvider;

/**
 * The logged-in user's relations: friends and group chats.
 */
public interface IRelationProvider extends IProvider {

    List<UserBase> getFriends();

    List<UserBase> searchUsers(String searchWord);

    IGroupChatProvider groupChatProvider();
}
