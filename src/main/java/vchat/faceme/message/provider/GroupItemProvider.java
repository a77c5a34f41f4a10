/*
 * Renders group notification rows. convert binds sender info, then hands the ImGroupNtfMessageBean
 * content and the row's TextView to GroupInfoHelper, which fills in the text and reports member
 * taps back through dataGet. No time or read status is bound for these rows.
 */
package vchat.faceme.message.provider;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.utily.GroupInfoHelper;
import vchat.faceme.message.view.adapter.ConversationAdapter;

public class GroupItemProvider extends BaseMessageItemProvider {

    public GroupItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        bindAdapter(adapter);
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage data, int position) {
        TextView tv = helper.itemView.findViewById(R.id.view_groupInfo);

        bindSenderInfo(helper, data, position);

        ImGroupNtfMessageBean bean = (ImGroupNtfMessageBean) data.getContent();
        // LinkMovementMethod lets clickable spans in the text receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        GroupInfoHelper.bindGroupInfo(bean, tv, member -> {
            // Member taps are dropped while no dataGet is attached.
            if (dataGet!=null) {
                dataGet.onMemberClick(member);
            }
        });
    }

    @Override
    public int viewType() {
        return ConversationAdapter.TYPE_GROUP;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_group;
    }
}
