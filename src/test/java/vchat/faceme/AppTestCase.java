package vchat.faceme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import adnetwork.AdNetwork;
import stubserver.AppServer;
import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.manager.UserManager;

/** Runs the app under Robolectric against the server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected AppServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = AppServer.start(0);
        System.setProperty("VCHAT_SERVER", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // a screen the manifest lacks fails to open, as on a phone
        systemApps();
        ARouter.openDebug();
        freshEventBus();
        noAds();
    }

    /** The phone's own screens that answer the app: permission requests, the share sheet, the camera, settings, links. */
    private void systemApps() {
        String permissions = app.getPackageManager().buildRequestPermissionsIntent(new String[]{"any"}).getPackage();
        String[][] screens = {{permissions, PackageManager.ACTION_REQUEST_PERMISSIONS}, {"android", Intent.ACTION_CHOOSER},
                {"com.android.camera", MediaStore.ACTION_IMAGE_CAPTURE},
                {"com.android.settings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package"},
                {"com.android.browser", Intent.ACTION_VIEW, "http", "https", "market"}};
        for (String[] screen : screens) {
            ComponentName name = new ComponentName(screen[0], screen[0] + ".Main");
            IntentFilter filter = new IntentFilter(screen[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            for (int i = 2; i < screen.length; i++) {
                filter.addDataScheme(screen[i]);
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
        }
    }

    /**
     * Robolectric drops the main looper's queue after each test; an event still queued there would leave EventBus's
     * main-thread poster waiting for it, and no later main-thread event would arrive. Each test gets its own bus.
     */
    private static void freshEventBus() {
        try {
            field(EventBus.class, "defaultInstance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The ad network and the app's ad managers would hand a test's unshown ads on to the next; each test has none. */
    private static void noAds() {
        try {
            ((java.util.Map<?, ?>) field(AdNetwork.class, "INVENTORY").get(null)).clear();
            for (Object ads : new Object[]{RewardAdManager.getInstance(), InterstitialAdManager.getInstance()}) {
                field(ads.getClass(), "ready").set(ads, null);
                field(ads.getClass(), "loading").set(ads, false);
                ((java.util.List<?>) field(ads.getClass(), "waiting").get(ads)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of the app's or a library's process-wide state, opened to be reset. */
    private static java.lang.reflect.Field field(Class<?> owner, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stopServer() {
        // what the test left posted still runs: a dropped post would hold state (a LiveData's pending value) for later tests
        shadowOf(Looper.getMainLooper()).idle();
        UserManager.getInstance().logout();
        SPUtils.getInstance().clear(); // SPUtils keeps its preferences across tests
        ARouter.getInstance().destroy();
        server.stop();
    }

    /** Runs the main looper until the condition holds; background work gets up to five seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the app started, past permission requests. */
    protected Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** The next screen the app starts, opened as the system would. */
    protected <T extends Activity> T openNext(Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        if (!next[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " but was " + next[0]);
        }
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Re-creates the activity as on a rotation: the fragment of this type restored with it, or null. */
    protected static <T extends Fragment> T recreate(ActivityController<? extends FragmentActivity> controller, Class<T> type) {
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
