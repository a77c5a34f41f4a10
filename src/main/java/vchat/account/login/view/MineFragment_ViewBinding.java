/*
 * Connects a MineFragment to its inflated layout. The constructor looks up each required view in
 * source, stores it in the fragment's field, and gives 11 clickable views a debounced listener
 * that forwards to onViewClicked. The clickable views are also kept in this object's own fields,
 * so that unbind can detach their listeners after clearing the fragment's fields. unbind may run
 * only once per binding.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.account.R;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as already cleared.
   */
  private MineFragment target;

  /**
   * These fields keep each clickable view only so unbind can remove its listener. Note that
   * viewSetMyCost here holds the set_my_cost entry, not the fragment's divider field of the same
   * name.
   */
  private View viewRemainingDiamond;

  private View viewVisitor;

  private View viewMyLevel;

  private View viewTaskCenter;

  private View viewSetMyCost;

  private View viewAnchorCenter;

  private View viewHostCenter;

  private View viewRecommend;

  private View viewUserProfile;

  private View viewWallet;

  private View viewSetting;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type.
    // The quoted text names the field for that error message.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", UserAvatarView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", UserNameView.class);
    target.ID = Utils.findRequiredViewAsType(source, R.id.ID, "field 'ID'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.signature = Utils.findRequiredViewAsType(source, R.id.signature, "field 'signature'", TextView.class);
    target.constellation = Utils.findRequiredViewAsType(source, R.id.constellation, "field 'constellation'", TextView.class);
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", FaceImageView.class);
    target.itemVip = Utils.findRequiredViewAsType(source, R.id.item_vip, "field 'itemVip'", ItemVip.class);
    // Views that need both a field and a click handler are found once as a plain View and cast
    // separately, so that the same instance receives the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.remaining_diamond, "field 'remainingDiamonds' and method 'onViewClicked'");
    target.remainingDiamonds = Utils.castView(view, R.id.remaining_diamond, "field 'remainingDiamonds'", AppCompatTextView.class);
    viewRemainingDiamond = view;
    // The debouncing listener ignores a click that follows another too quickly, then forwards the
    // tapped view to onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.not_enough_tips = Utils.findRequiredViewAsType(source, R.id.not_enough_tips, "field 'not_enough_tips'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.visitor, "field 'itemVisitor' and method 'onViewClicked'");
    target.itemVisitor = Utils.castView(view, R.id.visitor, "field 'itemVisitor'", ItemMine.class);
    viewVisitor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_level, "field 'my_level' and method 'onViewClicked'");
    target.my_level = Utils.castView(view, R.id.my_level, "field 'my_level'", ItemMine.class);
    viewMyLevel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.task_center, "field 'taskCenter' and method 'onViewClicked'");
    target.taskCenter = Utils.castView(view, R.id.task_center, "field 'taskCenter'", ItemMine.class);
    viewTaskCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_my_cost, "field 'setMyCost' and method 'onViewClicked'");
    target.setMyCost = Utils.castView(view, R.id.set_my_cost, "field 'setMyCost'", ItemMine.class);
    viewSetMyCost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This is the fragment's divider next to the set-cost entry; it is bound without a listener.
    target.viewSetMyCost = Utils.findRequiredView(source, R.id.view_set_my_cost, "field 'viewSetMyCost'");
    view = Utils.findRequiredView(source, R.id.anchor_center, "field 'anchorCenter' and method 'onViewClicked'");
    target.anchorCenter = Utils.castView(view, R.id.anchor_center, "field 'anchorCenter'", ItemMine.class);
    viewAnchorCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.viewAnchorCenter = Utils.findRequiredView(source, R.id.view_anchor_center, "field 'viewAnchorCenter'");
    view = Utils.findRequiredView(source, R.id.host_center, "field 'host_center' and method 'onViewClicked'");
    target.host_center = Utils.castView(view, R.id.host_center, "field 'host_center'", ItemMine.class);
    viewHostCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.view_host_center = Utils.findRequiredView(source, R.id.view_host_center, "field 'view_host_center'");
    target.view_red_dot = Utils.findRequiredView(source, R.id.view_red_dot, "field 'view_red_dot'");
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    target.completePercent = Utils.findRequiredViewAsType(source, R.id.complete_percent, "field 'completePercent'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.recommend, "field 'recommend' and method 'onViewClicked'");
    target.recommend = Utils.castView(view, R.id.recommend, "field 'recommend'", ItemMine.class);
    viewRecommend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.recommendLine = Utils.findRequiredView(source, R.id.recommend_line, "field 'recommendLine'");
    // user_profile, wallet and setting have no fragment field. They are bound only to route their
    // clicks to onViewClicked.
    view = Utils.findRequiredView(source, R.id.user_profile, "method 'onViewClicked'");
    viewUserProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wallet, "method 'onViewClicked'");
    viewWallet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'onViewClicked'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind a second time finds target already null and throws, so the target is cleared
    // before any other work.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the views. setUserVisibleHint relies
    // on this by null-checking not_enough_tips.
    target.avatar = null;
    target.name = null;
    target.ID = null;
    target.age = null;
    target.signature = null;
    target.constellation = null;
    target.flag = null;
    target.itemVip = null;
    target.remainingDiamonds = null;
    target.not_enough_tips = null;
    target.itemVisitor = null;
    target.my_level = null;
    target.taskCenter = null;
    target.setMyCost = null;
    target.viewSetMyCost = null;
    target.anchorCenter = null;
    target.viewAnchorCenter = null;
    target.host_center = null;
    target.view_host_center = null;
    target.view_red_dot = null;
    target.iv_photo = null;
    target.completePercent = null;
    target.recommend = null;
    target.recommendLine = null;

    // Removing each listener breaks the link from the views back to the fragment, which the
    // anonymous listeners capture through target.
    viewRemainingDiamond.setOnClickListener(null);
    viewRemainingDiamond = null;
    viewVisitor.setOnClickListener(null);
    viewVisitor = null;
    viewMyLevel.setOnClickListener(null);
    viewMyLevel = null;
    viewTaskCenter.setOnClickListener(null);
    viewTaskCenter = null;
    viewSetMyCost.setOnClickListener(null);
    viewSetMyCost = null;
    viewAnchorCenter.setOnClickListener(null);
    viewAnchorCenter = null;
    viewHostCenter.setOnClickListener(null);
    viewHostCenter = null;
    viewRecommend.setOnClickListener(null);
    viewRecommend = null;
    viewUserProfile.setOnClickListener(null);
    viewUserProfile = null;
    viewWallet.setOnClickListener(null);
    viewWallet = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
  }
}
