package vchat.common.agora

import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * Puts this user's camera into a container; the preview shown before is taken out of its place.
 */
class LocalPreviewManager private constructor() {

    private var preview: WeakReference<View>? = null

    fun attach(container: ViewGroup) {
        preview?.get()?.let { (it.parent as? ViewGroup)?.removeView(it) }
        val engine = VoiceEngineManager.getInstance()
        engine.enableLocalVideo()
        val view = engine.createLocalView(container.context)
        preview = WeakReference(view)
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    companion object {
        @JvmStatic
        val instance = LocalPreviewManager()
    }
}
