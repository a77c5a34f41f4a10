/*
 * Shows the given rules text in a tips dialog under a fixed title with no cancel button; each call
 * to show builds a new dialog.
 */
package vchat.faceme.message.room.game.adventure

import android.content.Context
import vchat.common.widget.dialog.TipsDialog
import vchat.faceme.message.R

/**
 * The adventure game's rules in a dialog.
 */
class AdventureGameRules(private val context: Context, private val rules: String) {

    fun show() {
        TipsDialog.builder().apply {
            setTitleRes(R.string.adventure_game_rules_title)
            setContent(rules)
            setShowCancel(false)
        }.build(context).show()
    }
}
