/*
 * Robolectric tests of MainUI's banner ads and of its update check. Ads are shown only on a start
 * later than the stored first day, so laterDay writes a past day into the shared preferences
 * before TestGame.start. The network tests send connectivity broadcasts with a shadow NetworkInfo
 * and count reloads through MainUI.connectCount and adAttempts. The update tests run a
 * MockWebServer through withServer, which points the "update.server" system property at it and
 * restores the old value afterwards.
 */
package com.lemon.play.majiang;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.base.update.UpdateChecker;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsAndUpdateTest {
    /**
     * Same yyyyMMdd form as the day getSoftUpdate is expected to hold after a successful download.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** The first day is recorded as a past one, so the next start shows the ads. */
    private static void laterDay() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the past day is stored before the MainUI that reads it
        // is created.
        app.getSharedPreferences(MainUI.packageName, 0).edit().putString("firstDay", "20000101").commit();
    }

    /** A start on a later day than the first, which shows the ads. */
    private static MainUI startSecondDay() {
        laterDay();
        return TestGame.start();
    }

    private static Intent connectivity(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // valueOf(state.name()) works because CONNECTED and DISCONNECTED are names in both
        // NetworkInfo.State and NetworkInfo.DetailedState.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    private static void network(boolean connected) {
        RuntimeEnvironment.getApplication().sendBroadcast(connectivity(connected));
        // TestGame.idle follows each broadcast so that the counts asserted next include the
        // receiver's work.
        TestGame.idle();
    }

    @Test
    public void secondDayShowsTheBannerAndAClickRemovesIt() {
        MainUI ui = startSecondDay();
        assertEquals(1, ui.adContainer.getChildCount());
        // One attempt: the load made on start, which placed the single banner view.
        assertEquals(1, ui.adAttempts);
        ui.adContainer.getChildAt(0).performClick();
        assertTrue(ui.adPending);
        assertTrue(ui.adClosed);
        assertEquals(0, ui.adContainer.getChildCount());
        ui.cleanAd(); // leaving after the close must not unregister the receiver twice
    }

    @Test
    public void firstDayHasNoAds() {
        MainUI ui = TestGame.start();
        assertNull(ui.adContainer);
        ui.cleanAd(); // leaving without ads has no receiver to unregister
    }

    @Test
    public void closeWaitsForMoreThanEightShows() {
        MainUI ui = startSecondDay();
        // Seven reloads on top of the load made on start give the 8 attempts asserted next.
        for (int i = 1; i < 8; i++) {
            ui.adManager.reload();
        }
        assertEquals(8, ui.adAttempts);
        // At 8 attempts closeAd returns false and the banner stays; only after the ninth reload
        // does the close remove it.
        assertFalse(ui.closeAd());
        assertEquals(1, ui.adContainer.getChildCount());
        ui.adManager.reload();
        ui.closeAd();
        assertTrue(ui.adClosed);
        assertEquals(0, ui.adContainer.getChildCount());
    }

    @Test
    public void receiverReloadsOnFirstReconnectAndLeavingCleans() {
        laterDay();
        // Only onCreate runs here, so the receiver can be called by hand before any ad has been
        // shown.
        MainUI ui = Robolectric.buildActivity(MainUI.class).create().get();
        ui.networkReceiver.onReceive(ui, connectivity(false)); // offline before the first ad shows
        // Waits until there is no progress dialog or it is hidden, so the checks below see the
        // state after the offline answer.
        TestGame.await(() -> ui.progressDialog == null || !ui.progressDialog.isShowing());
        assertEquals(0, MainUI.connectCount);
        assertEquals(0, ui.adAttempts);
        network(true);
        // Two connects are counted but adAttempts stays at 1: only the first reconnect reloads the
        // ad.
        network(true);
        assertEquals(2, MainUI.connectCount);
        assertEquals(1, ui.adAttempts);
        network(false);
        // A disconnect followed by a connect reloads again, making 2 attempts.
        network(true);
        assertEquals(2, ui.adAttempts);

        ui.cleanAd();
        assertEquals("inactive", ui.adManager.getStatus());
        assertEquals(0, ui.adContainer.getChildCount());
        network(true);
        // After cleanAd a further connect broadcast leaves connectCount at 0.
        assertEquals(0, MainUI.connectCount);
    }

    private static MainUI startAndCheck(MockWebServer server, int requests) {
        MainUI ui = TestGame.start();
        // Waits until the server has seen at least the given number of requests, since the check
        // is not finished when start returns.
        TestGame.await(() -> server.getRequestCount() >= requests);
        return ui;
    }

    private interface Check {
        void run(MockWebServer server) throws Exception;
    }

    /** Runs check with an update server serving versionCode and the apk with apkStatus. */
    private static void withServer(int versionCode, int apkStatus, Check check) throws Exception {
        // Reading the property only after TestGame has set its default means the finally block
        // restores that default.
        TestGame.idle(); // TestGame sets its default first, so that it is the one restored
        String before = System.getProperty("update.server");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the descriptor path gets the XML with versionCode and apkName; every other
                // request, the apk, gets apkStatus and the 7-byte body "APKDATA".
                if (request.getPath().equals("/up_baidudjmajiang.xml")) {
                    return new MockResponse().setBody("<update><versionCode>" + versionCode
                            + "</versionCode><apkName>new.apk</apkName></update>");
                }
                return new MockResponse().setResponseCode(apkStatus).setBody("APKDATA");
            }
        });
        server.start();
        System.setProperty("update.server", server.url("/").toString());
        try {
            check.run(server);
        } finally {
            System.setProperty("update.server", before);
            server.shutdown();
        }
    }

    @Test
    public void newerVersionDownloadsOnceADay() throws Exception {
        withServer(2, 200, server -> {
            // Two requests: the descriptor, then new.apk since versionCode 2 is newer.
            MainUI ui = startAndCheck(server, 2);
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "new.apk");
            assertEquals("APKDATA", new String(Files.readAllBytes(apk.toPath())));
            assertEquals(TODAY, ui.config.getSoftUpdate());
            try (Cursor c = ui.getContentResolver().query(UpdateChecker.DOWNLOADS, null, "path=?",
                    new String[] {apk.getPath()}, null)) {
                assertTrue(c.moveToFirst());
                // 7 is the length of the "APKDATA" body.
                assertEquals(7, c.getLong(c.getColumnIndexOrThrow("downloadlength")));
            }

            startAndCheck(server, 3);
            assertEquals(3, server.getRequestCount()); // the check only, no second download
        });
    }

    @Test
    public void failedDownloadRecordsNoDayAndNoneNewerSaysUpToDate() throws Exception {
        withServer(2, 404, server -> {
            // With a 404 for the apk the day is not stored, so getSoftUpdate stays empty.
            MainUI ui = startAndCheck(server, 2);
            assertEquals("", ui.config.getSoftUpdate());
        });
        withServer(1, 200, server -> {
            // With versionCode 1 nothing is newer, so one request is made and only the up-to-date
            // toast appears.
            startAndCheck(server, 1);
            assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        });
    }
}
