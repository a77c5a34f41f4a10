/*
 * Binds member cells and the add and remove cells according to MemberInfo.type. Unless showAll is
 * set, it caps how many items are shown. A tap on a member cell opens the contacts detail route
 * with that member's user id. Taps on the add or remove cells do nothing in this listener. The cap
 * trims only the count reported to the list, so the data passed in still holds every item.
 */
package vchat.faceme.message.view.adapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.faceme.message.R;
import vchat.faceme.message.bean.MemberInfo;

/**
 * The cells of a group's member grid: a member's avatar and name (a tap opens the profile), or the add and
 * remove cells. Unless showAll, at most two rows of five.
 */
public class GroupMembersAdapter extends BaseQuickAdapter<MemberInfo, BaseViewHolder> {
    /**
     * The cap counts every item, add and remove cells included.
     */
    private static final int FEW = 10;

    private long groupId;
    private boolean showAll;

    public GroupMembersAdapter(List<MemberInfo> members) {
        super(R.layout.item_group_member, members);
        setOnItemClickListener((adapter, view, position) -> {
            MemberInfo member = getItem(position);
            // getItem gives null for a position out of range, and that case is skipped.
            if (member != null && member.type == MemberInfo.TYPE_MEMBER) {
                ARouter.getInstance().build("/contacts/detail").withLong("user_id", member.userId).navigation(view.getContext());
            }
        });
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Example: with showAll off, 14 items show as 10 and 6 items stay 6. With showAll on, all
        // 14 show.
        return showAll ? count : Math.min(count, FEW);
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberInfo item) {
        FaceImageView avatar = helper.getView(R.id.member_avatar);
        if (item.type == MemberInfo.TYPE_MEMBER) {
            // The placeholder and circle shape are set on every bind, because this view may have
            // been used before by an add or remove cell.
            avatar.setPlaceholder(R.drawable.default_avatar);
            avatar.asCircle();
            avatar.loadImage(item.avatar);
            helper.setText(R.id.member_name, item.name);
        } else {
            // Any type that is neither member nor add gets the remove picture. The name is cleared
            // so that a reused member cell shows no old name.
            avatar.loadImageRes(item.type == MemberInfo.TYPE_ADD ? R.drawable.group_member_add : R.drawable.group_member_remove);
            helper.setText(R.id.member_name, "");
        }
    }
}
