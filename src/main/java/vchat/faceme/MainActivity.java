/*
 * Hosts the tabs in a ViewPager kept in step with a RadioGroup bar. addTab adds a button and a
 * fragment at the same index, so a page position equals its button's child index. A swipe checks
 * the matching button, and a checked button moves the pager without animation. An int extra can
 * pick the tab at start or on a new intent. A user who is not logged in is sent to the phone
 * login, and the screen closes before any view is built.
 */
package vchat.faceme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.app.AppManager;

import java.util.ArrayList;
import java.util.List;

import vchat.account.login.view.MineFragment;
import vchat.common.manager.UserManager;
import vchat.common.provider.PageNavigation;
import vchat.common.voice.tab.VoiceTabFragment;
import vchat.contacts.main.MainContentFragment;
import vchat.contacts.match.MatchFragment;
import vchat.contacts.match.VideoMatchingFragment;
import vchat.faceme.message.view.fragment.ConversationListFragment;

/**
 * The main screen: the tabs over a bottom bar.
 */
@Route(path = "/app/main")
public class MainActivity extends AppCompatActivity {
    /**
     * The list follows the same order as the bar's buttons, and the adapter reads from it.
     */
    private final List<Fragment> tabs = new ArrayList<>();
    private ViewPager pager;
    private RadioGroup bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserManager.getInstance().isLogin()) {
            // nobody to show the tabs to: the phone login instead
            ARouter.getInstance().build("/account/login_mobile").navigation(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.main_pager);
        bar = findViewById(R.id.main_tab_bar);
        // The tabs in their order: home, match, rooms, messages, me.
        addTab(R.string.main_tab_home, new MainContentFragment());
        addTab(R.string.match_tab, new VideoMatchingFragment());
        addTab(R.string.cards_tab, new MatchFragment());
        addTab(R.string.main_tab_rooms, new VoiceTabFragment());
        addTab(R.string.main_tab_messages, new ConversationListFragment());
        addTab(R.string.main_tab_me, new MineFragment());
        // With this behaviour, the pager reports page changes to fragments through
        // setUserVisibleHint.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        // Every tab keeps its view while another is shown.
        pager.setOffscreenPageLimit(tabs.size());
        // Checking the button fires the bar listener, which sets the current page again. ViewPager
        // does not select an already current page anew, so the two listeners don't loop.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) bar.getChildAt(position)).setChecked(true);
            }
        });
        // Button ids are generated, so the page comes from the button's position in the bar, not
        // from its id.
        bar.setOnCheckedChangeListener((group, checkedId) -> pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false));
        selectTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent);
    }

    /** The tab a caller asked for (PageNavigation.toMainTab). */
    private void selectTab(Intent intent) {
        // The value is -1 when no tab was asked for, and any index outside the tabs is ignored.
        int tab = intent.getIntExtra(PageNavigation.KEY_MAIN_TAB, -1);
        if (tab >= 0 && tab < tabs.size()) {
            pager.setCurrentItem(tab, false);
        }
    }

    private void addTab(int title, Fragment fragment) {
        RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.main_tab_button, bar, false);
        // A unique id lets the RadioGroup keep exactly one button checked.
        button.setId(View.generateViewId());
        button.setText(title);
        // Only the first tab starts checked. The bar listener is set after all tabs are added, so
        // this moves no page.
        button.setChecked(tabs.isEmpty());
        bar.addView(button);
        tabs.add(fragment);
    }

    /** A result a tab asked for through this screen (e.g. the match history) goes on to the tabs. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every added tab gets the result, and tabs not yet attached are skipped.
        for (Fragment tab : tabs) {
            if (tab.isAdded()) {
                tab.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to AppManager rather than the default finish.
        AppManager.getInstance().handleBackPressed(this);
    }
}
