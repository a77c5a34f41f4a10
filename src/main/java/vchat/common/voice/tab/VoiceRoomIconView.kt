package vchat.common.voice.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.kevin.core.imageloader.FaceImageView
import vchat.common.R
import vchat.common.entity.RoomUser

/**
 * The floating icon of the room the user is in: its owner's avatar (tap: back to the room) and a close button.
 */
class VoiceRoomIconView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.voice_room_icon_view, this, true)
    }

    fun setUser(user: RoomUser?) {
        val header = findViewById<FaceImageView>(R.id.header)
        header.setPlaceholder(R.drawable.voice_room_icon_bg)
        header.loadImage(user?.thumbnailAvatar)
    }
}
