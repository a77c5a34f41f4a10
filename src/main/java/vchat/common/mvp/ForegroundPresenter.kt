package vchat.common.mvp

import android.content.Context
import com.kevin.core.app.KlCore

open class ForegroundPresenter<V> : ExecPresenter<V>() {

    val context: Context
        get() = KlCore.getContext()
}
