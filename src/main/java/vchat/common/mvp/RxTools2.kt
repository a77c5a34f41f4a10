package vchat.common.mvp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> exec(exec: IExec<T>) {
    Schedulers.io().scheduleDirect {
        try {
            val result = exec.doInBackground()
            AndroidSchedulers.mainThread().scheduleDirect { exec.onSuccess(result) }
        } catch (e: Exception) {
            AndroidSchedulers.mainThread().scheduleDirect { exec.onError(LocaleException(e)) }
        }
    }
}
