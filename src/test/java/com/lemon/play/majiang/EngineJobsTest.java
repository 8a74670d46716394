/*
 * Tests that run MainUI's mahjong engine in two ways: drive and play step the engine or the game
 * loop until a condition holds, and tile, send and button reach it through touches on PanelView at
 * computed positions. After every step checkTable checks the whole table. The fields ui, pool,
 * code and games are shared between the helpers; newGame must run first, and ui is replaced by
 * MainUI.instance whenever the activity is created again. put, canEat, canGang, hand and taken
 * read or set engine state for seat 0 through the engine's array-filling getters.
 */
package com.lemon.play.majiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import net.uuapps.play.ddmj.yx.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Jobs 2 to 7 and 10 as the rules engine serves them, and the engine's rules. The deal is random:
 * drive() plays games through the engine alone until a situation arises, checking the rules at
 * every step; the touches then go through PanelView as a player's do.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /**
     * CHI to TING are the mouse values for the action buttons, passed to SetMousePai; press maps
     * CHI to GANG and HU onto slots 0 to 3, TING to slot 4 and PASS to slot 5. NEW is the hand
     * position of the drawn tile, drawn after the 13 hand positions 0 to 12.
     */
    static final int CHI = 100, PENG = 101, GANG = 102, HU = 103, PASS = 104, TING = 105, NEW = 14;

    private MainUI ui;
    /**
     * Fetched after each start from TestGame.sounds, and asked by played which raw sounds were
     * played.
     */
    private ShadowSoundPool pool;
    private int code; // what drive()'s last Goon() answered; 11 when seat 0 draws next
    /**
     * Counts the games drive has restarted; rulesHoldOverWholeGames stops at 40.
     */
    private int games;

    @Test
    public void job2NewGameFromTheSplashRollsTheDiceAndDeals() throws Exception {
        ui = TestGame.start();
        pool = TestGame.sounds(ui);
        // A touch on the splash at mid width and 80 percent of the height starts a new game.
        TestGame.touch(ui.panelView, ui.panelView.viewWidth / 2f, ui.panelView.viewHeight * 0.8f);
        assertTrue(played("music7"));
        assertEquals(2, ui.panelView.phase);
        assertEquals(0, taken()); // the whole wall stands while the dice roll
        TestGame.run(2000);
        assertEquals(3, ui.panelView.phase);
        TestGame.run(1500);
        assertEquals(5, ui.panelView.phase);
        assertTrue(ui.GetbRun());
        // 52 tiles taken: 13 for each of the four seats.
        assertEquals(52, taken());
        checkTable(); // 13 each
        TestGame.run(800); // seat 0 draws first
        assertEquals(1, ui.GetwjState(0));
        // Seat 0's first draw takes one more, 53.
        assertEquals(53, taken());
    }

    @Test
    public void job3TouchLiftsReleaseDiscardsAndTheLoopPlaysTheOthers() throws Exception {
        newGame();
        int t = ui.GetwjNewPai(0);
        // The press lifts the drawn tile into selectedTiles; the release at the same spot discards
        // it.
        send(MotionEvent.ACTION_DOWN, NEW);
        assertEquals(Collections.singletonList(NEW), ui.panelView.selectedTiles);
        assertTrue(played("effect80"));
        send(MotionEvent.ACTION_UP, NEW);
        assertEquals(1, ui.GetOutNum(0));
        assertEquals(t, ui.GetJustOutPai());
        // A discard's voice is named by the seat's voice set plus the tile number plus one.
        assertTrue(played(voice(0, t + 1)));
        for (int s = 1; s < 4; s++) {
            int seat = s;
            play(() -> ui.GetChuPaiUser() == seat);
            int[] out = new int[30];
            // GetOutPai fills out and returns the count, so the last entry, out[count - 1], is the
            // tile just discarded.
            assertEquals(ui.GetJustOutPai(), out[ui.GetOutPai(s, out) - 1]);
            assertTrue(played(voice(s, ui.GetJustOutPai() + 1)));
        }
    }

    @Test
    public void job4ChowFromTheLeftSeatWithAChoice() throws Exception {
        newGame();
        // canEat holds two hand positions per possible chow, so more than two entries means at
        // least two chows to choose from.
        drive(() -> ui.GetbwjState() && ui.GetbCanChi() && canEat().length > 2, null);
        // Chows are offered only on seat 3's discard, the same rule drive checks.
        assertEquals(3, ui.GetChuPaiUser());
        int t = ui.GetJustOutPai(), left = ui.GetOutNum(3);
        int[] pos = canEat(), hand = hand(0);
        button(CHI);
        // 7 means the chow needs a choice, so the engine enters selection.
        assertEquals(7, ui.panelView.lastPutResult);
        assertTrue(ui.GetbSelect());
        tile(pos[3]); // the second chow's upper tile, which no other chow holds
        // GetSelectEat returns the tile at the chosen chow's lower position pos[2].
        assertEquals(hand[pos[2]], ui.GetSelectEat());
        PanelView v = ui.panelView; // a stray touch, then a frame with nothing under the finger
        TestGame.touch(v, v.viewWidth / 2f, v.viewHeight / 2f);
        button(CHI); // a frame is drawn before the press, as on a device
        assertEquals(3, ui.panelView.lastPutResult);
        assertTrue(played(voice(0, 35)));
        assertEquals(left - 1, ui.GetOutNum(3));
        int[] eat = new int[4];
        int n = ui.GetEatCount(0, eat);
        // The chow's first tile is the smaller of the claimed tile and the chosen lower tile, and
        // eat[n - 1] is the hand position where the latest chow starts. Example: hand tiles 4 and
        // 6 with t = 5 give a meld starting at 4.
        assertEquals(Math.min(hand[pos[2]], t), hand(0)[eat[n - 1]]); // the chosen chow, made last
        assertEquals(1, ui.GetwjState(0)); // the tile left over is discarded next
    }

    @Test
    public void job4PungAndKongOnADiscardAndPass() throws Exception {
        newGame();
        drive(() -> ui.GetbwjState() && ui.GetbCanPeng(), null);
        int from = ui.GetChuPaiUser(), left = ui.GetOutNum(from), pungs = ui.GetPengCount(0, new int[4]);
        button(PENG);
        assertEquals(5, ui.panelView.lastPutResult);
        assertTrue(played(voice(0, 36)));
        assertEquals(pungs + 1, ui.GetPengCount(0, new int[4]));
        assertEquals(left - 1, ui.GetOutNum(from));
        // After the pung, plays on until a claim round offers a kong on a discard.
        drive(() -> ui.GetbwjState() && ui.GetbCanGang(), null);
        int wall = taken();
        button(GANG);
        assertEquals(2, ui.panelView.lastPutResult);
        assertTrue(played(voice(0, 37)));
        assertEquals(1, ui.GetGangCount(0, new int[4]));
        // A kong takes one more wall tile, the replacement.
        assertEquals(wall + 1, taken()); // the replacement tile
        assertEquals(1, ui.GetwjState(0));
        drive(() -> ui.GetbwjState(), null);
        from = ui.GetChuPaiUser();
        // GetPaiStart is three times the number of melds, as checkTable checks, so an unchanged
        // value means passing made no meld.
        int melds = ui.GetPaiStart(0);
        button(PASS);
        assertEquals(6, ui.panelView.lastPutResult);
        assertFalse(ui.GetbwjState());
        TestGame.run(800);
        assertEquals(melds, ui.GetPaiStart(0));
        assertTrue(ui.GetbOver() || ui.GetnActive() != from); // the loop went on
    }

    @Test
    public void job4KongWithAChoice() throws Exception {
        newGame();
        // Stops at a step where Goon answered 20 and seat 0 can kong more than one kind.
        drive(() -> code == 20 && canGang().length > 1, null);
        int[] g = canGang();
        int wall = taken();
        button(GANG);
        assertEquals(8, ui.panelView.lastPutResult);
        assertTrue(ui.GetbSelect() && ui.panelView.gangSelectMode);
        int k = g[g.length - 1]; // the last choice, after the others in the loop that lifts it
        // The chosen kind is either the drawn tile, touched at NEW, or a hand tile found by
        // FindPaiPos.
        tile(k == ui.GetwjNewPai(0) ? NEW : ui.FindPaiPos(0, k));
        assertEquals(k, ui.GetSelectGang());
        PanelView v = ui.panelView; // a stray touch, then a frame with nothing under the finger
        TestGame.touch(v, v.viewWidth / 2f, v.viewHeight / 2f);
        button(GANG);
        assertEquals(2, ui.panelView.lastPutResult);
        assertFalse(ui.GetbSelect());
        assertEquals(wall + 1, taken());
        int[] kinds = new int[4], h = hand(0);
        ui.GetGangPai(0, kinds);
        // Meld i starts at hand index 3 * i; a nonzero GetGangPai entry marks it as a kong, and
        // one of those kongs must be of kind k.
        assertTrue(IntStream.range(0, 4).anyMatch(i -> kinds[i] != 0 && h[3 * i] == k));
    }

    @Test
    public void job4And6HuOnADiscardAndSelfDrawn() throws Exception {
        newGame();
        drive(() -> ui.GetbwjState() && ui.GetbCanHu(), null);
        int t = ui.GetJustOutPai();
        button(HU);
        assertEquals(4, ui.panelView.lastPutResult);
        assertTrue(played("effect79"));
        assertWon(0, t);
        assertEquals(1, ui.GetnHuType());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // The title ending in 点炮了 marks the win on another seat's discard.
        assertTrue(shadowOf(result).getTitle().toString().endsWith("点炮了"));
        // the fans FanCalculator found, 30 a fan for the winner and -10 for each other seat, saved
        String won = ((TextView) result.findViewById(R.id.ying)).getText().toString();
        assertTrue(won, won.startsWith("赢家　　玩家得分数:(" + ui.scores[0] + ")\n番种："));
        // Sums every number written before 番 in the winner's text. Example: fans of 2 and 4 give
        // 6, so the scores must be 180, -60, -60, -60.
        int fan = Pattern.compile("(\\d+)番").matcher(won).results().mapToInt(m -> Integer.parseInt(m.group(1))).sum();
        assertArrayEquals(new int[] {30 * fan, -10 * fan, -10 * fan, -10 * fan}, ui.scores);
        assertEquals(30 * fan, ui.getSharedPreferences(MainUI.packageName, 0).getInt("MaJiangeScore0", 0));
        drive(() -> code == 20 && ui.GetbCanHu(), null);
        t = ui.GetwjNewPai(0);
        button(HU);
        assertWon(0, t);
        assertEquals(2, ui.GetnHuType());
        result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("玩家自摸了", shadowOf(result).getTitle());
        result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 再来一局
        TestGame.idle();
        assertEquals(2, ui.panelView.phase);
        assertFalse(ui.GetbOver());
        // a computer seat's win on a kong's replacement tile is self-drawn too
        TestGame.run(4800);
        // nHuType 3 with a winner other than seat 0.
        drive(() -> ui.GetbOver() && ui.GetnHuType() == 3 && ui.GetnWhoHu() != 0, null);
        ui.showResultDialog();
        won = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ying)).getText().toString();
        assertTrue(won, won.contains("自摸") || won.contains("不求人"));
        SecurityManager before = System.getSecurityManager();
        // Permits everything except exit, which throws, so the app's exit call surfaces as a
        // SecurityException carrying its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            result.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 退出 ends the app
            TestGame.idle();
            fail("退出 did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Puts the previous manager back whatever happened, so later tests can exit the JVM
            // normally.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void job5TingMarksTheTilesAndTheLoopPlaysOn() throws Exception {
        newGame();
        // Repeats until ting is offered and at least one hand position cannot be discarded for
        // ting, so the wrong choice below exists. Each round stops where seat 0 is about to draw
        // with wall tiles left, then lets the loop draw.
        for (int i = 0; !ui.panelView.canTing || wrongTing() < 0; i++) {
            assertTrue("no ting", i < 5000);
            drive(() -> code == 11 && ui.GetnActive() == 0 && ui.GetwjState(0) == 0 && taken() < 136, null);
            TestGame.run(800); // the loop draws for seat 0 and offers ting
            // Clears the stale 11, which would otherwise leave drive's stop condition already met
            // on the next round.
            code = 0; // the loop went on from there
        }
        button(TING);
        assertTrue(ui.panelView.tingMode);
        tile(wrongTing());
        // 9 marks the wrong ting choice, which opens the error dialog checked next.
        assertEquals(9, ui.panelView.lastPutResult);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("听牌选择错误，如果还想继续听，请再点‘听’！", shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(ui.GetHasInTinged());
        button(TING);
        // tList[0] is the first position the panel allows for ting; NEW means the drawn tile.
        int pos = ui.panelView.tList[0], t = pos == NEW ? ui.GetwjNewPai(0) : hand(0)[pos];
        tile(pos);
        assertEquals(10, ui.panelView.lastPutResult);
        assertTrue(ui.GetHasInTinged() && ui.tingpai);
        assertEquals(t, ui.GetJustOutPai());
        int[] ready = hand(0);
        int out = ui.GetOutNum(0);
        assertTrue(ui.GetCanHuList(0, new int[16]) > 0);
        for (int i = 0; i < 60 && !ui.GetbOver(); i++) {
            // Once in ting, the hand never changes: each step seat 0 only discards what it draws
            // and passes, so the hand still equals ready.
            TestGame.run(800); // the loop answers claims and discards the drawn tile
            assertFalse(ui.GetbwjState());
            assertArrayEquals(ready, hand(0));
            checkTable();
        }
        assertTrue(ui.GetbOver() || ui.GetOutNum(0) > out);
    }

    @Test
    public void job6And7DrawnGameThenATouchOffersANewGame() throws Exception {
        newGame();
        // Plays until all 136 wall tiles are taken and the next step is a draw.
        drive(() -> code == 11 && taken() == 136, null);
        // seen starts from playedTiles, whose values are one higher than the tile numbers
        // GetOutPai returns, hence the out[i] + 1 index; any negative count would be a discard
        // missing from playedTiles.
        int[] seen = new int[35], out = new int[30]; // each discard counts for 和绝张, second rows too
        ui.panelView.playedTiles.forEach(t -> seen[t]++);
        for (int s = 0; s < 4; s++) {
            for (int i = 0, k = ui.GetOutPai(s, out); i < k; i++) seen[out[i] + 1]--;
        }
        // Some seat has more than 15 discards, so second rows are part of the count.
        assertTrue(IntStream.range(0, 4).anyMatch(s -> ui.GetOutNum(s) > 15));
        assertTrue(Arrays.stream(seen).allMatch(c -> c >= 0));
        TestGame.run(800);
        assertTrue(ui.GetbOver());
        assertEquals(0, ui.GetnHuType());
        assertEquals(-1, ui.GetnWhoHu());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("哎,流局", shadowOf(result).getTitle());
        result.dismiss();
        AlertDialog back = backKey(); // game over: 退出 / 取消, and leaving now stores no phase
        assertEquals("您确定要退出吗？", shadowOf(back).getMessage());
        assertEquals("取消", back.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The back key at game over left the phase at -1.
        assertEquals(-1, ui.panelView.phase);
        back.dismiss();
        // A touch on any hand tile after the game is over asks to start a new one.
        tile(5);
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新游戏还没有开始！是否开始一局？", shadowOf(start).getMessage());
        start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.idle();
        assertEquals(2, ui.panelView.phase);
        assertFalse(ui.GetbOver());
        TestGame.run(4800);
        assertEquals(1, ui.GetwjState(0));
    }

    @Test
    public void job10BackAsksAndAMainUICreatedAgainPlaysOn() throws Exception {
        newGame();
        AlertDialog back = backKey(); // a game runs: 放弃并退出 / 取消 / 隐藏
        assertEquals("当前局未结束，您要放弃吗？", shadowOf(back).getMessage());
        assertEquals("放弃并退出 取消 隐藏", back.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " "
                + back.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + " " + back.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        back.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 隐藏: the game goes on
        TestGame.idle();
        assertEquals(5, ui.panelView.phase);
        try {
            // The discard leaves the loop's next step pending while the activity is created again.
            tile(NEW); // the loop's next step is pending as Android creates MainUI again
            int[] hand = hand(0);
            MainUI old = ui;
            ui.recreate();
            TestGame.idle();
            // The new activity is reached through MainUI.instance, not through the old ui.
            ui = MainUI.instance;
            assertNotSame(old, ui);
            assertNull(ui.progressDialog);
            assertEquals(5, ui.panelView.phase);
            assertEquals(0, ui.config.bgIndex); // the saved background, not the splash
            assertArrayEquals(hand, hand(0));
            shadowOf(ui.panelView).clearWasInvalidated();
            TestGame.run(800); // the loop plays a step on the new view
            assertTrue(shadowOf(ui.panelView).wasInvalidated());
            play(() -> ui.GetnActive() == 0 && ui.GetwjState(0) == 1);
            int t = ui.GetwjNewPai(0);
            tile(NEW);
            assertEquals(t, ui.GetJustOutPai());
            shadowOf(ui).clickMenuItem(R.id.menu_settings); // 新游戏
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestGame.run(600);
            assertEquals(2, ui.panelView.phase);
            // Created again during the dice roll, the roll must still lead to the deal and to seat
            // 0's first draw.
            ui.recreate(); // during the dice roll
            TestGame.idle();
            ui = MainUI.instance;
            TestGame.run(4800); // the roll steps on, the deal, seat 0 draws
            assertEquals(5, ui.panelView.phase);
            assertEquals(0, ui.config.bgIndex);
            assertEquals(53, taken());
            assertEquals(1, ui.GetwjState(0));
        } finally {
            ui.SetState(-1);
        }
    }

    @Test
    public void rulesHoldOverWholeGames() throws Exception {
        newGame();
        // The fixed seed makes the random choices, and so the games played, the same on every run.
        drive(() -> games == 40, new Random(7)); // every step: the table, claims, wins, layout
    }

    /** The winner holds the winning tile as its new tile, one of the tiles it waited for. */
    private void assertWon(int seat, int t) {
        assertTrue(ui.GetbOver());
        assertEquals(seat, ui.GetnWhoHu());
        // A winner holds 1 in wjState, meaning it has a new tile, which must equal the winning
        // tile.
        assertEquals(1, ui.GetwjState(seat));
        assertEquals(t, ui.GetwjNewPai(seat));
        int[] waits = new int[16];
        int n = ui.GetCanHuList(seat, waits);
        assertTrue(Arrays.stream(waits, 0, n).anyMatch(w -> w == t));
        // GetIsHuOnlyOne must be true exactly when the winner waited on one tile.
        assertEquals(n == 1, ui.GetIsHuOnlyOne(seat));
    }

    /**
     * Plays on through the engine alone until done, checking the rules at each step. Seat 0 pungs,
     * passes the rest and discards a tile it holds fewest of; with r it takes what r picks.
     */
    private void drive(BooleanSupplier done, Random r) {
        // Each pass does one step: restart a finished game, answer a claim, act for seat 0 holding
        // a drawn tile, or let Goon move on.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("did not arise", i < 1000000);
            if (ui.GetbOver()) {
                games++;
                ui.Over();
                ui.Start();
                ui.MaRuffle();
                ui.MaSortMaj();
                // i % 11 gives a dice value from 0 to 10, so games start from different wall
                // positions.
                ui.SetSezi(i % 11);
                ui.SetPai();
                // 11 is set as if seat 0 were to draw next, matching a fresh deal.
                code = 11;
            } else if (ui.GetbwjState()) {
                int t = ui.GetJustOutPai(), from = ui.GetChuPaiUser();
                int[] pairs = canEat(), h = hand(0);
                assertTrue(!ui.GetbCanChi() || from == 3 && pairs.length > 0);
                for (int k = 0; k < pairs.length; k += 2) {
                    // Each pair plus the claimed tile must form a run of three consecutive tiles
                    // in one suit below 27. Example: t = 4 with 5 and 6 gives 4, 5, 6, and 4 / 9
                    // == 6 / 9.
                    int[] run = {t, h[pairs[k]], h[pairs[k + 1]]};
                    Arrays.sort(run);
                    assertTrue(run[0] < 27 && run[0] / 9 == run[2] / 9 && run[0] + 1 == run[1] && run[1] + 1 == run[2]);
                }
                assertTrue(!ui.GetbCanPeng() || count(t) >= 2);
                // Each claim not offered is replaced by PASS, and the fifth entry is PASS, so r
                // picks pass at least one time in five.
                int[] can = {ui.GetbCanChi() ? CHI : PASS, ui.GetbCanPeng() ? PENG : PASS,
                        ui.GetbCanGang() ? GANG : PASS, ui.GetbCanHu() ? HU : PASS, PASS};
                int v = r != null ? can[r.nextInt(5)] : ui.GetbCanPeng() ? PENG : PASS, res = put(v);
                // 7 asks for a chow choice; a random position from the pairs is chosen before
                // pressing again.
                if (res == 7) {
                    ui.CheckInAndSetEat(pairs[r.nextInt(pairs.length)]);
                    res = put(CHI);
                }
                // The result for each answer: 3 chow, 5 pung, 2 kong, 4 win, 6 pass.
                assertEquals(v == CHI ? 3 : v == PENG ? 5 : v == GANG ? 2 : v == HU ? 4 : 6, res);
            } else if (ui.GetnActive() == 0 && ui.GetwjState(0) == 1) {
                int[] g = canGang();
                if (r != null && ui.GetbCanHu() && r.nextBoolean()) {
                    assertEquals(4, put(HU));
                } else if (r != null && g.length > 0 && r.nextBoolean()) {
                    // 8 means a kong choice is needed; the first kind is picked, at NEW when it is
                    // not in the hand.
                    if (put(GANG) == 8) {
                        ui.CheckInAndSetGang(ui.FindPaiPos(0, g[0]) < 0 ? NEW : ui.FindPaiPos(0, g[0]));
                        assertEquals(2, put(GANG));
                    }
                } else if (r != null && ui.GetIsCanTing() && r.nextInt(3) == 0) {
                    int[] pos = new int[14];
                    int n = ui.ReadCanTingChu(pos);
                    ui.ToInTingSelect();
                    assertEquals(10, put(pos[r.nextInt(n)]));
                    assertTrue(ui.GetCanHuList(0, new int[16]) > 0);
                } else {
                    // After ting, only the drawn tile may be discarded.
                    int pos = ui.GetHasInTinged() ? NEW : fewest();
                    int t = pos == NEW ? ui.GetwjNewPai(0) : hand(0)[pos];
                    assertEquals(1, put(pos));
                    assertEquals(t, ui.GetJustOutPai());
                }
            } else {
                int from = ui.GetChuPaiUser();
                code = ui.Goon();
                assertNotEquals(-1, code);
                if (code == 4 || code == 7) {
                    // Codes 4 and 7 clear the active seat's kong score.
                    ui.ClearGangScore(ui.GetnActive()); // as the loop does after a computer seat's kong
                }
                if (code == 9) {
                    // Code 9 passes the turn to the next seat. Example: from seat 3 to seat 0.
                    assertEquals((from + 1) % 4, ui.GetnActive());
                }
            }
            checkTable();
            if (ui.GetbOver() && ui.GetnHuType() > 0) {
                assertWon(ui.GetnWhoHu(), ui.GetwjNewPai(ui.GetnWhoHu()));
            } else if (ui.GetbOver()) {
                // A game over with no winner must have used the whole wall.
                assertEquals(136, taken()); // a drawn game
            }
        }
        // -1 is no button, so only the frame is drawn.
        button(-1); // draws the table as it now stands
    }

    /** Each tile four times (wall, hands, kongs' fourth tiles, new tiles, discards), and the meld layout. */
    private void checkTable() {
        // n counts each of the 34 tile kinds; pos receives each meld's start position.
        int[] n = new int[34], wall = new int[136], out = new int[30], gang = new int[4], pos = new int[4];
        ui.GetPaiQiangData(wall);
        // Wall entries of 0 or more are still standing; taken ones are negative.
        for (int t : wall) {
            if (t >= 0) n[t]++;
        }
        for (int s = 0; s < 4; s++) {
            int[] h = hand(s), kind = new int[4];
            ui.GetGangPai(s, gang);
            int groups = 0;
            for (int k = 0; k < 4; k++) {
                int c = k == 0 ? ui.GetEatCount(s, pos) : k == 1 ? ui.GetPengCount(s, pos)
                        : k == 2 ? ui.GetGangCount(s, pos) : ui.GetAnGangCount(s, pos);
                // pos[i] / 3 is the meld's index among the hand's front triples, and kind records
                // which of the four counts it came from: 0 chow, 1 pung, 2 kong, 3 concealed kong.
                for (int i = 0; i < c; i++) kind[pos[i] / 3] = k;
                groups += c;
            }
            assertEquals(3 * groups, ui.GetPaiStart(s));
            for (int g = 0; g < groups; g++) {
                int step = kind[g] == 0 ? 1 : 0;
                // Melds are laid out chow first, then pung, kong and concealed kong.
                assertTrue(g == 0 || kind[g - 1] <= kind[g]);
                // A chow steps by one, so its three tiles are consecutive; every other meld holds
                // three equal tiles.
                assertTrue(h[3 * g + 1] == h[3 * g] + step && h[3 * g + 2] == h[3 * g] + 2 * step);
                assertTrue(step == 0 || h[3 * g] < 27 && h[3 * g] / 9 == (h[3 * g] + 2) / 9);
                // The kong mark is 0 for chows and pungs, 1 for a kong and 2 for a concealed kong.
                assertEquals(kind[g] < 2 ? 0 : kind[g] - 1, gang[g]);
                // A kong's fourth tile is not in the 13-slot hand, so it is counted once here.
                if (gang[g] != 0) n[h[3 * g]]++;
            }
            for (int i = 0; i < 13; i++) {
                // The free tiles after the melds must be sorted; the first free tile at 3 * groups
                // has nothing to its left to compare.
                assertTrue(i <= 3 * groups || h[i - 1] <= h[i]);
                n[h[i]]++;
            }
            // A drawn tile exists only while wjState is 1.
            if (ui.GetwjState(s) == 1) n[ui.GetwjNewPai(s)]++;
            for (int i = 0, k = ui.GetOutPai(s, out); i < k; i++) n[out[i]]++;
        }
        for (int t = 0; t < 34; t++) {
            assertEquals("tile " + t, 4, n[t]);
        }
    }

    private void newGame() throws Exception {
        ui = TestGame.newGame();
        TestGame.run(800);
        pool = TestGame.sounds(ui);
    }

    /** Runs the game loop; seat 0 passes on claims and discards its new tile. */
    private void play(BooleanSupplier until) {
        for (int i = 0; !until.getAsBoolean(); i++) {
            assertTrue("did not happen", i < 1000);
            if (ui.GetbOver()) {
                ui.restartGame();
                TestGame.run(4800);
            } else if (ui.GetbwjState()) {
                button(PASS);
            } else if (ui.GetnActive() == 0 && ui.GetwjState(0) == 1) {
                tile(NEW);
            } else {
                TestGame.run(800);
            }
            checkTable();
        }
    }

    private AlertDialog backKey() {
        assertTrue(ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int put(int v) {
        ui.SetMousePai(v);
        return ui.PutDown(0, 0);
    }

    /** The position seat 0 holds fewest tiles of, the new tile first. */
    private int fewest() {
        int[] h = hand(0);
        // Starts with the drawn tile and moves to a hand position only when it has strictly fewer
        // copies, so ties keep the drawn tile or the earlier position.
        int best = NEW, np = ui.GetwjNewPai(0);
        for (int i = ui.GetPaiStart(0); i < 13; i++) {
            if (count(h[i]) < count(best == NEW ? np : h[best])) best = i;
        }
        return best;
    }

    private int count(int t) {
        int[] h = hand(0);
        // The drawn tile is counted along with the free hand tiles.
        int c = ui.GetwjNewPai(0) == t ? 1 : 0;
        for (int i = ui.GetPaiStart(0); i < 13; i++) c += h[i] == t ? 1 : 0;
        return c;
    }

    /** A position that ReadCanTingChu leaves out, -1 for none. */
    private int wrongTing() {
        int[] pos = new int[14];
        int n = ui.ReadCanTingChu(pos);
        // Walks the free positions up to 12, then jumps to NEW; after NEW the position 15 ends the
        // loop.
        for (int p = ui.GetPaiStart(0); p <= NEW; p = p == 12 ? NEW : p + 1) {
            int q = p;
            if (Arrays.stream(pos, 0, n).noneMatch(x -> x == q)) return p;
        }
        return -1;
    }

    private int[] hand(int s) {
        int[] h = new int[13];
        ui.GetPaiInHand(s, h);
        return h;
    }

    private int[] canEat() {
        int[] p = new int[32];
        // The getter returns how many entries it filled, and copyOf trims the array to that count.
        return Arrays.copyOf(p, ui.GetCanEat(p));
    }

    private int[] canGang() {
        int[] v = new int[32];
        return Arrays.copyOf(v, ui.GetCanGang(v));
    }

    private int taken() {
        int[] wall = new int[136];
        ui.GetPaiQiangData(wall);
        // Taken wall slots are negative, so 53 means the deal and one draw.
        return (int) Arrays.stream(wall).filter(t -> t < 0).count();
    }

    /** Draws a frame, which lights the buttons, then presses button b. */
    private void button(int b) {
        TestGame.frame(ui);
        if (b >= 0) press(b);
    }

    private void press(int b) {
        PanelView v = ui.panelView;
        // Example: PENG is slot 1, so the touch lands one button width plus tdif right of actionX,
        // at the button's centre.
        int slot = b == PASS ? 5 : b == TING ? 4 : b - CHI;
        TestGame.touch(v, v.actionX + (v.tdif + v.smallTileSize) * slot + v.smallTileSize / 2f,
                v.actionRowY + v.smallTileSize / 2f);
    }

    private void tile(int pos) {
        send(MotionEvent.ACTION_DOWN, pos);
        send(MotionEvent.ACTION_UP, pos);
    }

    private void send(int action, int pos) {
        PanelView v = ui.panelView;
        // Positions past 13 are drawn at 13, and NEW gets an 8-pixel gap; the touch is at the
        // centre of the tile.
        float x = v.handX + v.tileDrawWidth * Math.min(pos, 13) + (pos == NEW ? 8 : 0) + v.tileDrawWidth / 2f;
        TestGame.send(v, action, x, v.handY + v.tileDrawHeight / 2f);
    }

    private String voice(int seat, int id) {
        // Seat wind 1 selects the "boy" voice set, any other the "girl" set.
        return (ui.config.seatWinds[seat] == 1 ? "boy" : "girl") + id;
    }

    private boolean played(String name) {
        // Looks the raw resource id up by name in the app's package.
        return pool.wasResourcePlayed(ui.getResources().getIdentifier(name, "raw", ui.getPackageName()));
    }
}
