package vchat.common.base.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.Nullable;

import vchat.common.mvp.ForegroundActivity;

/**
 * A screen over the one below it: its window is see-through and fills the screen under the status bar.
 */
public abstract class BaseFullTranslucentActivity<P> extends ForegroundActivity<P> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setScreenMode(1);
    }
}
