package vchat.faceme;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kevin.core.app.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs over a bottom bar.
 */
@Route(path = "/app/main")
public class MainActivity extends AppCompatActivity {
    private final List<Fragment> tabs = new ArrayList<>();
    private ViewPager pager;
    private RadioGroup bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.main_pager);
        bar = findViewById(R.id.main_tab_bar);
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
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) bar.getChildAt(position)).setChecked(true);
            }
        });
        bar.setOnCheckedChangeListener((group, checkedId) -> pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false));
    }

    @Override
    public void onBackPressed() {
        AppManager.getInstance().handleBackPressed(this);
    }
}
