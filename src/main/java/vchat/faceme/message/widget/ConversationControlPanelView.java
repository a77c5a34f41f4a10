/*
 * A chat input bar that combines a text field, a send button, call buttons and a bottom panel that
 * hosts either an emoji or a gift fragment. Typing flows through a text watcher that keeps the
 * send button's icon and enabled state in step with the text, and posts an event when the text
 * turns blank or non-blank. Soft-keyboard open and close callbacks switch the field between
 * multi-line and single-line and hide the bottom panel. The host must call setActivity and
 * setContralPanelListener before the panel buttons are used, because sending, the album and the
 * fragment swaps go through them.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import vchat.common.constant.CommonConstants;
import vchat.common.entity.ChargeInfo;
import vchat.common.event.ConversationEditTextEvent;
import vchat.common.event.DraftMsgEvent;
import vchat.common.helper.PermissionHelper;
import vchat.common.live.LiveShowManager;
import vchat.common.util.SoftKeyboardStateHelper;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.messageprovider.ConversationProvider;
import vchat.faceme.message.utily.ReflectUtil;
import vchat.faceme.message.view.fragment.EmotionEmojiFragment;
import vchat.faceme.message.view.fragment.GiftFragment;
import vchat.faceme.message.view.iv.IContralPanel;

public class ConversationControlPanelView extends LinearLayout {
  /**
   * Gets onPanelShown when the keyboard opens or the emoji panel is chosen, and is skipped when
   * null.
   */
  private IConversationPannel conversationPannelListener;

  @BindView(R.id.bt_gift) AppCompatImageView btGift;
  @BindView(R.id.bt_camera) AppCompatImageView btCamera;
  @BindView(R.id.btn_emoji) AppCompatImageView btnEmoji;
  @BindView(R.id.btn_more) AppCompatImageView btnMore;
  @BindView(R.id.bt_voice_call) AppCompatImageView btVoiceCall;
  @BindView(R.id.bt_video_call) AppCompatImageView btVideoCall;
  @BindView(R.id.bt_voice) VoiceView btVoice;
  @BindView(R.id.edit_input) AppCompatEditText mEditInput;
  @BindView(R.id.bottom_container) FrameLayout mBottomContainer;

  @BindView(R.id.mediaLayout) ConstraintLayout mediaLayout;
  /**
   * Host callbacks for sending text, scrolling the list, starting calls and supplying gift
   * arguments.
   */
  IContralPanel contralPanelListener = null;
  /**
   * Kept so setCharge can pass new charge info to the gift fragment that is currently shown.
   */
  private GiftFragment giftFragment;
  /**
   * Compared with the emoji button id so a repeat emoji click returns early; resetInputState sets
   * it back to -1.
   */
  private int currentWidget = -1;
  private AppCompatActivity activity;
  /**
   * Text before the latest edit, saved in beforeTextChanged so dispatchEditTextEvent can compare
   * the old text with the new.
   */
  String lastText = "";

  /**
   * Set by any panel button click so that the keyboard closing because of that click does not
   * collapse the field to one line.
   */
  boolean keepMultiLine = false;

  public ConversationControlPanelView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public ConversationControlPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * Posts state 0 only when the text goes from blank to non-blank, and state 1 only on the
   * reverse, so ordinary typing posts nothing. For example, "" to "a" posts 0, "a" to " " posts 1,
   * and "a" to "ab" posts nothing. The provider flag uses plain emptiness, so " " counts as not
   * empty there.
   */
  private void dispatchEditTextEvent(String s) {
    ConversationProvider.getInstance().setInputEmpty(TextUtils.isEmpty(s));
    if (isBlank(lastText) && !isBlank(s)) {
      ConversationEditTextEvent event = new ConversationEditTextEvent();
      event.setState(0);
      EventBus.getDefault().post(event);
    } else if (!isBlank(lastText) && isBlank(s)) {
      ConversationEditTextEvent event = new ConversationEditTextEvent();
      event.setState(1);
      EventBus.getDefault().post(event);
    }
  }

  private void initView() {
    View view = inflate(getContext(), R.layout.view_conversation_control_panel, this);
    ButterKnife.bind(view, this);
    // Labels the keyboard's action key with the send text.
    mEditInput.setImeActionLabel(getContext().getString(R.string.message_send), EditorInfo.IME_ACTION_SEND);
    setListenerFotEditText(mEditInput);
    initLongClickListener();
    // Sets the send button to match any text already in the field.
    resetInputState();
  }

  /**
   * Treats null, empty, whitespace-only and newline-only strings as blank.
   */
  private boolean isBlank(String s) {
    if (TextUtils.isEmpty(s)) {
      return true;
    }
    if (TextUtils.isEmpty(s.trim())) {
      return true;
    }
    if (TextUtils.isEmpty(s.replace("\n", ""))) {
      return true;
    }
    return false;
  }

  /**
   * Asks the keyboard to hide and then shows the panel 200 ms later. The scroll is posted so that
   * it runs after the container has become visible.
   */
  private void showBottomContainer() {
    KeyboardUtils.hideSoftInput(mEditInput);
    mEditInput.postDelayed(new Runnable() {
      @Override public void run() {
        mBottomContainer.setVisibility(VISIBLE);
        ConversationControlPanelView.this.post(() -> {
          if (contralPanelListener != null) {
            contralPanelListener.scrollToBottom();
          }
        });
      }
    }, 200);
  }

  /**
   * Asks for the storage permission group and opens the album route only once it is granted.
   * Returns early if the activity is finishing.
   */
  private void openAlbum() {
    if (activity.isFinishing()) {
      return;
    }

    PermissionHelper permissionHelper = new PermissionHelper(activity);
    permissionHelper.setGrantedListener(new PermissionHelper.PermissionSuccessListener() {
      @Override public void onSuccess(String permission) {
        ARouter.getInstance().build("/message/chat/album").navigation();
      }
    });
    permissionHelper.request("android.permission-group.STORAGE");
  }

  /**
   * Also resets the emoji icon and the panel marker, and refreshes the send button.
   */
  private void resetInputState() {
    currentWidget = -1;
    boolean hasText = !isBlank(mEditInput.getText().toString());
    btnEmoji.setBackgroundResource(R.mipmap.message_emoji_icon);
    if (!hasText) {
      btnMore.setImageResource(R.mipmap.message_send_disable_icon);
      btnMore.setEnabled(false);
    } else {
      btnMore.setImageResource(R.mipmap.message_send_enable);
      btnMore.setEnabled(true);
    }
  }

  private void initLongClickListener() {
    mEditInput.setOnLongClickListener(new OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        // Returns false so the default long-click handling, such as text selection, still runs.
        // The flag lets hideTextActionMode know that a selection menu may be open.
        longClicked = true;
        return false;
      }
    });
  }

  /**
   * Sends the trimmed text. The field is cleared only when the listener returns true, so a failed
   * send keeps the text. Blank input shows a tips dialog with no cancel button.
   */
  private void sendMessage() {
    String content = mEditInput.getText().toString().trim();
    if (!TextUtils.isEmpty(content)) {
      if (contralPanelListener.onSendText(content)) {
        mEditInput.setText("");
      }
    } else {
      TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
      builder.setContentRes(R.string.message_text_null);
      builder.setCancelText(null);
      builder.build(activity).show();
    }
  }

  private void setListenerFotEditText(EditText editInput) {
    SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(editInput);
    softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
      // The field gets up to five lines while typing, and the bottom panel is hidden so it does
      // not sit under the keyboard.
      @Override public void onSoftKeyboardOpened(int keyboardHeight) {
        LogUtil.info("ConversationControlPanelView", "键盘打开");
        if (contralPanelListener != null) {
          contralPanelListener.scrollToBottom();
        }

        mEditInput.setMaxLines(5);
        mBottomContainer.setVisibility(GONE);

        resetInputState();
        String value = mEditInput.getText().toString();
        requestLayout();
        if (conversationPannelListener != null) {
          conversationPannelListener.onPanelShown();
        }
      }

      @Override public void onSoftKeyboardClosed() {
        LogUtil.info("ConversationControlPanelView", "键盘关闭");
        // The field is collapsed to one line, ellipsized at the start, only when it has text, and
        // keepMultiLine is cleared only in that branch.
        mEditInput.clearFocus();
        if (!TextUtils.isEmpty(mEditInput.getText())) {
          mEditInput.setEllipsize(TextUtils.TruncateAt.START);
          if (!keepMultiLine) {
            mEditInput.setMaxLines(1);
          }
          keepMultiLine = false;
        }

        if (mBottomContainer.getVisibility() == VISIBLE) {
          resetInputState();
        }

        requestLayout();
      }
    });

    // Limits input to 2000 characters.
    editInput.setFilters(new InputFilter[] {new LengthFilter(2000)});
    mEditInput.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s.toString();
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs after the change, so both calls see the new text.
        refreshSendButton();
        dispatchEditTextEvent(s.toString());
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
  }

  /**
   * Widget 1 puts a new emoji fragment in the bottom container and widget 2 a new gift fragment.
   * Other values do nothing. Each call replaces whatever fragment was there.
   */
  private void setWidget(int widget) {
    if (widget == 1) {
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.bottom_container, new EmotionEmojiFragment());
      transaction.commit();
    } else if (widget == 2) {
      giftFragment = new GiftFragment();
      Bundle bundle = new Bundle();
      // The gift fragment reads the contact and the charge info from its arguments.
      bundle.putParcelable("user_base", contralPanelListener.getContactUserBase());
      bundle.putParcelable("charge_info", contralPanelListener.getChargeInfo());
      giftFragment.setArguments(bundle);
      FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.bottom_container, giftFragment);
      transaction.commit();
    }
  }

  private void refreshSendButton() {
    boolean hasText = !isBlank(mEditInput.getText().toString());
    if (hasText) {
      btnMore.setImageResource(R.mipmap.message_send_enable);
      btnMore.setEnabled(true);
    } else {
      btnMore.setImageResource(R.mipmap.message_send_disable_icon);
      btnMore.setEnabled(false);
    }
  }

  /**
   * Appends to the end of the text rather than at the cursor, then moves the cursor to the end.
   */
  public void insertText(String text) {
    if (mEditInput != null) {
      String content = mEditInput.getText().toString();
      content += text;
      mEditInput.setText(content);
      mEditInput.setSelection(mEditInput.getText().length());
      btnMore.setImageResource(R.mipmap.message_send_enable);
      btnMore.setEnabled(true);
    }
  }

  /**
   * Stores the current text under targetId in the shared draftMap, using "" when there is no
   * text. DraftMsgEvent is posted only when the value differs from the previous entry, and a
   * missing entry counts as "". Example: old "hi", field empty → "" stored, event posted. Old "",
   * field empty → nothing posted.
   */
  public void saveDraft(String targetId) {
    if (mEditInput != null) {
      String content = mEditInput.getText().toString();
      String oldDraft = CommonConstants.draftMap.get(targetId) == null ? "" : CommonConstants.draftMap.get(targetId);
      if (!TextUtils.isEmpty(content)) {
        CommonConstants.draftMap.put(targetId, content);
      } else {
        CommonConstants.draftMap.put(targetId, "");
      }

      if (Objects.equals(oldDraft, content)) {
        return;
      }

      EventBus.getDefault().post(new DraftMsgEvent(targetId));
    }
  }

  public interface IConversationPannel {
    void onPanelShown();

    void onPanelHidden();
  }

  private Method stopTextActionModeMethod;
  private boolean longClicked;

  /**
   * Closes the text selection menu by calling the edit text's stopTextActionMode method through
   * reflection. The method lookup is cached. Runs only after a long-click or while text is
   * selected. Any exception is printed and ignored.
   */
  public void hideTextActionMode() {
    if (longClicked || mEditInput.hasSelection()) {
      try {
        longClicked = false;
        if (stopTextActionModeMethod == null) {
          stopTextActionModeMethod = ReflectUtil.getMethod(mEditInput, "stopTextActionMode");
        }
        stopTextActionModeMethod.setAccessible(true);
        stopTextActionModeMethod.invoke(mEditInput);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void hideBottomContainer() {
    if (mBottomContainer != null) {
      mBottomContainer.setVisibility(GONE);
      // Also collapses the field back to one line.
      mEditInput.setMaxLines(1);
      resetInputState();
    }
  }

  /**
   * Switches both call buttons' clickability together with their enabled or disabled icons.
   */
  public void setCallButtonsEnabled(boolean enabled) {
    if (enabled) {
      btVideoCall.setClickable(true);
      btVoiceCall.setClickable(true);
      btVideoCall.setImageResource(R.mipmap.message_videocall);
      btVoiceCall.setImageResource(R.mipmap.message_voicecall);
    } else {
      btVideoCall.setClickable(false);
      btVoiceCall.setClickable(false);
      btVideoCall.setImageResource(R.mipmap.message_videocall_disable);
      btVoiceCall.setImageResource(R.mipmap.message_voicecall_disable);
    }
  }

  @OnClick({
      R.id.btn_emoji, R.id.bt_camera, R.id.btn_more, R.id.bt_gift, R.id.bt_video_call, R.id.bt_voice_call
  }) public void onViewClicked(View v) {
    // Set before any branch, including send and call, so a keyboard close caused by this click
    // keeps the field multi-line.
    keepMultiLine = true;
    if (v.getId() == R.id.btn_emoji) {
      if (currentWidget == R.id.btn_emoji) {
        return;
      }
      showBottomContainer();
      setWidget(1);

      if (conversationPannelListener != null) {
        conversationPannelListener.onPanelShown();
      }
    } else if (v.getId() == R.id.btn_more) {
      sendMessage();
    } else if (v.getId() == R.id.bt_gift) {
      showBottomContainer();
      setWidget(2);
    } else if (v.getId() == R.id.bt_camera) {
      // The album cannot be opened during a live show; a toast is shown instead.
      if (LiveShowManager.Companion.getInstance().isInLive()) {
        CommonToast.show(KlCore.getContext().getString(vchat.common.R.string.need_to_exit_live));
        return;
      }

      openAlbum();
    } else if (v.getId() == R.id.bt_video_call) {
      if (contralPanelListener != null) {
        contralPanelListener.onVideoCallClick();
      }
    } else if (v.getId() == R.id.bt_voice_call) {
      if (contralPanelListener != null) {
        contralPanelListener.onVoiceCallClick();
      }
    }
  }

  public void setActivity(AppCompatActivity activity) {
    this.activity = activity;
  }

  /**
   * Sets the hint to the per-message charge when it is non-zero and the user is not VIP, with a
   * singular string for 1 and a plural string above 1. For example, 3 gives "3 " plus the plural
   * text, and VIP gives an empty hint. A negative charge for a non-VIP user leaves the hint
   * unchanged.
   */
  public void setCharge(ChargeInfo chargeInfo) {
    if (giftFragment != null) {
      giftFragment.onChargeInfo(chargeInfo);
    }
    if (chargeInfo.getNormal_message_charge_num() != 0 && !chargeInfo.isVip()) {
      if (chargeInfo.getNormal_message_charge_num() == 1) {
        mEditInput.setHint(chargeInfo.getNormal_message_charge_num() + " " + KlCore.getContext().getString(R.string.message_price_1));
      } else if (chargeInfo.getNormal_message_charge_num() > 1) {
        mEditInput.setHint(chargeInfo.getNormal_message_charge_num() + " " + KlCore.getContext().getString(R.string.message_price_hint));
      }
    } else {
      mEditInput.setHint("");
    }
  }

  public void setContralPanelListener(IContralPanel contralPanelListener) {
    this.contralPanelListener = contralPanelListener;
  }

  public void setConversationPannelListener(
      IConversationPannel conversationPannelListener) {
    this.conversationPannelListener = conversationPannelListener;
  }

  /**
   * Puts the cursor after the draft so typing continues at its end.
   */
  public void setDraftContent(String draftContent) {
    mEditInput.setText(draftContent);
    mEditInput.setSelection(draftContent.length());
  }

  /**
   * Moves the cursor to the end and sends a single DEL key-down to the field, so the field's own
   * key handling removes the character before the cursor.
   */
  public void deleteOneChar(int delete) {
    mEditInput.setFocusable(true);
    String content = mEditInput.getText().toString();
    if (!TextUtils.isEmpty(content)) {
      mEditInput.setSelection(content.length());
    }
    KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0,
        0, 0, 0,
        KeyEvent.FLAG_SOFT_KEYBOARD|KeyEvent.FLAG_KEEP_TOUCH_MODE);
    mEditInput.dispatchKeyEvent(keyEvent);
  }
}
