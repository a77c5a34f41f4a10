package vchat.common.agora

/**
 * The voice rooms' time window changed: type 1 its settings, otherwise it opened or closed.
 */
class VoiceTimeEvent(val type: Int)
