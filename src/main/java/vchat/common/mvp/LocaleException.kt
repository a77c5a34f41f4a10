package vchat.common.mvp

import com.kevin.core.http.net.exception.RestException

/**
 * An error made readable for the user: the server's code and message, or a network error.
 */
class LocaleException(cause: Throwable) : RuntimeException(readable(cause), cause) {

    val code: Int = (cause as? RestException)?.code ?: -1

    private companion object {
        fun readable(cause: Throwable): String =
            if (cause is RestException) cause.message ?: "" else "Network error, please try again"
    }
}
