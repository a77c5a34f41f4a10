/*
 * A full-screen, see-through dialog fragment for typing a chat message during a call. Once its
 * view exists, it focuses the input and raises the soft keyboard after a short delay. It closes
 * itself when the keyboard hides, when the empty area is tapped, or after a message is sent.
 * Sending hands the non-empty text to callBack and clears the field.
 */
package vchat.video.v2

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat

import vchat.common.mvp.BaseFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.util.SoftKeyboardStateHelper
import vchat.video.R

class FaceVideo2KeyBoard(val callBack: (CharSequence) -> Unit) :
        BaseFragmentDialog<ForegroundPresenter<*>>(), SoftKeyboardStateHelper.SoftKeyboardStateListener {
    /**
     * The no-argument constructor is what the fragment framework uses on recreation; the callback
     * is gone then, so a restored keyboard closes itself in onViewCreated.
     */
    constructor() : this({})

    /**
     * Nothing to do on open; only the keyboard closing matters here.
     */
    override fun onSoftKeyboardOpened(keyboardHeight: Int) {

    }

    /**
     * The dialog is only an input bar, so hiding the keyboard, for example with back, closes the
     * whole dialog.
     */
    override fun onSoftKeyboardClosed() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.fragment_key_board_theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.face_video_2_key_board_layout, null)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen with no dimming. The call stays fully visible underneath,
        // and the root view receives taps anywhere outside the input.
        dialog?.window?.run {
            val attrs = attributes
            attrs.dimAmount = 0f
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.height = ViewGroup.LayoutParams.MATCH_PARENT
            attrs.gravity = Gravity.BOTTOM or Gravity.CENTER
            attributes = attrs
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        SoftKeyboardStateHelper(view).addSoftKeyboardStateListener(this)
        // A tap on the root outside the input area closes the dialog.
        view.setOnClickListener {
            dismiss()
        }
        view.findViewById<ImageView>(R.id.send).setOnClickListener {
            view.findViewById<EditText>(R.id.edit_text).run {
                val message = text
                // With null or empty text, send does nothing and the dialog stays open.
                if (message.isNullOrEmpty()) {
                    return@run
                }
                view.findViewById<EditText>(R.id.edit_text).setText("")
                callBack(message)
                dismiss()
            }
        }
        // Focus and the IME request wait 200 ms so that the window is attached first. The context
        // check skips the work if the fragment was detached during the wait.
        view.findViewById<EditText>(R.id.edit_text).postDelayed({
            context?.run {
                view.findViewById<EditText>(R.id.edit_text).requestFocus()
                val inputManager = ContextCompat.getSystemService(this, InputMethodManager::class.java)
                inputManager?.showSoftInput(view.findViewById<EditText>(R.id.edit_text), InputMethodManager.SHOW_IMPLICIT)
            }
        }, 200)


    }
}
