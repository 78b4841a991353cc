package com.vallaro;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.UncachedSpiceService;
import com.vallaro.activity.SplashScreen;
import com.vallaro.fragment.DealsOffersFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.FoodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app under Robolectric: the replacement server on a free port of
 * 127.0.0.1, the SpiceService binders Android would hand out, the launcher activity, and each activity
 * the app starts afterwards, driven the way Android would.
 */
public class AppHarness {
    private static FoodServer server;
    private static final List<Service> services = new ArrayList<Service>();

    public static synchronized String serverRoot() throws Exception {
        String root = System.getProperty("http.root");
        if (root != null) {
            return root;
        }
        if (server == null) {
            server = FoodServer.start(0);
        }
        return "http://127.0.0.1:" + server.port();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Points the app at the replacement server and registers the binders of the app's SpiceServices. */
    public static void host() throws Exception {
        prefs().edit().putString("http_root", serverRoot()).commit();
        Application app = RuntimeEnvironment.getApplication();
        // Android calls onServiceDisconnected only when a bound service dies, never on unbindService.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The previous test's services die with its process: their replies reach no later test.
        for (Service old : services) {
            old.onDestroy();
        }
        services.clear();
        bind(app, JacksonSpringAndroidSpiceService.class);
        bind(app, UncachedSpiceService.class);
    }

    private static void bind(Application app, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /** A new process: the app's singletons start empty, as they would after a cold start. */
    public static void coldStart() throws Exception {
        for (String name : new String[]{"AddressesSingleton", "BasketSingleton", "CacheResSingleton",
                "CitySingleton", "OrderSingleton", "RequestSender"}) {
            Field field = Class.forName("com.vallaro.singletons." + name).getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Constructor<FragmentChainSingleton> chain = FragmentChainSingleton.class.getDeclaredConstructor();
        chain.setAccessible(true);
        Field field = FragmentChainSingleton.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, chain.newInstance());
    }

    /** Starts SplashScreen and follows the activities it starts until one stays. */
    public static Activity start() throws Exception {
        coldStart();
        host();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launch).setup();
        Activity activity = follow(splash.get());
        // As a user would, let the deals pane of the start screen load before going elsewhere.
        Fragment extra = activity.getFragmentManager().findFragmentById(R.id.content_frame_extra);
        if (extra instanceof DealsOffersFragment) {
            waitFor(() -> ((DealsOffersFragment) extra).getListAdapter() != null);
        }
        return activity;
    }

    /** Lets the main looper run until the activity starts another one, then creates that one and goes on. */
    public static Activity follow(Activity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(cls, next).setup().get();
                end = System.currentTimeMillis() + 20000;
                continue;
            }
            if (settled(activity)) {
                return activity;
            }
        }
        return activity;
    }

    private static boolean settled(Activity activity) throws InterruptedException {
        Thread.sleep(50);
        idle();
        // An activity started during this idle is followed on the next round, not missed.
        return (!(activity instanceof SplashScreen) || activity.isFinishing())
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies come on RoboSpice's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
