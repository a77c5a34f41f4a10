package vchat.common.mvp

import io.reactivex.schedulers.Schedulers

/** Runs the task on the IO threads and returns at once. */
fun runOnIoThread(task: Runnable) {
    Schedulers.io().scheduleDirect(task)
}
