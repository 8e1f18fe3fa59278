/*
 * The host's part, not the app's: what Android does around the app and Robolectric leaves to the
 * caller. It points the app's settings at the stand-in cloud, creates the services the app starts
 * and connects its bindings, runs the main looper while replies arrive, opens the activities the
 * app starts (as the launcher and the activity manager would), and shows what a screen displays.
 * Used by the README's start command (StartApp) and the start tests.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvano.health.android3.App;
import com.lanvano.health.android3.service.MainService;
import com.lanvano.health.android3.utils.ActivityCollectorUtils;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.utils.SPUtils;
import com.s1.lib.config.SkynetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import standin.cloud.CloudServer;

public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudServer server;
    /** Every activity opened, in order. */
    public final List<Activity> opened = new ArrayList<>();
    private final Set<ServiceConnection> connected = new HashSet<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** Starts the stand-in cloud and points the app's REST base and check-in address at it. */
    public Host() throws IOException {
        freshProcess();
        server = CloudServer.start(0, new File("stubs/server/data"));
        SkynetConfig.SKYNET_FEED_URL = server.baseUrl() + "/";
        SPUtils.setStringValue(app, CommCenterService.KEY_CHECKIN_URL, server.baseUrl());
    }

    /**
     * Ends the cloud session (its threads would otherwise outlive the test, as they would not a
     * process), destroys the opened activities (they unregister from the app's buses) and stops the
     * cloud.
     */
    public void stop() {
        if (App.mHoinIOT != null && App.mHoinIOT.isConnect()) {
            App.mHoinIOT.logout();
            runUntil(() -> !App.mHoinIOT.isConnect());
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Robolectric makes a new App for each test but keeps the JVM's static fields. When the app's
     * process-wide singletons still belong to an earlier App, they are cleared and App.onCreate
     * runs again, as in a new process.
     */
    private void freshProcess() {
        if (ReflectionHelpers.getStaticField(HoinIOT.class, "mContext") == app.getApplicationContext()) {
            return;
        }
        String[][] singletons = {{"com.lanvofen.commcenter.iot.HoinIOT", "instance"},
                {"com.lanvofen.commcenter.service.LoginDataSource", "instance"},
                {"com.lanvofen.commcenter.network.SocketManager", "sSocketManager"},
                {"com.lanvofen.commcenter.network.NetworkCenter", "sNetworkCenter"},
                {"com.android.lanvofen.blecorelib.manager.BraceletManager", "manager"},
                {"com.lanvano.health.android3.utils.ActivityCollectorUtils", "sApplication"},
                {"com.lanvano.health.android3.utils.DialogUtil", "mProgress"},
                {"com.lanvano.health.android3.entity.UserBean", "userBean"}};
        for (String[] field : singletons) {
            ReflectionHelpers.setStaticField(load(field[0], Object.class), field[1], null);
        }
        ReflectionHelpers.setStaticField(MainService.class, "isLogSucc", false);
        ActivityCollectorUtils.getActivityList().clear();
        shadowOf(app).clearStartedServices(); // what the stale singletons started
        connected.addAll(shadowOf(app).getBoundServiceConnections());
        app.unregisterActivityLifecycleCallbacks(
                ReflectionHelpers.getStaticField(ActivityCollectorUtils.class, "ACTIVITY_LIFECYCLE"));
        app.onCreate();
    }

    /** Opens the activity the manifest's MAIN/LAUNCHER intent names, then what it opens in turn. */
    public Activity launch() {
        return follow(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /** Runs the app until the condition holds (at most 15 s): services, main looper, replies. */
    public void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        do {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            sleep();
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** The screen on top after what the app opened since: each started activity of the app's own is created and resumed. */
    public Activity follow(Activity screen) {
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Activity opened = open(next);
            if (opened != null) {
                screen = opened;
                runServices();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return screen;
    }

    /** Hands the result of a finished screen to the screen that started it for one. */
    public void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private Activity open(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            return null; // system screens (settings, permission dialog) are not part of the run
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(load(info.activityInfo.name, Activity.class), intent);
        controllers.add(controller);
        opened.add(controller.setup().get());
        return controller.get();
    }

    /** Creates each service the app started and connects the app's bindings to one that binds. */
    private void runServices() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                continue;
            }
            Service service = Robolectric.buildService(load(info.serviceInfo.name, Service.class), intent)
                    .create().startCommand(0, 1).get();
            // onBind is called on every started service, bound or not, whereas Android calls it
            // only when a client binds.
            IBinder binder = service.onBind(intent);
            if (binder == null) {
                continue;
            }
            // Every bound connection not yet in the set gets this service's binder, whatever it
            // asked to bind to; Android connects each one only to the service its intent names.
            for (ServiceConnection connection : new ArrayList<>(shadow.getBoundServiceConnections())) {
                if (connected.add(connection)) {
                    connection.onServiceConnected(new ComponentName(app, service.getClass()), binder);
                }
            }
        }
    }

    /** The texts a person sees on the screen: visible TextViews (buttons and fields too), with a field's hint while it is empty. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws the screen's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static void png(Activity screen, File file) throws IOException {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return (Class<? extends T>) Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Posts a form to the stand-in cloud's REST API, as a real client other than the app would. */
    public String post(String method, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + method).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return read(c.getInputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The verify code the stand-in cloud sent to the account (its outbox stands in for the SMS). */
    public String code(String account) throws IOException {
        String text = read(new URL(server.baseUrl() + "/outbox?account=" + URLEncoder.encode(account, "UTF-8")).openStream());
        return text.substring(text.length() - 6);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
