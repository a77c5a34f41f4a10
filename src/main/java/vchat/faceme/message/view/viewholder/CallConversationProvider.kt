/*
 * Binds one call-history row. convert drives every step: it sets the background, then the
 * repeat-call badge, then the avatar, name and level, then the icon click listeners, and last the
 * status line. setListener wires the message and call icons to the conversation-detail route, and
 * setContent picks the missed, voice or video line. Rows are recycled, so the badge, status text,
 * status icon and background are set or cleared on each bind.
 */
package vchat.faceme.message.view.viewholder

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.kevin.core.app.KlCore
import com.kevin.core.utils.TimeUtils

import vchat.common.constant.Values
import vchat.common.entity.UserCallHistory
import vchat.common.greendao.user.UserBase
import vchat.common.widget.UserAvatarView
import vchat.common.widget.UserNameView
import vchat.common.widget.main.MyLevelView
import vchat.faceme.message.R

class CallConversationProvider : BaseItemProvider<UserCallHistory, BaseViewHolder>() {

    override fun layout() =  R.layout.item_call_list

    override fun viewType() = 0

    /**
     * Both icons open the conversation-detail route with the user's ryId, and a null user passes a
     * null targetId. The listeners are replaced on every bind, so a click always uses the user of
     * the row as it is now bound.
     */
    private fun setListener(holder:BaseViewHolder,userInfo: UserBase?){
        holder.getView<AppCompatImageView>(R.id.to_message).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/message/conversation/detail")
                    .withString("targetId", userInfo?.ryId)
                    .withInt("type", Values.CONVERSATION_TYPE)
                    .navigation()
            }
        })
        // Same route as the message icon, plus need_auto_callvideo set to true, navigated with the
        // item's context.
        holder.getView<AppCompatImageView>(R.id.to_call).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/message/conversation/detail")
                    .withString("targetId", userInfo?.ryId)
                    .withInt("type", Values.CONVERSATION_TYPE)
                    .withBoolean("need_auto_callvideo",true)
                    .navigation(mContext)
            }
        })
    }

    override fun convert(holder: BaseViewHolder, conversation: UserCallHistory, position: Int) {
        val userInfo = conversation.user

        //第一条项目调整背景样式，修改为圆角矩形
        setItemBackground(holder)

        // The badge shows only for more than one call: a callCount of 3 displays "3", while 1, 0
        // or a null history hide it.
        val history = conversation.history
        if (history != null) {
            if (history.callCount > 1){
                holder.setVisible(R.id.tv_call_count, true)
                holder.getView<AppCompatTextView>(R.id.tv_call_count).text = conversation.history?.callCount.toString()
            }else{
                holder.setVisible(R.id.tv_call_count, false)
            }
        } else {
            holder.setVisible(R.id.tv_call_count, false)
        }

        holder.getView<UserAvatarView>(R.id.iv_avatar).setUser(userInfo)
        holder.getView<UserAvatarView>(R.id.iv_avatar).setIconSize(20,20)
        holder.getView<UserNameView>(R.id.tv_nickname).setText(userInfo?.showRemarkName)
        // The level is only set when a user is present.
        userInfo?.let { holder.getView<MyLevelView>(R.id.my_level_view).setMyLevel(it.level) }
        // The main text colour is resolved from the app-wide context rather than the item context.
        holder.getView<UserNameView>(R.id.tv_nickname).bindUser(userInfo, ContextCompat.getColor(KlCore.getContext(), R.color.common_text_color_main))
        setListener(holder,userInfo)
        setContent(holder,conversation)
    }

    /**
     * callStatus 0 means a missed call, shown in red with no icon. Any other status shows grey
     * text with the voice icon when callType is 0 and the video icon otherwise, followed by the
     * formatted callTime.
     */
    protected fun setContent(holder:BaseViewHolder,conversation: UserCallHistory) {
        val history = conversation.history
        if (history != null){
            if(history.callStatus == 0){
                holder.setTextColor(R.id.tv_content, ContextCompat.getColor(mContext, R.color.common_color_red))
                holder.setText(R.id.tv_content,mContext.getString(R.string.missed_call))
                // The icon is cleared here because a recycled row may still carry a voice or video
                // icon.
                holder.getView<TextView>(R.id.tv_content).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
            }else{
                holder.setTextColor(R.id.tv_content, ContextCompat.getColor(mContext, R.color.common_color_999999))
                if(0 == history.callType){
                    ContextCompat.getDrawable(mContext, R.mipmap.ic_call_voice).also {drawable ->
                        holder.getView<TextView>(R.id.tv_content).setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null)
                    }
                }else{
                    ContextCompat.getDrawable(mContext, R.mipmap.ic_call_video).also {drawable ->
                        holder.getView<TextView>(R.id.tv_content).setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null)
                    }
                }
                holder.setText(R.id.tv_content, TimeUtils.formatTime(history.callTime))
            }
        } else {
            // With no history, both the text and the icon are emptied so nothing from a previous
            // row remains.
            holder.setText(R.id.tv_content, "")
            holder.getView<TextView>(R.id.tv_content).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
        }
    }

    /**
     * Only adapter position 0 gets the top-rounded selector. The else branch is needed so a view
     * that once showed the first row loses its rounding when it is bound further down.
     */
    fun setItemBackground(holder: BaseViewHolder) {
        if ( holder.getAdapterPosition() == 0) {
            holder.itemView.background = ContextCompat.getDrawable(KlCore.getContext(),R.drawable.common_item_bg_upcornor_selector)
        } else  {
            holder.itemView.background = ContextCompat.getDrawable(KlCore.getContext(),R.drawable.common_item_bg_nocornor_selector)
        }
    }
}
