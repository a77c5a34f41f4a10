package vchat.common.mvp

/**
 * A failure whose message is meant for the user as it is.
 */
class NotifyUserException(message: String) : RuntimeException(message)
