package vchat.common.mvp

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.kevin.core.app.KlCore

open class ForegroundPresenter<V> : ExecPresenter<V>() {

    /** The screen of the view while it is attached (dialogs need it), else the application. */
    val context: Context
        get() = (view as? Activity) ?: (view as? Fragment)?.activity ?: KlCore.getContext()
}
