/*
 * Hosts a MatchFragment in a container built in code with a generated id.
 */
package vchat.contacts.match;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The match cards on a screen of their own.
 */
public class MatchActivityV2 extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        // Added only on first creation, so after recreation the restored fragment is not added a
        // second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(root.getId(), new MatchFragment()).commit();
        }
    }
}
