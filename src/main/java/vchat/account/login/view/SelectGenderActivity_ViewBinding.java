/*
 * Binds SelectGenderActivity's annotated fields to views found under a given root and wires the
 * three clickable views to its onViewClicked handler; unbind undoes all of it. The clickable views
 * are also kept in private fields only so their listeners can be removed later.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.innotech.deercommon.ui.FaceToolbar;
import com.kevin.core.imageloader.FaceImageView;

import vchat.account.R;

public class SelectGenderActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as released.
     */
    private SelectGenderActivity target;

    private View viewFaceMale;
    private View viewFaceFemale;
    private View viewNext;

    @UiThread
    public SelectGenderActivity_ViewBinding(final SelectGenderActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if no view with the id exists or it has the wrong type, so a
        // layout mismatch fails at bind time instead of later.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaceToolbar.class);
        view = Utils.findRequiredView(source, R.id.face_male, "field 'face_male' and method 'onViewClicked'");
        target.face_male = Utils.castView(view, R.id.face_male, "field 'face_male'", FaceImageView.class);
        viewFaceMale = view;
        // ButterKnife's debouncing listener drops a click that follows another too quickly. It
        // forwards the view itself, so onViewClicked can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tv_male = Utils.findRequiredViewAsType(source, R.id.tv_male, "field 'tv_male'", TextView.class);
        target.male = Utils.findRequiredViewAsType(source, R.id.view_male, "field 'male'", FaceImageView.class);
        view = Utils.findRequiredView(source, R.id.face_female, "field 'face_female' and method 'onViewClicked'");
        target.face_female = Utils.castView(view, R.id.face_female, "field 'face_female'", FaceImageView.class);
        viewFaceFemale = view;
        // Same wiring for the female face.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tv_female = Utils.findRequiredViewAsType(source, R.id.tv_female, "field 'tv_female'", TextView.class);
        target.female = Utils.findRequiredViewAsType(source, R.id.view_female, "field 'female'", FaceImageView.class);
        view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
        target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
        viewNext = view;
        // Same wiring for next; all three views share one handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectGenderActivity target = this.target;
        // A second unbind fails fast instead of touching fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.toolbar = null;
        target.face_male = null;
        target.tv_male = null;
        target.male = null;
        target.face_female = null;
        target.tv_female = null;
        target.female = null;
        target.next = null;

        // Removing the listeners drops their captured reference to the activity, so the views no
        // longer keep it alive.
        viewFaceMale.setOnClickListener(null);
        viewFaceMale = null;
        viewFaceFemale.setOnClickListener(null);
        viewFaceFemale = null;
        viewNext.setOnClickListener(null);
        viewNext = null;
    }
}
