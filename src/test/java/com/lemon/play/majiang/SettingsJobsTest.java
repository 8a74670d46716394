/*
 * Drives MainUI through TestGame under Robolectric to check what GameSettings loads at start, what
 * the menu opens, how Settings' choices come back into a running game, and how the privacy dialog
 * behaves. Each test first writes preferences, then starts MainUI with TestGame.start, then acts
 * through menu items, touches and runs of the main looper. The privacy tests point the privacy.url
 * system property at a MockWebServer. keepPolicyUrl saves that property before each test, and
 * restorePolicyUrl writes it back and shuts the server down, so the next test starts from
 * TestGame's default address.
 */
package com.lemon.play.majiang;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lemon.publish.GameSettings;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.uuapps.play.ddmj.yx.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 8, 9, 11 and 12: GameSettings as MainUI, Settings and the privacy dialog join it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /** Settings' list positions, and the voice lists' entries (男声 first). */
    static final int VOICE = 0, DOWN = 1, RIGHT = 2, BG = 5, BOY = 0, GIRL = 1;

    /**
     * Started only by the privacy tests that serve the policy; restorePolicyUrl shuts it down
     * after every test.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The privacy.url value seen before the test, written back after it so a test's server address
     * does not outlive the test.
     */
    private String policyUrl;

    @Before
    public void keepPolicyUrl() {
        TestGame.idle(); // TestGame's defaults are set before they are kept
        // Read after TestGame's static block has run, so the value is TestGame's default rather
        // than null; System.setProperty in restorePolicyUrl throws NullPointerException on a null
        // value.
        policyUrl = System.getProperty("privacy.url");
    }

    @After
    public void restorePolicyUrl() throws Exception {
        System.setProperty("privacy.url", policyUrl);
        server.shutdown();
    }

    @Test
    public void firstStartLoadsSettingsAndScoresOnTheSplashAndFinishesLoading() {
        // Settings' choices live in the default preferences: sound off, the left seat's voice "1"
        // and background "4". Asserted below as soundOpened 0 and seatWinds {1, 0, 1, 1}, so the
        // left seat is index 3, turned from the default 0 to 1.
        defaults().edit().putBoolean("key_options_voice", false).putString("key_options_left", "1")
                .putString("iBgIndex", "4").commit();
        // Scores go in the app's own preferences file, not the default one, and come back as
        // ui.scores in seat order 0 to 3.
        prefs().edit().putInt("MaJiangeScore0", 90).putInt("MaJiangeScore1", -30)
                .putInt("MaJiangeScore2", -20).putInt("MaJiangeScore3", -40).commit();
        MainUI ui = TestGame.start();
        // layout main, no ads; the first day is recorded and is still today
        assertSame(ui.findViewById(android.R.id.content), ui.panelView.getParent().getParent());
        assertNull(ui.adContainer);
        // With no firstDay stored, the start writes today's yyyyMMdd date, so isNotToday is false.
        assertEquals(today(), prefs().getString("firstDay", null));
        assertFalse(ui.config.isNotToday());
        assertEquals(0, ui.config.soundOpened);
        assertArrayEquals(new int[] {1, 0, 1, 1}, ui.config.seatWinds);
        assertArrayEquals(new int[] {90, -30, -20, -40}, ui.scores);
        // Still -1 although "4" is stored: the settings test below shows a background index is
        // applied only once a game starts.
        assertEquals(-1, ui.config.bgIndex);
        // A progress of 100 and a closed dialog mark the loading that TestGame.start waits for as
        // done.
        assertEquals(100, ui.progress);
        assertFalse(ui.progressDialog.isShowing());
        ImageView dice = ui.findViewById(R.id.imageview1); // setupAnimations ran
        assertEquals(10, ((AnimationDrawable) dice.getDrawable()).getNumberOfFrames());
        assertTrue(ui.config.dialog.isShowing()); // the policy is not agreed yet
    }

    @Test
    public void laterDayStartsWithTheAdsLayoutAndNoPrivacyDialogOnceAgreed() {
        // A firstDay long past plus ysxy stored as true picks the ads layout and makes no privacy
        // dialog.
        prefs().edit().putString("firstDay", "20000101").putBoolean("ysxy", true).commit();
        MainUI ui = TestGame.start();
        assertNotSame(ui.findViewById(android.R.id.content), ui.panelView.getParent().getParent());
        assertNotNull(ui.adContainer);
        // In the ads layout, networkReceiver is registered for connectivity broadcasts.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(ui.networkReceiver));
        // firstGGDay is written on the first ads start; writing an old date back makes
        // isFirstGGDayToday false, so the check reads the stored value on each call.
        assertEquals(today(), prefs().getString("firstGGDay", null));
        assertTrue(ui.config.isFirstGGDayToday());
        prefs().edit().putString("firstGGDay", "20000101").commit();
        assertFalse(ui.config.isFirstGGDayToday());
        assertNull(ui.config.dialog);
    }

    @Test
    public void menuOpensPrivacySettingsNewGameAndExit() throws Exception {
        MainUI ui = TestGame.start();
        ShadowSoundPool pool = TestGame.sounds(ui);
        ui.findViewById(R.id.MenuButton).performClick();
        // With sound on by default, the menu button plays effect77 through GameSettings' sound
        // pool.
        assertTrue(pool.wasResourcePlayed(R.raw.effect77));

        // The dialog shown at start is kept, so the check below proves that the yszc item builds a
        // new dialog instead of showing the old one again.
        android.app.Dialog startDialog = ui.config.dialog;
        shadowOf(ui).clickMenuItem(R.id.yszc);
        assertNotSame(startDialog, ui.config.dialog);
        assertTrue(ui.config.dialog.isShowing());

        shadowOf(ui).clickMenuItem(R.id.menu_test);
        // menu_test starts Settings for a result; settings() below uses the same path.
        ShadowActivity.IntentForResult settings = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());

        ui.Over(); // no game runs: a new game at once, with the default background
        shadowOf(ui).clickMenuItem(R.id.menu_settings);
        // settingsPending is set, bgIndex becomes 0, and the panel enters phase 2.
        assertTrue(MainUI.settingsPending);
        assertEquals(0, ui.config.bgIndex);
        assertEquals(2, ui.panelView.phase);
        // 4000 ms of looper time carries the new game from phase 2 to the table at phase 5, the
        // same span that TestGame.newGame runs.
        TestGame.run(4000);
        assertEquals(5, ui.panelView.phase);
        shadowOf(ui).clickMenuItem(R.id.menu_settings); // a game runs: 放弃 / 取消
        AlertDialog giveUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前局未结束，是否放弃？", shadowOf(giveUp).getMessage());
        assertEquals("取消", giveUp.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Giving up starts another game, back at phase 2 once the looper has run.
        giveUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.idle();
        assertEquals(2, ui.panelView.phase);

        shadowOf(ui).clickMenuItem(R.id.menu_exit);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出吗？", shadowOf(exit).getMessage());
        assertEquals("取消", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 退出: FinishListener
        TestGame.idle();
        assertTrue(ui.isFinishing());
        // soundOpened was 1 with the default preferences, so the exit turns it to 0.
        assertEquals(0, ui.config.soundOpened);
    }

    @Test
    public void settingsShowTheChoicesAndApplyThemBackInTheGame() {
        MainUI ui = TestGame.start();
        // BG, then entry 3; without a running game the choice is not applied and bgIndex stays -1.
        settings(ui, BG, 3);
        assertEquals(-1, ui.config.bgIndex); // no game yet: the splash stays
        startGame(ui);
        assertEquals(3, ui.config.bgIndex);
        // Kept, to check that a new background index loads a new bitmap.
        Bitmap before = ui.panelView.backgroundBitmap;
        // VOICE toggles sound off, DOWN then GIRL sets the bottom seat's voice, and BG then 6 sets
        // the background; each list takes two values from picks.
        Settings s = settings(ui, VOICE, DOWN, GIRL, BG, 6);
        assertEquals("女声", s.downPref.getSummary());
        assertEquals("女声", s.rightPref.getSummary());
        assertEquals("男声", s.upPref.getSummary());
        assertEquals("唯美紫", s.bgIndexPref.getSummary());
        assertEquals(0, ui.config.soundOpened);
        // Only seatWinds[0] changes, from the default 1 to 0, because only the bottom seat was
        // picked.
        assertArrayEquals(new int[] {0, 0, 1, 0}, ui.config.seatWinds);
        assertEquals(6, ui.config.bgIndex);
        assertNotSame(before, ui.panelView.backgroundBitmap);
        // The choice is stored as a string in the default preferences, which a fresh Settings
        // reads for its summary below.
        assertEquals("6", defaults().getString("iBgIndex", null));
        MainUI.instance = null; // Settings brought back without MainUI shows the stored choices
        s = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("唯美紫", s.bgIndexPref.getSummary());
        MainUI.instance = ui;
    }

    @Test
    public void soundOffPlaysNothingAndOnAgainPlaysInEachSeatsVoice() throws Exception {
        MainUI ui = TestGame.start();
        assertEquals(1, ui.config.soundOpened); // the defaults: sound on, boy girl boy girl
        assertArrayEquals(new int[] {1, 0, 1, 0}, ui.config.seatWinds);
        ShadowSoundPool pool = TestGame.sounds(ui);
        // A lone VOICE toggles sound off; after that, neither the started game nor the menu button
        // plays music7, effect77 or effect78.
        settings(ui, VOICE);
        pool.clearPlayed();
        startGame(ui);
        TestGame.run(4000);
        ui.findViewById(R.id.MenuButton).performClick();
        for (int id : new int[] {R.raw.music7, R.raw.effect77, R.raw.effect78}) {
            assertFalse(pool.wasResourcePlayed(id));
        }
        // VOICE again turns sound back on; DOWN then GIRL and RIGHT then BOY give seats 0 and 1
        // the voices opposite to the defaults.
        settings(ui, VOICE, DOWN, GIRL, RIGHT, BOY);
        pool.clearPlayed();
        ui.findViewById(R.id.MenuButton).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.effect77));
        // Seat s plays tile s + 1 in its own voice, so seat 0 says girl1 and seat 3 keeps its
        // default girl4.
        for (int seat = 0; seat < 4; seat++) {
            ui.config.playCardSound(seat, seat + 1);
        }
        int[] spoken = {R.raw.girl1, R.raw.boy2, R.raw.boy3, R.raw.girl4};
        int[] otherVoice = {R.raw.boy1, R.raw.girl2, R.raw.girl3, R.raw.boy4};
        for (int seat = 0; seat < 4; seat++) {
            assertTrue(pool.wasResourcePlayed(spoken[seat]));
            assertFalse(pool.wasResourcePlayed(otherVoice[seat]));
        }
        ui.config.playMusic(7);
        // A SoundPool loop value of 0 plays the track once without repeating.
        assertEquals(0, pool.getResourcePlaybacks(R.raw.music7).get(0).loop); // once: nothing stops it
    }

    @Test
    public void privacyNotYetAgreedAsksThenAgreeStoresItAndTheConsentAnswer() throws Exception {
        // Two bodies are queued: one for the fetch at start, one for the dialog reopened from yszc
        // after agreeing.
        server.enqueue(new MockResponse().setBody("隐私政策正文"));
        server.enqueue(new MockResponse().setBody("隐私政策正文"));
        server.start();
        System.setProperty("privacy.url", server.url("/privacy").toString());
        MainUI ui = TestGame.start();
        GameSettings c = ui.config;
        // The fetch runs on another thread; await keeps running the main looper until the answer
        // has made the agree button visible.
        TestGame.await(() -> c.agreeButton.getVisibility() == VISIBLE);
        assertEquals("隐私政策正文", c.contentText.getText().toString());
        assertEquals(VISIBLE, c.cancelButton.getVisibility());
        assertEquals(GONE, c.confirmButton.getVisibility());
        assertEquals(GONE, c.agreeLayout.getVisibility());
        assertFalse(shadowOf(c.dialog).isCancelable());

        // Agreeing stores ysxy as true and closes the dialog. With ysxyQX not stored, a consent
        // AlertDialog comes before any permission request.
        c.agreeButton.performClick();
        assertTrue(prefs().getBoolean("ysxy", false));
        assertFalse(c.dialog.isShowing());
        assertNull(shadowOf(ui).getLastRequestedPermission()); // no consent yet: it is asked first
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // Its positive button stores ysxyQX as true.
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.idle();
        assertTrue(prefs().getBoolean("ysxyQX", false));

        shadowOf(ui).clickMenuItem(R.id.yszc); // agreed: the text and the check box row
        TestGame.await(() -> c.agreeLayout.getVisibility() == VISIBLE);
        assertEquals("隐私政策正文", c.contentText.getText().toString());
        for (View button : new View[] {c.confirmButton, c.cancelButton, c.agreeButton}) {
            assertEquals(GONE, button.getVisibility());
        }
        ((CheckBox) c.dialog.findViewById(R.id.privacy_check)).setChecked(false);
        // Unchecking the box closes the dialog.
        assertFalse(c.dialog.isShowing());
    }

    @Test
    public void privacyNetworkErrorOrAFailedAnswerShowsOnlyConfirmWhichRequestsThePermissions() throws Exception {
        // ysxyQX is already stored, so confirm below goes straight to the permission request.
        prefs().edit().putBoolean("ysxyQX", true).commit();
        MainUI ui = TestGame.start(); // nothing listens at the policy address
        GameSettings c = ui.config;
        assertOnlyConfirm(c);
        // The 404 here and the 500 below give the same error text and buttons as the refused
        // connection at start.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        System.setProperty("privacy.url", server.url("/privacy").toString());
        shadowOf(ui).clickMenuItem(R.id.yszc);
        assertOnlyConfirm(c);
        server.enqueue(new MockResponse().setResponseCode(500));
        shadowOf(ui).clickMenuItem(R.id.yszc);
        assertOnlyConfirm(c);
        // Only the two reopenings reach this server; the fetch at start went to TestGame's default
        // address.
        assertEquals(2, server.getRequestCount());

        c.confirmButton.performClick(); // consent given: the permissions are asked through RxJava
        assertFalse(c.dialog.isShowing());
        // All three permissions are asked in one request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(ui).getLastRequestedPermission().requestedPermissions));

        Message unreadable = Message.obtain(); // StatusCallback's state 1: a toast
        unreadable.arg1 = 1;
        ui.handler.sendMessage(unreadable);
        TestGame.idle();
        assertEquals("读取协议文件异常", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the error state, then checks its text and that confirm is the only one of the four
     * controls still shown.
     */
    private static void assertOnlyConfirm(GameSettings c) {
        TestGame.await(() -> c.confirmButton.getVisibility() == VISIBLE);
        assertEquals("网络连接异常，无法正常读取隐私政策和用户协议", c.contentText.getText().toString());
        for (View hidden : new View[] {c.cancelButton, c.agreeButton, c.agreeLayout}) {
            assertEquals(GONE, hidden.getVisibility());
        }
    }

    /** Opens Settings from the menu, clicks the preferences at the given positions (for a list,
     * then the entry to pick), and goes back to MainUI with the result. */
    private static Settings settings(MainUI ui, int... picks) {
        shadowOf(ui).clickMenuItem(R.id.menu_test);
        ShadowActivity.IntentForResult request = shadowOf(ui).getNextStartedActivityForResult();
        // MainUI asks for Settings with request code 0, and receiveResult below hands back that
        // same request's intent.
        assertEquals(0, request.requestCode);
        Settings s = Robolectric.buildActivity(Settings.class, request.intent).setup().get();
        // A list preference uses two values, its position and then the entry in its AlertDialog,
        // so i skips the second. VOICE takes one click. For example, picks {VOICE, DOWN, GIRL}
        // clicks voice, then the down list, then entry 1.
        for (int i = 0; i < picks.length; i++) {
            shadowOf(s.getListView()).performItemClick(picks[i]);
            if (picks[i] != VOICE) {
                AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
                shadowOf(list).clickOnItem(picks[++i]);
                list.dismiss(); // what the list's dismiss posted to its window does on a device
                TestGame.idle();
            }
        }
        // Finishing Settings and passing RESULT_OK to MainUI stands for returning from it; the
        // result carries no data.
        s.finish();
        shadowOf(ui).receiveResult(request.intent, Activity.RESULT_OK, null);
        return s;
    }

    private static void startGame(MainUI ui) {
        // Mid width, 80% down the panel: the splash's start area, the same point TestGame.newGame
        // touches.
        TestGame.touch(ui.panelView, ui.panelView.viewWidth / 2f, ui.panelView.viewHeight * 0.8f);
    }


    /**
     * The app's own file, named MainUI.packageName: firstDay, firstGGDay, ysxy, ysxyQX and the
     * scores are read and written here.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainUI.packageName, 0);
    }

    /**
     * The file Settings writes: the key_options_* entries and iBgIndex.
     */
    private static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Today in the yyyyMMdd form that firstDay and firstGGDay are stored and compared in.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
