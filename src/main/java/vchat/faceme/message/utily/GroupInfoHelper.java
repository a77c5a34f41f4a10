/*
 * Joins member nicknames into one comma-separated run. Each name is covered by a ClickableSpan
 * that hands its member to the listener. The run is spliced into the notice text in place of the
 * first %s. A null text is treated as just %s, so only the names show; text without %s is shown as
 * it is and the names are dropped.
 */
package vchat.faceme.message.utily;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.model.GroupChatMember;

/**
 * Writes a group notice into a text view: the members it names stand where its text has %s, each one tappable.
 */
public class GroupInfoHelper {
    public interface OnMemberClickListener {
        void onMemberClick(GroupChatMember member);
    }

    public static void bindGroupInfo(ImGroupNtfMessageBean bean, TextView tv, OnMemberClickListener listener) {
        SpannableStringBuilder names = new SpannableStringBuilder();
        if (bean.members != null) {
            for (GroupChatMember member : bean.members) {
                // The separator goes before every name but the first: members A and B give "A, B".
                if (names.length() > 0) {
                    names.append(", ");
                }
                int start = names.length();
                names.append(member.getNickname());
                names.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        listener.onMemberClick(member);
                    }
                }, start, names.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        String text = bean.text == null ? "%s" : bean.text;
        // Only the first %s is replaced, and at + 2 skips its two characters. For "%s joined" with
        // names "A, B", the result is "A, B joined". Any later %s stays as literal text.
        int at = text.indexOf("%s");
        tv.setText(at < 0 ? text
                : new SpannableStringBuilder(text.substring(0, at)).append(names).append(text.substring(at + 2)));
    }
}
