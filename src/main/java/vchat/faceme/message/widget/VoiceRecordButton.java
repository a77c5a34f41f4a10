/*
 * A press-and-hold voice control that measures the press in its own touch listener and reports
 * outcome codes to a RecordListener. The minimum recording length comes from the app config, and a
 * vertical allowance comes from the screen height minus 60 dp; both are read once, when the view
 * is built. The listener must be set before touches are handled, because onTouch ignores touches
 * while it is null.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import vchat.common.manager.ConfigManager;
import vchat.common.util.DisplayUtil;
import vchat.faceme.message.R;

/**
 * Hold-to-record button that reports states through onRecordEvent. 10 is sent once the press has
 * lasted 300 ms. 12 is sent on a release under 300 ms or outside the area, and on a cancelled
 * gesture. 13 is sent on a release before the configured minimum length. Otherwise, 11 is sent via
 * resetRecordState.
 */
public class VoiceRecordButton extends LinearLayout implements View.OnTouchListener {
  private AppCompatImageView recordBtn;

  public AppCompatImageView getRecordBtn() {
    return recordBtn;
  }

  private RecordListener recordListener;

  public VoiceRecordButton(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VoiceRecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);

    // Listens on the whole container rather than only on the image.
    setOnTouchListener(this);
  }

  private void initView(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.view_voice_button, null);
    addView(view);
    recordBtn = view.findViewById(R.id.iv);

    // The screen height minus 60 dp, used as the lower allowance in isTouchInRecordArea.
    cancelThreshold = DisplayUtil.getScreenHeight(context) - DisplayUtil.dip2px(context, 60.0F);
    minRecordSeconds = ConfigManager.getInstance().getConfig().commonConfig.audioMinSecond;
  }

  private int cancelThreshold;

  /**
   * A release counts as inside only if raw X is in (0, screen width], and Y is neither above the
   * view's top nor beyond its bottom plus cancelThreshold.
   */
  private boolean isTouchInRecordArea(MotionEvent event) {
    if (event.getRawX() <= 0 || event.getRawX() > DisplayUtil.getScreenWidth(getContext())) {
      return false;
    }
    if (event.getRawY() < getTop() || event.getY() > (getBottom() + cancelThreshold)) {
      return false;
    }
    return true;
  }

  private long touchDownTime;
  private float minRecordSeconds;
  /**
   * Removed on release and on cancel, so a press shorter than 300 ms never reports 10.
   */
  private final Runnable reportPress = () -> recordListener.onRecordEvent(10);

  public void resetRecordState() {
    recordListener.onRecordEvent(11);
    recordBtn.setPressed(false);
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    // Returning false here lets touches pass through while disabled or without a listener.
    if (recordListener == null || !isEnabled() || !recordBtn.isEnabled()) {
      return false;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownTime = System.currentTimeMillis();

        // Report the touch-down only once it has lasted 300 ms
        postDelayed(reportPress, 300);
        recordBtn.setPressed(true);
        break;

      case MotionEvent.ACTION_UP:
        removeCallbacks(reportPress);
        if (isTouchInRecordArea(event)) {
          if (System.currentTimeMillis() - touchDownTime < 300) {
            recordListener.onRecordEvent(12);
          } else {
            // minRecordSeconds is in seconds, so it is scaled to milliseconds. For example, with
            // 1.5 a release after 1000 ms reports 13, and one after 2000 ms reports 11.
            if ((System.currentTimeMillis() - touchDownTime) < (minRecordSeconds * 1000)) {
              recordListener.onRecordEvent(13);
            } else {
              resetRecordState();
            }
          }
        } else {
          recordListener.onRecordEvent(12);
        }

        recordBtn.setPressed(false);
        break;
      case MotionEvent.ACTION_CANCEL:
        removeCallbacks(reportPress);
        recordListener.onRecordEvent(12);
        recordBtn.setPressed(false);
        break;
      default:
        break;
    }

    // Consuming the gesture makes sure this view receives the later UP or CANCEL.
    return true;
  }

  /**
   * Sets both the container and the image, since onTouch requires both to be enabled.
   */
  public void setEnable(boolean b) {
    setEnabled(b);
    recordBtn.setEnabled(b);
  }

  public interface RecordListener {
    void onRecordEvent(int state);
  }

  public void setRecordListener(RecordListener recordListener) {
    this.recordListener = recordListener;
  }
}
