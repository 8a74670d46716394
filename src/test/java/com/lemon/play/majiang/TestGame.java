package com.lemon.play.majiang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lemon.publish.GameSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts MainUI as Android does and drives it: the loading, touches, frames and the main looper. */
final class TestGame {
    static {
        // Nothing listens here, so the start's update check and policy fetch fail at once.
        System.setProperty("update.server", System.getProperty("update.server", "http://localhost:9/"));
        System.setProperty("privacy.url", System.getProperty("privacy.url", "http://localhost:9/privacy"));
    }

    private TestGame() {
    }

    /** A new MainUI, its loading finished and the progress dialog closed. */
    static MainUI start() {
        // Each test has a fresh main looper, so a loop step still marked pending from another test
        // will never run.
        PanelView.turnScheduled = false;
        MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
        await(() -> ui.progressDialog == null || !ui.progressDialog.isShowing());
        return ui;
    }

    /** A new game from the splash's start area, run until the table shows (phase 5). */
    static MainUI newGame() {
        MainUI ui = start();
        touch(ui.panelView, ui.panelView.viewWidth / 2f, ui.panelView.viewHeight * 0.8f);
        run(4000);
        return ui;
    }

    /** Runs the main looper, with what other threads post to it, until done. */
    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); SystemClock.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        idle();
    }

    /** Runs the main looper's queue, with what other threads posted to it. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for ms of its clock. */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the board as the screen would; the buttons light up as it draws. */
    static void frame(MainUI ui) {
        PanelView v = ui.panelView;
        v.draw(new Canvas(Bitmap.createBitmap(v.viewWidth, v.viewHeight, Bitmap.Config.ARGB_8888)));
    }

    /** What GameSettings' sound pool has played. */
    static ShadowSoundPool sounds(MainUI ui) throws Exception {
        Field pool = GameSettings.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(ui.config));
    }

    /** A touch down and up at (x, y) of the screen, dispatched as Android dispatches it. */
    static void touch(PanelView view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        send(view, MotionEvent.ACTION_UP, x, y);
    }

    static void send(PanelView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ((MainUI) view.getContext()).dispatchTouchEvent(event);
        event.recycle();
    }
}
