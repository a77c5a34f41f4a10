package vchat.common.manager

/**
 * A VIP purchase ended: isSuccess when it went through; info is the VIP state after it, type what was bought
 * (TYPE_VIP or TYPE_DIAMONDS, 0 when not told).
 */
class VipChangeEvent @JvmOverloads constructor(
    val isSuccess: Boolean,
    val info: VipManager.VipInfo? = null,
    val type: Int = 0
) {
    fun isVipRecharged(): Boolean = isSuccess && type == TYPE_VIP

    fun isDiamondRecharged(): Boolean = isSuccess && type == TYPE_DIAMONDS

    companion object {
        const val TYPE_VIP = 1
        const val TYPE_DIAMONDS = 2
    }
}
