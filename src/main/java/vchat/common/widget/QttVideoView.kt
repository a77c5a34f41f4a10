package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.kevin.core.imageloader.FaceImageView
import com.qukan.media.player.QkmPlayer
import com.qukan.media.player.utils.IQkmPlayer

/**
 * A thin video view over the Qukan player: a surface for the frames with a cover image above it. Subclasses
 * hear the player's events (onStartLoading, onPrepared, onPlayBegin, onVideoSizeChanged) and the view's own
 * (onVideoPrepared, onVideoStart, onVideoComplete, onVideoError); an IVideoPlayer listener hears them too.
 */
open class QttVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    IQkmPlayer.Listener {

    interface IVideoPlayer {
        fun onPrepared()
        fun onStart() {}
        fun onPause() {}
        fun onStop() {}
        fun onComplete()
        fun onError(status: Int)

        /** The first frame is on the screen. */
        fun onFirstFrameShow() {}
        fun onBufferStart() {}
        fun onBufferEnd() {}
    }

    private val surface = FrameLayout(context)
    val mVideoCover = FaceImageView(context)
    protected var mCoverUrl: String? = null

    /** Starts playing as soon as the player is prepared. */
    var mAutoPlay = true
    var mPrepared = false
        private set

    private var player: IQkmPlayer? = null
    private var videoUrl: String? = null
    private var startWhenPrepared = false
    private var preparing = false
    private var userStopped = false
    private var volume = 1f
    private var mute = false
    private var listener: IVideoPlayer? = null

    init {
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mVideoCover.visibility = View.GONE
        addView(mVideoCover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener {
            if (isControllable()) {
                if (isPlaying()) pausePlay() else startPlay()
            }
        }
    }

    open fun getAspectRatio(): IQkmPlayer.AspectRatio = IQkmPlayer.AspectRatio.AR_ASPECT_FIT_PARENT

    open fun getPlayerMode(): IQkmPlayer.PlayerMode = IQkmPlayer.PlayerMode.PLAYER_MODE_VOD

    open fun isLooping(): Boolean = false

    /** Whether a tap pauses and resumes. */
    open fun isControllable(): Boolean = true

    fun setVideoPlayerListener(listener: IVideoPlayer?) {
        this.listener = listener
    }

    /** A new source drops the player of the old one. */
    fun setVideoUrl(url: String?) {
        if (url != videoUrl) {
            resetPlayer()
            videoUrl = url
        }
    }

    /** Shows [url] over the surface until the first frame, and again after the end where a subclass does. */
    fun showCover(url: String?) {
        mCoverUrl = url
        if (!url.isNullOrEmpty()) {
            mVideoCover.visibility = View.VISIBLE
            mVideoCover.loadImage(url)
        }
    }

    fun setAudioVolume(volume: Float) {
        this.volume = volume
        applyVolume()
    }

    fun setMute(mute: Boolean) {
        this.mute = mute
        applyVolume()
    }

    private fun applyVolume() {
        player?.setVolume(if (mute) 0f else volume)
    }

    /** Opens the source; it plays once prepared if [autoStart] or [mAutoPlay] says so. */
    open fun prepare(autoStart: Boolean) {
        startWhenPrepared = autoStart || mAutoPlay
        val p = player ?: QkmPlayer().also {
            it.setListener(this)
            it.setDisplay(surface)
            player = it
        }
        p.setDataSource(videoUrl)
        p.setPlayerMode(getPlayerMode())
        p.setAspectRatio(getAspectRatio())
        p.setLooping(isLooping())
        applyVolume()
        preparing = true
        p.prepareAsync()
    }

    /**
     * Plays a prepared source, or prepares it and plays it then. A start the user did not ask for is
     * ignored after the user stopped the video.
     */
    open fun startPlay(isUserStarted: Boolean = true) {
        if (isUserStarted) {
            userStopped = false
        } else if (userStopped) {
            return
        }
        val p = player
        if (p != null && preparing) {
            startWhenPrepared = true
        } else if (p == null || !mPrepared) {
            prepare(true)
        } else {
            p.start()
        }
    }

    fun pausePlay() {
        val p = player ?: return
        if (preparing) {
            startWhenPrepared = false
        }
        if (p.isPlaying) {
            p.pause()
            listener?.onPause()
        }
    }

    open fun stopPlay(isUserStopped: Boolean = false) {
        if (isUserStopped) {
            userStopped = true
        }
        val p = player ?: return
        p.stop()
        mPrepared = false
        preparing = false
        listener?.onStop()
    }

    fun isPlaying(): Boolean = player?.isPlaying ?: false

    /** Drops the player; the next play opens the source anew. */
    fun resetPlayer() {
        player?.release()
        player = null
        mPrepared = false
        preparing = false
    }

    open fun release() {
        resetPlayer()
    }

    override fun onStartLoading() {
    }

    override fun onPrepared() {
        mPrepared = true
        preparing = false
        onVideoPrepared()
        listener?.onPrepared()
        if (startWhenPrepared && !userStopped) {
            player?.start()
        }
    }

    override fun onPlayBegin() {
        onVideoStart()
        listener?.onStart()
    }

    /** The first frame is there: the cover gives way to it. */
    override fun onVideoSizeChanged(width: Int, height: Int, rotation: Int) {
        mVideoCover.visibility = View.GONE
        listener?.onFirstFrameShow()
    }

    fun hideCover() {
        mVideoCover.visibility = View.GONE
    }

    override fun onCompletion() {
        onVideoComplete()
        listener?.onComplete()
    }

    override fun onError(what: Int, arg1: Int, arg2: Int) {
        mPrepared = false
        preparing = false
        onVideoError(what, arg1, arg2)
        listener?.onError(arg1)
    }

    open fun onVideoPrepared() {
    }

    open fun onVideoStart() {
    }

    open fun onVideoComplete() {
    }

    open fun onVideoError(what: Int, extra: Int, msg: Int) {
    }
}
