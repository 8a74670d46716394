package com.lemon.play.majiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the app as Android would (the manifest's application and launcher
 * activity) and a user's commands are played from the file named by the property "play", one a
 * line: touch X Y, key back|menu, menu ITEM, button positive|negative|neutral, wait MS,
 * screen FILE. After each command it prints the dialogs and toasts showing and the phase.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private Activity activity;
    private int toasts;
    private Bitmap screen;

    @Test
    public void play() throws Exception {
        // the update check and the policy go to this machine unless the run names a server
        System.setProperty("update.server", System.getProperty("update.server", "http://localhost:9/"));
        System.setProperty("privacy.url", System.getProperty("privacy.url", "http://localhost:9/privacy"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(launcher, launch).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            String[] word = line.trim().split("\\s+");
            if (word[0].isEmpty() || word[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            run(word);
            show();
        }
    }

    private void run(String[] word) throws Exception {
        switch (word[0]) {
            case "touch":
                touch(MotionEvent.ACTION_DOWN, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                touch(MotionEvent.ACTION_UP, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                break;
            case "key":
                int code = word[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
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
        frame();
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
    private void show() {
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
        if (activity instanceof MainUI && ((MainUI) activity).panelView != null) {
            System.out.println("  phase " + ((MainUI) activity).panelView.phase);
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
