/*
 * Fills ConversationActivity's hooks for a group. The intent sets the group type and IM id, the
 * title bar shows the given title or that id, and messages load as soon as user info is prepared.
 * The hooks for voice state, empty state, free messages, calls, panel events, listeners and user
 * refresh are left empty. Contact user, charge info and target info are null. The one toolbar
 * action opens the group detail through the presenter.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.Set;

import vchat.common.constant.Values;
import vchat.common.entity.ChargeInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.ConversationPresenterImpl;

/**
 * A group's chat: the group's messages, sent and received as in a private chat, without calls or charges.
 * Extras: targetId (the group's IM id) and an optional title.
 */
@Route(path = "/message/groupconversation/detail")
public class GroupConversationActivity extends ConversationActivity<ConversationPresenterImpl> {
    private String title;

    @Override
    protected ConversationPresenterImpl createPresenter() {
        return new ConversationPresenterImpl();
    }

    @Override
    void parseIntent(Intent intent) {
        conversationType = Values.CONVERSATION_TYPE_GROUP;
        targetId = intent.getStringExtra("targetId");
        // A missing extra becomes an empty id rather than null, so the title and the group detail
        // call always get a string.
        if (targetId == null) {
            targetId = "";
        }
        title = intent.getStringExtra("title");
    }

    @Override
    void prepareUserInfo() {
        // With no title extra, or an empty one, the group's IM id is shown as the title.
        titleView.setText(TextUtils.isEmpty(title) ? targetId : title);
        // Loading starts right away, with no user lookup first.
        reloadMessages();
    }

    @Override
    void saveMessage(DisplayMessage message) {
    }

    @Override
    void resetVoiceState() {
    }

    @Override
    void updateEmptyState() {
    }

    @Override
    boolean hasMoreMessages() {
        // Reports more history whatever has already loaded.
        return true;
    }

    @Override
    void onFirstLoadComplete() {
    }

    @Override
    void setToolBarMode(int mode) {
    }

    @Override
    void initToolBarActions() {
        toolBar.getRightImage1().setVisibility(View.VISIBLE);
        toolBar.setRightImage1(R.mipmap.contact_detail_right_more);
        // targetId is read when the icon is tapped, by which time parseIntent has set it.
        toolBar.getRightImage1().setOnClickListener(view -> getPresenter().openGroupDetail(targetId));
    }

    @Override
    void refreshUserInfo(Set<Long> userIds) {
    }

    @Override
    void initFreeMessage() {
    }

    @Override
    Object getTargetInfo() {
        return null;
    }

    @Override
    void initListeners() {
    }

    /**
     * A group has no single contact user, so this and getChargeInfo return null.
     */
    @Override
    public UserBase getContactUserBase() {
        return null;
    }

    @Override
    public ChargeInfo getChargeInfo() {
        return null;
    }

    @Override
    public void onVideoCallClick() {
    }

    @Override
    public void onVoiceCallClick() {
    }

    @Override
    public void onPanelShown() {
    }

    @Override
    public void onPanelHidden() {
    }
}
