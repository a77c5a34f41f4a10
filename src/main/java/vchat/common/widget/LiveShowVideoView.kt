/*
 * Plays a live stream in a fill-parent, non-looping video view and reports its playback phase to
 * an optional Callback. The base-class player hooks each set status: loading when loading starts,
 * play-beginning when playback begins, play once the video size is known, and idle after stopPlay.
 * The status setter calls the callback only when the value changes. onPrepared sets the volume to
 * 0 and starts playback as soon as the player is ready.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.qukan.media.player.utils.IQkmPlayer

class LiveShowVideoView : QttVideoView {

  interface Callback {
    fun onStatusChange(status: Int)
  }

  /**
   * Starts at 0, which matches none of the STATUS constants, so the first hook always notifies.
   */
  var status = 0
    set(value) {
       if (value != field) {
         field = value
         callback?.onStatusChange(value)
       }
    }

  var callback: Callback? = null

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    mVideoCover.scaleType = ImageView.ScaleType.CENTER_CROP
  }

  override fun onStartLoading() {
    super.onStartLoading()
    status = STATUS_LOADING
  }

  override fun onPlayBegin() {
    super.onPlayBegin()
    // The cover image is shown only when a cover URL has been set.
    if (!mCoverUrl.isNullOrEmpty()) {
      mVideoCover.visibility = View.VISIBLE
      mVideoCover.loadImage(mCoverUrl)
    }
    status = STATUS_PLAY_BEGINNING
  }

  override fun onVideoSizeChanged(width: Int, height: Int, rotation: Int) {
    super.onVideoSizeChanged(width, height, rotation)
    status = STATUS_PLAY
  }

  override fun onPrepared() {
    super.onPrepared()
    setAudioVolume(0f)
    startPlay(true)
  }

  override fun getAspectRatio(): IQkmPlayer.AspectRatio {
    return IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT
  }

  override fun getPlayerMode(): IQkmPlayer.PlayerMode {
    return IQkmPlayer.PlayerMode.PLAYER_MODE_LIVE_FLV
  }

  override fun isLooping(): Boolean {
    return false
  }

  override fun stopPlay(isUserStopped: Boolean) {
    super.stopPlay(isUserStopped)
    status = STATUS_IDLE
  }

  companion object {

    const val STATUS_IDLE = 1
    const val STATUS_LOADING = 2
    const val STATUS_PLAY_BEGINNING = 3
    const val STATUS_PLAY = 4

  }

}
