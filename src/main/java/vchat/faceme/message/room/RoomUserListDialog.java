/*
 * Shows a paged list of room users in a bottom-anchored dialog: a RecyclerView inside a
 * SmartRefreshLayout with only load-more enabled. The constructor's list seeds the adapter.
 * Reaching the end calls the listener's onLoadMore; the caller appends rows with addUsers and ends
 * the loading indicator with finishLoadMore. Row, avatar and approve taps reach the
 * IRoomUserDialog listener with the row's RoomUser and adapter position. setHostMode and
 * setHostUserId only change fields, so only rows bound after the change show the new host tag.
 */
package vchat.faceme.message.room;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.innotech.deercommon.ui.EmptyView;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import vchat.common.entity.RoomUser;
import vchat.faceme.message.R;

/**
 * 展示房间的用户列表
 */
public class RoomUserListDialog extends AppCompatDialog {

    RecyclerView userList;
    AppCompatImageView closeButton;
    Adapter adapter;
    SmartRefreshLayout refreshLayout;
    EmptyView emptyView;

    boolean hostMode = false;  // 房主模式 为 true 时在房主条目上显示房主标签
    long hostUserId = 0;  // 房主用户ID
    /**
     * Initial rows, passed to the adapter when the view is built.
     */
    List<RoomUser> users;
    IRoomUserDialog listener;

    /**
     * Views are built here, so setListener, setHostMode and setHostUserId run after construction
     * and rely on rows being bound later.
     */
    protected RoomUserListDialog(Context context, List<RoomUser> users) {
        super(context, R.style.CommonBottomDialogTheme);
        this.users = users;
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_roomuser);
        userList = findViewById(R.id.user_list);
        closeButton = findViewById(R.id.close_btn);
        refreshLayout = findViewById(R.id.refreshlayout);

        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        }
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // One row layout serves every entry; convert toggles its optional parts per user.
        adapter = new Adapter(R.layout.item_roomuser, users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userList.setLayoutManager(layoutManager);
        userList.setAdapter(adapter);
        // Must follow adapter creation, because initEmptyView attaches the empty view to the
        // adapter and would fail on a null field.
        initEmptyView();
        // Pull-to-refresh is off; the list only grows at the bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
        // Reads the item through the dialog's adapter field because the callback's raw-typed
        // parameter of the same name hides it.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener != null) {
                    RoomUser user = RoomUserListDialog.this.adapter.getItem(position);
                    listener.onUserClick(user, position);
                }
            }
        });
        // Only views registered through addOnClickListener in convert reach this callback, so
        // avatar and approve are the only ids to route; other child taps are ignored.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener != null && view.getId() == R.id.user_avatar) {
                    RoomUser user = RoomUserListDialog.this.adapter.getItem(position);
                    listener.onAvatarClick(user, position);
                } else if (listener != null && view.getId() == R.id.user_approve) {
                    RoomUser user = RoomUserListDialog.this.adapter.getItem(position);
                    listener.onApprove(user, position);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomUserListDialog.this.dismiss();
            }
        });
    }

    /**
     * The adapter shows this view in place of rows while its data is empty, for example when the
     * initial list has no users.
     */
    private void initEmptyView() {
        emptyView = new EmptyView(getContext());
        emptyView.setImageResource(R.mipmap.room_no_member);
        emptyView.setHintText(KlCore.getContext().getString(R.string.no_member_for_invitation));
        emptyView.setGravity(Gravity.CENTER);
        adapter.setEmptyView(emptyView);
    }

    /**
     * 添加更多数据
     */
    public void addUsers(List<RoomUser> users) {
        // Appends to the end with no duplicate check, so a page returned twice shows its users
        // twice.
        adapter.addData(users);
    }

    public void finishLoadMore() {
        // Ends the load-more indicator; until then the layout stays in its loading state.
        refreshLayout.finishLoadMore();
    }

    public void setHostUserId(long hostUserId) {
        this.hostUserId = hostUserId;
    }

    /**
     * 是否是房主模式
     */
    public void setHostMode(boolean hostMode) {
        this.hostMode = hostMode;
    }

    public void setListener(IRoomUserDialog listener) {
        this.listener = listener;
    }

    /**
     * Inner rather than static so convert can read hostMode and hostUserId at bind time.
     */
    class Adapter extends BaseQuickAdapter<RoomUser, BaseViewHolder> {

        public Adapter(@LayoutRes int layoutResId, @Nullable List<RoomUser> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomUser item) {
            TextView header = helper.getView(R.id.header);
            FaceImageView avatarView = helper.getView(R.id.user_avatar);
            TextView nameText = helper.getView(R.id.user_name);
            ImageView vipIcon = helper.getView(R.id.user_vip);
            LinearLayout attrLayout = helper.getView(R.id.user_attr_layout);
            ImageView sexIcon = helper.getView(R.id.user_sex_icon);
            TextView ageText = helper.getView(R.id.user_age);
            TextView signText = helper.getView(R.id.user_sign);
            Button approveBtn = helper.getView(R.id.user_approve);
            TextView hostHint = helper.getView(R.id.host_hint);

            // Registers these children so their taps go to onItemChildClick instead of the row
            // click.
            helper.addOnClickListener(R.id.user_avatar);
            helper.addOnClickListener(R.id.user_approve);

            // Rows flagged as header users open a section, with the title from getHeader.
            if (item.isHeaderUser()) {
                header.setVisibility(View.VISIBLE);
                header.setText(item.getHeader());
            } else {
                header.setVisibility(View.GONE);
            }

            // Both conditions must hold. With the default hostUserId of 0 no row is tagged unless
            // a user's id is 0, so set the id before rows bind.
            if (hostMode && hostUserId == item.getUserId()) {  // 房主显示房主标签
                hostHint.setVisibility(View.VISIBLE);
            } else {
                hostHint.setVisibility(View.GONE);
            }

            avatarView.asCircle();
            avatarView.setPlaceholder(R.drawable.default_avatar);
            avatarView.loadImage(item.getThumbnailAvatar());
            // 用户名
            nameText.setText(item.getNickname());
            if (item.getVip() == 0) {
                nameText.setTextColor(0xFF131415);
                vipIcon.setVisibility(View.GONE);
            } else {
                nameText.setTextColor(0xFFFD4109);
                vipIcon.setVisibility(View.VISIBLE);
            }
            // The signature is never shown in list rows, unlike the detail card.
            signText.setVisibility(View.GONE);
            // 用户性别以及年龄显示
            if (item.getSex() == 1) {
                attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_male_bg);
                sexIcon.setImageResource(R.mipmap.ic_male);
            } else {
                attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_female_bg);
                sexIcon.setImageResource(R.mipmap.ic_female);
            }
            // Boxed age: the null test must precede the comparison with 0; null and 0 both display
            // "0".
            if (item.getAge() == null || item.getAge() == 0) {
                ageText.setText("0");
            } else {
                ageText.setText(String.valueOf(item.getAge()));
            }
            // Only users flagged for approval get the button that feeds onApprove.
            if (item.isApproveUser()) {  // 展示同意按钮
                approveBtn.setVisibility(View.VISIBLE);
            } else {
                approveBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface IRoomUserDialog {
        // 加载更多数据
        void onLoadMore();

        // 处理item点击事件
        void onUserClick(RoomUser user, int position);

        // 用户同意操作
        void onApprove(RoomUser user, int position);

        // 用户头像点击操作
        void onAvatarClick(RoomUser user, int position);
    }
}
