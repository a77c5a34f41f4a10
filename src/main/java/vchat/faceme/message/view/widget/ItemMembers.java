/*
 * A group-member panel: a five-column grid of the members passed to setData, plus a "more" link.
 * The link opens the full member screen, passing the group id and a separately stored member list.
 * The setters return this so they can be chained. setGroupId also passes the id on to the grid's
 * adapter.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vchat.faceme.message.R;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.view.adapter.GroupMembersAdapter;

public class ItemMembers extends LinearLayout {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.more)
    TextView more;

    private long groupId;

    private GroupMembersAdapter adapter;
    /**
     * Backs the grid; setData refills this same list so the adapter keeps seeing it.
     */
    private List<MemberInfo> members = new ArrayList<>();

    /**
     * Only used for the "more" screen; it is separate from members, so the grid can show fewer
     * entries than the full list.
     */
    private List<MemberInfo> groupMembers = new ArrayList<>();

    public ItemMembers(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemMembers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_item_members, this);
        ButterKnife.bind(this);
        // Five columns, so ten members fill two rows.
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(manager);
        adapter = new GroupMembersAdapter(members);
        recyclerView.setAdapter(adapter);

    }

    public ItemMembers setMoreHidden(boolean hidden) {
        if (hidden) {
            more.setVisibility(GONE);
        } else {
            more.setVisibility(VISIBLE);
        }
        return this;
    }

    public ItemMembers setGroupId(long groupId) {
        this.groupId = groupId;
        adapter.setGroupId(groupId);
        return this;
    }

    /**
     * Copies the entries into this view's own list, so later changes to the caller's list are not
     * seen; a null list throws.
     */
    public ItemMembers setGroupMembers(List<MemberInfo> list) {
        groupMembers.clear();
        groupMembers.addAll(list);
        return this;
    }

    @OnClick(R.id.more)
    public void onViewClicked() {
        Postcard postcard = ARouter.getInstance().build("/message/group_member");
        postcard.withLong("group_chat_groupid", groupId);
        // groupMembers is always an ArrayList, so the cast succeeds and the list travels as a
        // Serializable extra.
        postcard.withSerializable("group_members", (Serializable) groupMembers);
        postcard.navigation();

    }

    /**
     * Replaces the grid's contents and redraws it; groupMembers is left untouched.
     */
    public void setData(List<MemberInfo> list) {
        members.clear();
        members.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
