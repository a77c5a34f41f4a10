/*
 * A list footer with two sections: a horizontal row of conversation entries backed by
 * FriendAdapter, and a vertical list of recommended groups backed by RecommendGroupAdapter.
 * Recommendations are fetched once when the view is built, and each section is hidden once its
 * list is empty. Clicking a conversation opens its chat, marks it read and drops it from the row.
 * Closing a conversation tells the DeleteListener and drops it. Joining a group removes it after
 * the join succeeds, while a group already joined opens its chat instead. getShown reports whether
 * either list still has entries.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.FriendAdapter;
import vchat.faceme.message.view.adapter.RecommendGroupAdapter;

public class ItemListFooter extends LinearLayout {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.layout_group)
    LinearLayout layoutGroup;
    @BindView(R.id.layout_friend)
    LinearLayout layoutFriend;

    @BindView(R.id.recommend_recycler)
    RecyclerView recommendRecycler;
    /**
     * Handed to FriendAdapter at init; removals edit this list and then notify the adapter with
     * the same position.
     */
    private List<DisplayConversation> conversations = new ArrayList<>();
    private FriendAdapter friendAdapter;
    RecommendGroupAdapter recommendAdapter;
    /**
     * Handed to RecommendGroupAdapter at init; refreshed in place by clear and addAll so the same
     * list object stays in use.
     */
    List<RecommendGroup> recommendGroups = new ArrayList<>();
    private DeleteListener deleteListener;

    public ItemListFooter(Context context) {
        super(context);
        init(context);
    }

    public ItemListFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemListFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }




    /**
     * The caller must pass a valid index. notifyItemRemoved keeps the row's animation, and
     * removing the last entry hides the whole friend section.
     */
    private void removeConversation(int position) {
        conversations.remove(position);
        friendAdapter.notifyItemRemoved(position);
        if (conversations.isEmpty()) {
            layoutFriend.setVisibility(GONE);
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.conversation_footer, this);
        ButterKnife.bind(this);
        LinearLayoutManager friendLayoutManager = new LinearLayoutManager(context);
        friendLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(friendLayoutManager);
        friendAdapter = new FriendAdapter(conversations);
        friendAdapter.openLoadAnimation();
        friendAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Positions from the adapter can be stale after removals, so out-of-range or null
            // entries are ignored.
            if (conversations == null || conversations.size() <= position || position < 0
                    || conversations.get(position) == null) {
                return;
            }
            // Only the close child reacts. The listener receives the entry before it is removed,
            // while the list still holds it.
            if (view.getId() == R.id.close) {
                if (deleteListener != null) {
                    deleteListener.onDelete(conversations.get(position));
                }
                removeConversation(position);
            }
        });

        friendAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (conversations == null || conversations.size() <= position || position < 0
                    || conversations.get(position) == null) {
                return;
            }
            DisplayConversation item = conversations.get(position);
            // Opens the conversation detail for the item's targetId with needautoaddfriend set,
            // then marks it read and removes it from this footer.
            Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
            postcard.withString("targetId", item.getTargetId());
            postcard.withBoolean("needautoaddfriend", true);
            postcard.navigation();
            markRead(item);
            removeConversation(position);
        });
        recyclerView.setAdapter(friendAdapter);

        LinearLayoutManager groupLayoutManager = new LinearLayoutManager(context);
        groupLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recommendRecycler.setLayoutManager(groupLayoutManager);
        recommendAdapter = new RecommendGroupAdapter(recommendGroups);
        recommendAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.join) {
                // A click on a position past the end of the list means the adapter is out of step,
                // so it is refreshed and the click is dropped.
                if (recommendGroups == null || recommendGroups.size() <= position) {
                    recommendAdapter.notifyDataSetChanged();
                    return;
                }
                // A group with getIsIn() == 1 and group info opens its group chat by the Rongyun
                // group id instead of sending another join.
                if (recommendGroups != null && recommendGroups.get(position) != null
                        && recommendGroups.get(position).getIsIn() == 1
                        && recommendGroups.get(position).getGroupInfo() != null) {
                    Postcard postcard = ARouter.getInstance().build("/message/groupconversation/detail");
                    postcard.withString("targetId", recommendGroups.get(position).getGroupInfo().getRongyunGroupId());
                    postcard.navigation();

                    return;
                }
                // The group object is captured here so that onSuccess can remove it by identity
                // later, whatever position it then has.
                final RecommendGroup group = recommendGroups.get(position);
                RxTools2Kt.exec(new IExec<Object>() {
                    @Nullable
                    @Override
                    public Object doInBackground() throws Exception {
                        // The join request passes null as its first argument, along with the
                        // group's id; its outcome arrives in onSuccess or onError.
                        ProviderFactory.getInstance().getGroupChatProvider().joinGroup(null, group.getGroupInfo().getGroupId());
                        return null;
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // The list may have changed between the click and this callback, so the
                        // joined group is removed itself rather than by the saved position.
                        if (recommendGroups == null || !recommendGroups.remove(group)) {
                            return;
                        }
                        // A full refresh is used because the removed group's current index is not
                        // tracked.
                        recommendAdapter.notifyDataSetChanged();
                        if (recommendGroups.isEmpty()) {
                            layoutGroup.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onError(@NotNull LocaleException localException) {
                        // A failed join shows the exception's message and leaves the list
                        // unchanged.
                        CommonToast.show(localException.getMessage());

                    }
                });
            }
        });
        recommendRecycler.setAdapter(recommendAdapter);
        // Runs once per construction; nothing else in this class reloads the recommendations.
        getRecommendGroup();
    }

    private void getRecommendGroup() {
        RxTools2Kt.exec(new IExec<RecommendGroupResponse>() {
            @Nullable
            @Override
            public RecommendGroupResponse doInBackground() throws Exception {

                return ProviderFactory.getInstance().getGroupChatProvider().getRecommendGroups(null, false);
            }

            @Override
            public void onSuccess(RecommendGroupResponse recommendGroupResponse) {
                // A null response leaves the section as it is, and an empty group list hides it;
                // otherwise the list is replaced and the section shown.
                if (recommendGroupResponse == null) {
                    return;
                }
                if (recommendGroupResponse.groups == null || recommendGroupResponse.groups.isEmpty()) {
                    layoutGroup.setVisibility(GONE);
                    return;
                }
                recommendGroups.clear();
                recommendGroups.addAll(recommendGroupResponse.groups);
                recommendAdapter.notifyDataSetChanged();
                layoutGroup.setVisibility(VISIBLE);
            }


            // Fetch errors are ignored, leaving whatever the section showed before.
            @Override
            public void onError(@NotNull LocaleException localException) {

            }
        });
    }

    private void markRead(DisplayConversation recipient) {
        UserBase user = recipient.getConversationUser();
        if (user != null) {
            // Marks the conversation read only when it has a user, passing that user's id and the
            // value 4.
            ProviderFactory.getInstance().getConversationProvider().markRead(user.getUserId(), 4);
        }
    }

    public boolean getShown() {

        // True while either section still has at least one entry.
        return conversations.size() > 0 || recommendGroups.size() > 0;
    }

    public void setOnDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        void onDelete(DisplayConversation conversation);
    }
}
