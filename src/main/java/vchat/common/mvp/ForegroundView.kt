/*
 * A screen contract that adds nothing to IBaseView.
 */
package vchat.common.mvp

import com.innotech.deercommon.basemvp.IBaseView

interface ForegroundView : IBaseView
