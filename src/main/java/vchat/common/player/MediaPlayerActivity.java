/*
 * Plays the file path or URL passed in the KEY_PATH extra in a VideoView with standard controls.
 * It closes when playback completes, when the close button is tapped, or when no path was given.
 * start adds FLAG_ACTIVITY_NEW_TASK when called from a context that is not an activity, which
 * Android requires in that case.
 */
package vchat.common.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import vchat.common.R;

/**
 * Plays one video, a local file or a URL, full screen.
 */
public class MediaPlayerActivity extends AppCompatActivity {
    public static final String KEY_PATH = "media_path";

    private VideoView videoView;

    public static void start(Context context, String pathOrUrl) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra(KEY_PATH, pathOrUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_player_activity);
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        String path = getIntent().getStringExtra(KEY_PATH);
        // Without a path there is nothing to play. Returning here leaves videoView null, which
        // onPause and onDestroy check for.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> finish());
        if (path.contains("://")) {
            videoView.setVideoURI(Uri.parse(path));
        } else {
            videoView.setVideoPath(path);
        }
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
