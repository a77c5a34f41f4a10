package vchat.common.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.qukan.media.player.utils.IQkmPlayer

/**
 * A muted preview of a host's live stream in a list. The preview plays for PREVIEW_MS; then the stream
 * stops, the host's cover stands in for it and the listener hears onBlur.
 */
class LiveFaceVideoView(context: Context) : QttVideoView(context, null) {

    interface ILiveFaceVideoActon {
        fun onBlur()
    }

    /** The stream now set, null before the first. */
    var playUrl: String? = null
        private set

    private var listener: ILiveFaceVideoActon? = null
    private val handler = Handler(Looper.getMainLooper())
    private val blurRunnable = Runnable {
        stopPlay()
        listener?.onBlur()
    }

    init {
        setMute(true)
    }

    override fun getPlayerMode(): IQkmPlayer.PlayerMode = IQkmPlayer.PlayerMode.PLAYER_MODE_LIVE_FLV

    override fun getAspectRatio(): IQkmPlayer.AspectRatio = IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT

    override fun isControllable(): Boolean = false

    fun setListener(listener: ILiveFaceVideoActon?) {
        this.listener = listener
    }

    /** Plays another stream from its start. */
    fun setNewUrl(url: String) {
        handler.removeCallbacks(blurRunnable)
        playUrl = url
        setVideoUrl(url)
        startPlay(false)
    }

    fun resumePlay() {
        if (!isPlaying()) {
            startPlay(false)
        }
    }

    override fun onVideoStart() {
        handler.removeCallbacks(blurRunnable)
        handler.postDelayed(blurRunnable, PREVIEW_MS)
    }

    override fun stopPlay(isUserStopped: Boolean) {
        handler.removeCallbacks(blurRunnable)
        super.stopPlay(isUserStopped)
    }

    fun showBlurCover(url: String) {
        handler.removeCallbacks(blurRunnable)
        showCover(url)
    }

    fun hideBlurCover() {
        mCoverUrl = null
        mVideoCover.visibility = GONE
    }

    fun releasePlayer() {
        handler.removeCallbacks(blurRunnable)
        playUrl = null
        release()
    }

    companion object {
        const val PREVIEW_MS = 10_000L
    }
}
