/*
 * Driver: plays the Android system's part for the app under Robolectric, and no more. It starts
 * each activity and service the app asks for, runs the activity lifecycle (pause, stop, destroy,
 * restart), answers permission requests as a user who allows them, keeps the main looper going in
 * step with real time, and on each screen the app reaches prints the screen's class and its
 * visible texts and saves a PNG of it (under target/screens). It starts the server stand-in, and
 * WebPage plays the page loads of the app's WebViews from it. Used by the start command (AppStart)
 * and by the tests that run the app from its start.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public class AndroidSystem {

    private static final long STEP_MS = 20;
    private static final long MAX_ADVANCE_MS = 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /** The back stack, bottom first, with whether each one is resumed. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Boolean> resumed = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final List<Intent> otherApps = new ArrayList<>();
    private final File screens = new File("target/screens");
    private String lastScreen = "";
    private Toast lastToast;
    private int screenCount;
    private long lastStep = System.currentTimeMillis();
    /** After the Home key the app's screens stay paused until it is launched again. */
    private boolean inBackground;
    public boolean printScreens = true;
    /** Stand-ins that act in the system's time (the device) run here once a step. */
    public final List<Runnable> everyStep = new ArrayList<>();

    public AndroidSystem() {
        // The app leaves cursors open; the leak reports would hide what the screens show.
        dalvik.system.CloseGuard.setEnabled(false);
        // The server stand-in answers at R.string.api_url; WebViews' pages come from it.
        ServerStandIn.start(app);
        everyStep.add(() -> WebPage.loadPending(top()));
        everyStep.add(DeviceStandIn.inRange = new DeviceStandIn());
    }

    /** Launches the manifest's launcher activity, as a tap on the app's icon does. */
    public AndroidSystem launch() {
        return launch(null);
    }

    /** Launches the launcher activity with extras, as another app opening this one does. */
    public AndroidSystem launch(Intent extras) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) intent.putExtras(extras);
        inBackground = false;
        startActivity(intent);
        step();
        return this;
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) list.add(c.get());
        return list;
    }

    /** Intents the app sent to other apps (the store, the Wi-Fi picker, other apps' launchers). */
    public List<Intent> otherApps() {
        return otherApps;
    }

    /** Runs the app for ms of real time. */
    public AndroidSystem run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step();
        return this;
    }

    /** Runs the app until the condition holds; false when it did not within timeoutMs. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
        }
    }

    /** Runs until the top activity is of the given class; throws when it does not come. */
    public <T extends Activity> T await(Class<T> cls, long timeoutMs) {
        if (!runUntil(() -> cls.isInstance(top()), timeoutMs)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found "
                    + (top() == null ? "none" : top().getClass().getSimpleName()) + ", dialogs " + dialogTexts());
        }
        return cls.cast(top());
    }

    /** Taps the view with the given id on the top activity. */
    public AndroidSystem click(int id) {
        View view = top().findViewById(id);
        if (view == null) throw new AssertionError("no view " + id + " on " + top());
        view.performClick();
        step();
        return this;
    }

    /** Taps the first view on the top activity that shows the text. */
    public AndroidSystem tap(String text) {
        if (!tap(top().getWindow().getDecorView(), text)) throw new AssertionError("no \"" + text + "\" on " + top());
        step();
        return this;
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The back key, as the system hands it to the top activity. */
    public AndroidSystem pressBack() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        step();
        return this;
    }

    /** The Home key: the system closes its dialogs with the reason "homekey" and leaves the app. */
    public AndroidSystem pressHome() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        pauseTop();
        inBackground = true;
        step();
        return this;
    }

    /** The dialogs showing now, newest last. */
    public List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) list.add(d);
        return list;
    }

    public Dialog latestDialog() {
        List<Dialog> list = dialogs();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The visible texts of every dialog showing. */
    public List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : dialogs()) texts.addAll(texts(d.getWindow().getDecorView()));
        return texts;
    }

    /** The visible texts of the top activity. */
    public List<String> screenTexts() {
        return top() == null ? new ArrayList<>() : texts(top().getWindow().getDecorView());
    }

    /** One turn of the system: lifecycle, new activities and services, permissions, time. */
    public void step() {
        Intent intent;
        boolean changed = true;
        while (changed) {
            changed = false;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing() || stack.get(i).get().isDestroyed()) {
                    remove(i);
                    changed = true;
                }
            }
            Activity top = top();
            if (top != null && !inBackground && !resumed.get(stack.size() - 1)) {
                stack.get(stack.size() - 1).restart().start().resume();
                resumed.set(stack.size() - 1, true);
                changed = true;
            }
            if (top != null) answerPermissions(top);
        }
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The main looper's clock follows real time, which the app's own threads and timers use;
        // after a stall it catches up at most a second a step, so the device still answers between
        // the app's one-second polls instead of all of them running at once.
        long advance = Math.min(System.currentTimeMillis() - lastStep, MAX_ADVANCE_MS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advance));
        lastStep += advance;
        for (Runnable r : everyStep) r.run();
        showScreen();
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the permission dialog, answered in answerPermissions
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            otherApps.add(intent);
            System.out.println("[system] for another app: " + intent);
            return;
        }
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError("not in the manifest: " + component, e);
        }
        if (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (cls.isInstance(stack.get(i).get()) && !stack.get(i).get().isFinishing()) {
                    for (int j = stack.size() - 1; j > i; j--) stack.get(j).get().finish();
                    for (int j = stack.size() - 1; j > i; j--) remove(j);
                    ActivityController<? extends Activity> c = stack.get(i);
                    c.newIntent(intent);
                    if (!resumed.get(i)) {
                        c.restart().start().resume();
                        resumed.set(i, true);
                    }
                    return;
                }
            }
        }
        pauseTop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        resumed.add(true);
        controller.setup();
    }

    private void pauseTop() {
        int i = stack.size() - 1;
        if (i >= 0 && resumed.get(i)) {
            resumed.set(i, false);
            if (!stack.get(i).get().isFinishing()) stack.get(i).pause().stop();
        }
    }

    private void remove(int i) {
        ActivityController<? extends Activity> c = stack.get(i);
        if (!c.get().isDestroyed()) {
            if (resumed.get(i)) c.pause();
            c.stop().destroy();
        }
        stack.remove(i);
        resumed.remove(i);
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
            services.add(controller);
            // An IntentService handles the intent on its own worker thread, as on a device.
            controller.create().startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) return;
        answered.add(request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("[system] allowed " + Arrays.toString(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /** Prints and saves the screen when what it shows has changed. */
    private void showScreen() {
        Activity top = top();
        if (!printScreens || top == null) return;
        List<String> dialogTexts = dialogTexts();
        String page = WebPage.webViews(top.getWindow().getDecorView()).isEmpty() ? "" : " page " + WebPage.of(top).text();
        Toast toast = ShadowToast.getLatestToast();
        String screen = top.getClass().getSimpleName() + " " + screenTexts() + page
                + (dialogTexts.isEmpty() ? "" : " dialog " + dialogTexts)
                + (toast == null || toast == lastToast ? "" : " toast " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
        if (screen.equals(lastScreen)) return;
        lastScreen = screen;
        screenCount++;
        String name = String.format("%02d-%s", screenCount, top.getClass().getSimpleName());
        System.out.println("[screen " + name + "] " + screen);
        screens.mkdirs();
        save(top.getWindow().getDecorView(), new File(screens, name + ".png"));
        Dialog dialog = latestDialog();
        if (dialog != null) save(dialog.getWindow().getDecorView(), new File(screens, name + "-dialog.png"));
    }

    /** A WebView draws nothing here: the page's text is written in its place, line by line. */
    private static void drawPages(View root, Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(32);
        for (WebView web : WebPage.webViews(root)) {
            int[] at = new int[2];
            web.getLocationInWindow(at);
            float y = at[1] + 48;
            StringBuilder line = new StringBuilder();
            for (String word : WebPage.of((Activity) web.getContext()).text().split(" ")) {
                if (line.length() > 0 && paint.measureText(line + word) > root.getWidth() - 32) {
                    canvas.drawText(line.toString(), at[0] + 16, y, paint);
                    y += 44;
                    line.setLength(0);
                }
                line.append(word).append(' ');
            }
            canvas.drawText(line.toString(), at[0] + 16, y, paint);
        }
    }

    private static void save(View view, File file) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        drawPages(view, canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("[system] no screenshot: " + e);
        }
    }
}
