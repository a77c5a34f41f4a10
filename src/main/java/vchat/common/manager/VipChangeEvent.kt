package vchat.common.manager

/**
 * A VIP purchase ended: isSuccess when it went through.
 */
class VipChangeEvent(val isSuccess: Boolean)
