package com.lemon.play.majiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.QueuedWork;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.publish.GameSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric hosts the app as Android would (the manifest's application and launcher
 * activity, the activities it starts, their results) and a user's commands are played from the
 * file named by the property "play", one a line: touch X Y, key back|menu, menu ITEM,
 * button positive|negative|neutral, click TEXT, wait MS, screen FILE, restart, network on|off.
 * After each command it prints the dialogs and toasts showing, the sounds played and the phase.
 * With the property "data", the app's preferences are read from that folder and written back.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /** The activities started, the showing one on top. */
    private final Deque<ActivityController<? extends Activity>> started = new ArrayDeque<>();
    private Activity activity;
    private int toasts;
    private Bitmap screen;
    private SoundPool pool;
    private int heard;

    @Test
    public void play() throws Exception {
        // the update check and the policy go to this machine unless the run names a server
        System.setProperty("update.server", System.getProperty("update.server", "http://localhost:9/"));
        System.setProperty("privacy.url", System.getProperty("privacy.url", "http://localhost:9/privacy"));
        Context context = RuntimeEnvironment.getApplication();
        File prefs = new File(context.getDataDir(), "shared_prefs");
        String data = System.getProperty("data");
        if (data != null) {
            copy(new File(data), prefs); // a later launch of the same install
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(launch);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            String[] word = line.trim().split("\\s+");
            if (word[0].isEmpty() || word[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            run(word, line.trim().substring(word[0].length()).trim());
            show();
        }
        if (data != null) {
            QueuedWork.waitToFinish(); // the writes still pending, as when an activity stops
            copy(prefs, new File(data));
        }
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        to.mkdirs();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Starts the activity of the intent over the showing one, as Android does. */
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> kind = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> under = started.peek();
        if (under != null) {
            under.pause();
        }
        started.push(Robolectric.buildActivity(kind, intent).setup());
        if (under != null) {
            under.stop();
        }
        activity = started.peek().get();
        screen = null;
    }

    /** Opens what the showing activity started, or goes back from a finished one with its result. */
    private void follow() throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getPackageName().equals(activity.getPackageName())) {
            open(next.intent);
            System.out.println("  activity: " + activity.getClass().getSimpleName());
        } else if (activity.isFinishing() && started.size() > 1) {
            ActivityController<? extends Activity> done = started.pop();
            done.pause();
            ActivityController<? extends Activity> under = started.peek();
            under.restart();
            shadowOf(under.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                    shadowOf(done.get()).getResultIntent());
            under.resume();
            done.stop().destroy();
            activity = under.get();
            screen = null;
            System.out.println("  activity: " + activity.getClass().getSimpleName());
        }
    }

    private void run(String[] word, String rest) throws Exception {
        switch (word[0]) {
            case "touch":
                touch(MotionEvent.ACTION_DOWN, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                touch(MotionEvent.ACTION_UP, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                break;
            case "key":
                int code = word[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
                Dialog top = code == KeyEvent.KEYCODE_BACK ? topDialog() : null; // back goes to a dialog first
                if (top != null) {
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                } else {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                break;
            case "click":
                click(rest);
                break;
            case "restart":
                activity = started.peek().recreate().get(); // the same process: the native state stays
                screen = null;
                break;
            case "network":
                network(word[1].equals("on"));
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(word[1], "id", activity.getPackageName()));
                break;
            case "button":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof AlertDialog) {
                    int which = word[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                            : word[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                    ((AlertDialog) dialog).getButton(which).performClick();
                } else {
                    // a dialog of its own layout: its first shown button is the negative, the last the positive
                    List<Button> buttons = new ArrayList<>();
                    views(dialog.getWindow().getDecorView(), buttons, Button.class);
                    buttons.get(word[1].equals("negative") ? 0 : buttons.size() - 1).performClick();
                }
                break;
            case "wait":
                long end = SystemClock.uptimeMillis() + Long.parseLong(word[1]);
                while (SystemClock.uptimeMillis() < end) {
                    // real time passes too, for the loading and network threads
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, end - SystemClock.uptimeMillis())));
                    frame();
                }
                break;
            case "screen":
                try (FileOutputStream out = new FileOutputStream(word[1])) {
                    frame().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + word[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        shadowOf(Looper.getMainLooper()).idle();
        frame();
    }

    /** The dialog showing over the showing activity, the latest shown; null for none. */
    private Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == activity) {
                top = dialog;
            }
        }
        return top;
    }

    /** Clicks what shows the text in the top window: a row of a list, else the view that takes clicks. */
    private void click(String text) {
        Dialog top = topDialog();
        View root = top != null ? top.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (clickShown(root, text)) {
            return;
        }
        // a row out of sight: the list is scrolled to each of its rows in turn, as a user scrolls
        List<AdapterView> lists = new ArrayList<>();
        views(root, lists, AdapterView.class);
        for (AdapterView<?> list : lists) {
            for (int position = 0; position < list.getCount(); position++) {
                list.setSelection(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                if (clickShown(list, text)) {
                    return;
                }
            }
        }
        throw new IllegalArgumentException("nothing shows: " + text);
    }

    private static boolean clickShown(View root, String text) {
        List<TextView> texts = new ArrayList<>();
        views(root, texts, TextView.class);
        for (TextView found : texts) {
            if (!found.getText().toString().trim().equals(text)) {
                continue;
            }
            for (View view = found; view.getParent() instanceof View; view = (View) view.getParent()) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return true;
                }
                if (view.isClickable()) {
                    view.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    /** The connection comes or goes, with the broadcast that Android sends. */
    private void network(boolean on) {
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? info : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /** Draws the screen as the display would; PanelView lights its buttons as it draws. */
    private Bitmap frame() {
        View decor = activity.getWindow().getDecorView();
        if (screen == null) {
            screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(screen));
        return screen;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** What a user sees besides the board: the dialogs' words, new toasts, and the phase. */
    private void show() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<TextView> texts = new ArrayList<>();
                views(dialog.getWindow().getDecorView(), texts, TextView.class);
                StringBuilder words = new StringBuilder("  dialog:");
                for (TextView text : texts) {
                    if (text.isShown() && text.getText().length() > 0) {
                        words.append(" [").append(text.getText()).append(']');
                    }
                }
                System.out.println(words);
            }
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        sounds();
        if (activity instanceof MainUI && ((MainUI) activity).panelView != null) {
            System.out.println("  phase " + ((MainUI) activity).panelView.phase);
        }
    }

    /** The sounds played since the last command, by their names in res/raw. */
    private void sounds() throws Exception {
        Field field = GameSettings.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool now = MainUI.instance == null ? null : (SoundPool) field.get(MainUI.instance.config);
        if (now != pool) {
            pool = now;
            heard = 0;
        }
        if (pool == null) {
            return;
        }
        ShadowSoundPool shadow = shadowOf(pool);
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadow, "playedSounds");
        SparseIntArray resources = ReflectionHelpers.getField(shadow, "idToRes");
        StringBuilder words = new StringBuilder("  sounds:");
        for (; heard < played.size(); heard++) {
            words.append(' ').append(activity.getResources().getResourceEntryName(resources.get(played.get(heard).soundId)));
        }
        if (words.length() > "  sounds:".length()) {
            System.out.println(words);
        }
    }

    /** The shown views of a kind under root, in layout order. */
    private static <T extends View> void views(View root, List<T> found, Class<T> kind) {
        if (kind.isInstance(root) && root.isShown()) {
            found.add(kind.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), found, kind);
            }
        }
    }
}
