/*
 * Binds each RecommendGroup to a row. The group's name, member count and avatar come from its
 * GroupChatInfo, and the join button's label comes from the group's own in-group flag. Taps on the
 * join button go to the adapter's child click listener, which tells the caller which row it was.
 */
package vchat.faceme.message.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.model.GroupChatInfo;
import vchat.faceme.message.R;

/**
 * Recommended groups: name, member count, and a join button (open, once joined).
 */
public class RecommendGroupAdapter extends BaseQuickAdapter<RecommendGroup, BaseViewHolder> {

    public RecommendGroupAdapter(List<RecommendGroup> groups) {
        super(R.layout.item_recommend_group, groups);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendGroup item) {
        GroupChatInfo info = item.getGroupInfo();
        if (info != null) {
            helper.setText(R.id.group_name, info.getName());
            helper.setText(R.id.group_members, mContext.getString(R.string.msgs_members, info.getMemberCount()));
            ((FaceImageView) helper.getView(R.id.group_avatar)).loadImage(info.getAvatar());
        }
        // A flag of exactly 1 shows the open label; any other value shows join.
        helper.setText(R.id.join, mContext.getString(item.getIsIn() == 1 ? R.string.msgs_open : R.string.msgs_join));
        helper.addOnClickListener(R.id.join);
    }
}
