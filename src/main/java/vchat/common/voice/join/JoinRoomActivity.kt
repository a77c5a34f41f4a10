/*
 * Collects a room name, a category and a seat-approval switch, then creates the room on a
 * background thread through RoomManager. On success it opens the room's message screen and closes
 * itself. The create button stays disabled while the request runs and is enabled again only when
 * it fails.
 */
package vchat.common.voice.join

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_join_room.*
import vchat.common.R
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.exec
import vchat.common.voice.RoomInfo
import vchat.common.voice.categoryDescMap
import vchat.common.voice.manager.RoomManager
import vchat.common.widget.CommonToast

/**
 * Creates a voice room: its name, category and whether a seat needs the host's approval; then opens it.
 */
class JoinRoomActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, JoinRoomActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_room)
        for ((category, text) in categoryDescMap()) {
            category_group.addView(RadioButton(this).apply {
                // The button's id is the category number, so checkedRadioButtonId later gives the
                // category itself.
                id = category
                setText(text)
            })
        }
        // mapOf keeps insertion order, so category 1 is checked first.
        category_group.check(categoryDescMap().keys.first())
        create.setOnClickListener { create() }
    }

    private fun create() {
        val name = room_name.text.toString().trim()
        if (name.isEmpty()) {
            CommonToast.showRes(R.string.join_room_name_empty)
            return
        }
        val category = category_group.checkedRadioButtonId
        // The type sent is 1 when a seat needs the host's approval, otherwise 0.
        val type = if (need_apply.isChecked) 1 else 0
        create.isEnabled = false
        exec(object : IExec<RoomInfo> {
            override fun doInBackground(): RoomInfo = RoomManager.getInstance().createRoom(name, category, type)

            override fun onSuccess(result: RoomInfo) {
                // The button is not enabled again here, because the screen finishes after opening
                // the room.
                RoomManager.getInstance().openRoomMessages(this@JoinRoomActivity)
                finish()
            }

            override fun onError(e: LocaleException) {
                create.isEnabled = true
                CommonToast.show(e.message)
            }
        })
    }
}
