/*
 * Lets a host react when an item's animation starts and ends.
 */
package vchat.video.club

interface AnimationCallBack {

    fun onAnimationStart()
    fun onAnimationEnd()

}
