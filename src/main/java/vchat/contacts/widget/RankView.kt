/*
 * Cycles through the given users one at a time on the main looper. show displays users[index] and
 * posts next, which calls show with the following index, so each call leaves one step pending.
 * setUser restarts from the first user, and release removes the pending step.
 */
package vchat.contacts.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.kevin.core.imageloader.FaceImageView
import vchat.common.greendao.user.User
import vchat.contacts.R

/**
 * The match ranking's top users, one after the other every few seconds: place, avatar and name.
 */
class RankView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val handler = Handler(Looper.getMainLooper())
    private val avatar: FaceImageView
    private val place: TextView
    private val name: TextView
    private var users: List<User> = emptyList()
    private var index = 0
    private val next = Runnable { show(index + 1) }

    init {
        LayoutInflater.from(context).inflate(R.layout.rank_view, this)
        avatar = findViewById(R.id.rank_avatar)
        place = findViewById(R.id.rank_place)
        name = findViewById(R.id.rank_name)
        avatar.asCircle()
    }

    fun setUser(users: List<User>) {
        this.users = users
        show(0)
    }

    private fun show(i: Int) {
        // Dropping any pending step first keeps a single cycle when setUser comes mid-cycle. An
        // empty list stops here and leaves the old views as they were.
        handler.removeCallbacks(next)
        if (users.isEmpty()) {
            return
        }
        // This wraps around: with 3 users, the step after index 2 asks for 3 and shows 0. The
        // place shows index + 1.
        index = i % users.size
        val user = users[index]
        place.text = (index + 1).toString()
        name.text = user.showNickname
        avatar.loadImage(user.thumbnailAvatar)
        // A single user stays shown with no step posted.
        if (users.size > 1) {
            handler.postDelayed(next, STEP_MS)
        }
    }

    fun release() {
        handler.removeCallbacks(next)
    }

    private companion object {
        const val STEP_MS = 3000L
    }
}
