/*
 * Shows which reward-ad step the user is on, and on the watch button loads and plays a box reward
 * ad through RewardAdHandle. The reward of a watched ad is claimed from the server before the
 * screen closes. A failed load or play only shows a toast and leaves the screen open.
 */
package vchat.common.ad;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kevin.core.http.utils.ToastUtil;

import vchat.common.R;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.ad.reward.RewardAdManager;

/**
 * The steps of free diamonds by reward ads: which step the user is at, and a button that plays the next ad.
 */
public class RewardStepActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_step);
        // The step arrives 0-based and is shown 1-based: current 2 with total 5 passes 3 and 5 to
        // the reward_step string.
        int current = getIntent().getIntExtra("reward_step_current", 0);
        int total = getIntent().getIntExtra("reward_step_total", 0);
        ((TextView) findViewById(R.id.reward_step)).setText(getString(R.string.reward_step, current + 1, total));
        findViewById(R.id.reward_close).setOnClickListener(v -> finish());
        findViewById(R.id.reward_watch).setOnClickListener(v -> RewardAdHandle.getInstance().show(this,
                new RewardAdManager.IRewardAd() {
                    @Override
                    public void onFailed(int position) {
                        ToastUtil.show(RewardStepActivity.this, getString(R.string.reward_no_ad));
                    }

                    @Override
                    public void onAdShowFailed(int position) {
                        ToastUtil.show(RewardStepActivity.this, getString(R.string.reward_no_ad));
                    }

                    @Override
                    public void onRewarded(boolean rewarded, String rewardId, int position) {
                        // An unwatched ad also ends here, because RewardAdManager reports
                        // onRewarded(false, ...) on close before onAdClosed, so the screen closes
                        // either way.
                        if (rewarded) {
                            RewardAdHandle.getInstance().reward(RewardStepActivity.this, position, rewardId);
                        }
                        finish();
                    }

                    @Override
                    public void onAdClosed(int position) {
                    }
                }));
    }
}
