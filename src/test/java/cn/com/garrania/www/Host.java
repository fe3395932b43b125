package cn.com.garrania.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests need of the host: the app's running task, the main looper, the screens. */
public final class Host {
    private Host() {
    }

    /** A device always has the app's own task; Robolectric's ActivityManager has none. */
    public static void giveRunningTask() {
        // A single task whose top activity is WelcomeActy; tests call this before starting any
        // screen.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "cn.com.garrania.www.acty.welcome.WelcomeActy");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create through visible; idling afterwards delivers what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller.get();
    }

    /** Only creates the screen: no reply gets in until {@link #show} starts it. */
    public static <T extends Activity> ActivityController<T> create(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).create();
    }

    public static void show(ActivityController<? extends Activity> created) {
        created.start().postCreate(null).resume().visible();
        idle();
    }

    /** Starts the screen that the given one asked for last. */
    public static Activity follow(Activity from) throws Exception {
        // This takes the intent off the queue: a second call with no newer start gets null and
        // throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(screen, next);
    }

    /**
     * Runs the main looper, its clock going on as on a device (frames, layout, delayed messages), until
     * the condition holds; Volley answers through it. At most 20 s.
     */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because the looper's clock only moves when idleFor
        // advances it.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // 50 ms of looper time per round, then 50 ms of real sleep so background threads can
            // post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Waits until no loading dialog shows. */
    public static void awaitLoaded() throws InterruptedException {
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof cn.com.garrania.www.dialog.LoadingDlg && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits for the next dialog after the given one and answers its message. */
    public static String awaitDialog(Dialog before) throws InterruptedException {
        // Compared by identity with before; with null, any dialog that has a title ends the wait.
        await(() -> ShadowDialog.getLatestDialog() != before && lastDialogText() != null);
        return lastDialogText();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Signs in through LoginActy as a person would and answers the MainActy it opens. */
    public static Activity signIn(String mobile, String password) throws Exception {
        Activity login = start(cn.com.garrania.www.acty.index.LoginActy.class);
        type(login, R.id.la_et_phoneNum, mobile);
        type(login, R.id.la_et_password, password);
        login.findViewById(R.id.la_bn_login).performClick();
        // Login finishes once signed in; follow then starts the screen it asked for.
        await(login::isFinishing);
        return follow(login);
    }

    /** The code of the last SMS the gateway stand-in accepted for the mobile, or "". */
    public static String smsCode(String mobile) {
        // Needs the stubs.run system property; Paths.get throws NullPointerException when it is
        // unset.
        java.nio.file.Path outbox = java.nio.file.Paths.get(System.getProperty("stubs.run"), "sms-outbox.txt");
        String code = "";
        if (java.nio.file.Files.exists(outbox)) {
            java.util.List<String> lines;
            try {
                lines = java.nio.file.Files.readAllLines(outbox, java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            for (String line : lines) {
                // The code is the digits between 【 and 】; a later matching line replaces an
                // earlier one, so the last SMS wins.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("【(\\d+)】").matcher(line);
                // The "|" after the mobile stops one number from matching a longer one that starts
                // with it.
                if (line.startsWith(mobile + "|") && m.find()) {
                    code = m.group(1);
                }
            }
        }
        return code;
    }

    /** Row i of the drop-down list that the screen's popupwindow shows, as its adapter makes it. */
    public static android.view.View popupRow(Activity screen, int i) throws Exception {
        // getDeclaredField searches only the screen's own class, so the field must be declared
        // there, not in a superclass.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField("popupwindow");
        field.setAccessible(true);
        android.widget.ListView list = (android.widget.ListView) ((android.widget.PopupWindow) field.get(screen))
                .getContentView().findViewById(R.id.qbh_list);
        // With no convertView, each call builds a new row.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.sel_text);
    }

    /** The live threads of all request queues (Volley's cache and network dispatchers). */
    public static int requestThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counted by class name, so any live thread class under com.android.volley counts.
            if (thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley.")) {
                count++;
            }
        }
        return count;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last (ErrorDialog's title). */
    public static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or it has no de_title view.
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.de_title);
        return title == null ? null : title.getText().toString();
    }
}
