/*
 * Fills HuHand objects from short tile strings and compares FanCalculator's result, each fan
 * written as its name and count joined by #, with the expected string. fans() lays the melds and
 * the concealed hand into the 14-slot pai14 array, fills HuHand's meld arrays, kong list,
 * positions and flags, then calls calculate. tiles() turns the text into tile numbers 1 to 34,
 * which both the melds and the hand use.
 */
package com.lemon.publish;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * FanCalculator on hands built as MainUI.showResultDialog builds them. Each fan is checked with a
 * hand that has it and one that only nearly has it; the full results also show the fans left out.
 */
public class FanCalculatorTest {

    @Test
    public void suitsAndHonours() {
        // No melds and a win on a discard: the hand counts as concealed and 门前清 appears; m5 m5 is
        // the pair, the last tile the winning one.
        assertEquals("清一色 24番#门前清 2番#连六 1番#幺九刻 1番", fans("", "m123 m345 m678 m999 m5 m5"));
        assertEquals("混一色 6番#门前清 2番#连六 1番#幺九刻 1番", fans("", "m123 m345 m678 m999 z1 z1"));
        assertEquals("字一色 64番#箭刻 2番#双暗刻 2番", fans("p:z1 p:z2", "z333 z555 z7 z7"));
        assertEquals("混幺九 32番#混一色 6番#箭刻 2番#双暗刻 2番", fans("p:z1 p:z2", "z333 z555 m1 m1"));
        assertEquals("绿一色 88番#箭刻 2番#门前清 2番#一般高 1番", fans("", "s234 s234 s666 z66 s88 z6"));
        assertEquals("混一色 6番#箭刻 2番#门前清 2番#一般高 1番", fans("", "s234 s234 s666 z66 s55 z6"));
        assertEquals("清幺九 64番", fans("p:m1 p:m9 p:p1", "p999 s1 s1"));
        assertEquals("混幺九 32番#缺一门 1番", fans("p:m1 p:m9 p:p1", "p999 z1 z1"));
        assertEquals("五门齐 6番#幺九刻 1番", fans("c:m1", "p456 s789 z111 z6 z6"));
        assertEquals("幺九刻 1番", fans("c:m1", "p456 s789 z111 m5 m5"));
        assertEquals("门前清 2番#平和 2番#断幺 2番#连六 1番", fans("", "m234 m567 p345 s678 p2 p2"));
        assertEquals("门前清 2番#平和 2番", fans("", "m123 m567 p345 s678 p2 p2"));
        // Self-drawn, 自摸 is scored and 门前清 is not, unlike the same concealed shape won on a
        // discard.
        assertEquals("十三幺 88番#自摸 1番", fans("", "m19 p19 s19 z1234567 m1", true, true, ""));
        assertEquals("七对 24番#无字 1番", fans("", "m1133 p22 p44 s55 s66 s7 s7", false, true, ""));
        assertEquals("七对 24番#四归一 2番#无字 1番#自摸 1番", fans("", "m1111 p22 p44 s55 s66 s7 s7", true, false, ""));
        // the reading with the highest total wins: seven pairs over two 一般高, pungs over chows
        assertEquals("七对 24番#无字 1番", fans("", "m112233 p112233 s1 s1"));
        assertEquals("三暗刻 16番#门前清 2番#幺九刻 1番#无字 1番", fans("", "m111222333 s789 p5 p5"));
    }

    @Test
    public void honourPungs() {
        assertEquals("大四喜 88番#混一色 6番#双暗刻 2番", fans("p:z1 p:z2", "z333 z444 m5 m5"));
        assertEquals("小四喜 64番#混幺九 32番#混一色 6番#双暗刻 2番", fans("p:z1 p:z2", "z333 m111 z4 z4"));
        assertEquals("大三元 88番#混一色 6番#双暗刻 2番", fans("p:z5", "z666 z777 m123 m5 m5"));
        assertEquals("小三元 64番#混一色 6番#全带幺 4番#老少副 1番", fans("p:z5", "z666 m123 m789 z7 z7"));
        assertEquals("混一色 6番#双箭刻 6番#全带幺 4番#老少副 1番", fans("p:z5", "z666 m123 m789 m9 m9"));
    }

    @Test
    public void kongsAndConcealedPungs() {
        assertEquals("四杠 88番#断幺 2番#双暗刻 2番", fans("g:m2 g:m8 a:p2 a:p8", "s5 s5"));
        assertEquals("三杠 32番#断幺 2番#双暗刻 2番", fans("g:m2 a:p2 a:p8", "s345 s5 s5"));
        assertEquals("双暗杠 6番#门前清 2番#断幺 2番", fans("a:p2 a:p8", "m345 s345 s5 s5"));
        assertEquals("双明杠 4番#断幺 2番", fans("g:p2 g:p8", "m345 s345 s5 s5"));
        assertEquals("断幺 2番#暗杠 2番#明杠 1番", fans("g:p2 a:p8", "m345 s345 s5 s5"));
        assertEquals("四暗刻 64番#断幺 2番#自摸 1番", fans("", "m222 p333 s444 m666 s8 s8", true, false, ""));
        // the discard completes the m6 pung, which is then not concealed
        assertEquals("三暗刻 16番#碰碰和 6番#门前清 2番#断幺 2番", fans("", "m222 p333 s444 m66 s88 m6"));
        assertEquals("门前清 2番#四归一 2番#幺九刻 1番#无字 1番", fans("", "m1111 m23 p234 s678 p5 p5"));
    }

    @Test
    public void chowsAndShapes() {
        assertEquals("清龙 16番#缺一门 1番", fans("c:m1", "m456 m789 p222 z6 z6"));
        assertEquals("连六 1番", fans("c:m1", "m456 s789 p222 z6 z6"));
        assertEquals("门前清 2番#一般高 1番#老少副 1番#幺九刻 1番#无字 1番", fans("", "m123 m123 m789 s111 p5 p5"));
        // Nine gates in one suit; the next case swaps one 9 for an 8 and falls back to 清一色 with
        // two 幺九刻.
        assertEquals("九莲宝灯 88番#双暗刻 2番", fans("", "m1112345678999 m5"));
        assertEquals("清一色 24番#门前清 2番#连六 1番#幺九刻 1番#幺九刻 1番", fans("", "m1112345678899 m9"));
        // Four melds and a lone pair won on a discard give 全求人; self-drawn in the next case, the
        // same hand scores 单钓将 and 自摸 instead.
        assertEquals("全求人 6番#断幺 2番", fans("c:m2 c:p3 p:s5 p:m8", "p5 p5", false, true, ""));
        assertEquals("断幺 2番#单钓将 1番#自摸 1番", fans("c:m2 c:p3 p:s5 p:m8", "p5 p5", true, true, ""));
    }

    @Test
    public void waitsAndTilesSeen() {
        assertEquals("门前清 2番#无字 1番#坎张 1番", fans("", "m13 m55 p234 p678 s222 m2", false, true, ""));
        assertEquals("门前清 2番#无字 1番#边张 1番", fans("", "m12 m55 p234 p678 s222 m3", false, true, ""));
        assertEquals("门前清 2番#无字 1番#单钓将 1番", fans("", "m123 m5 p234 p678 s222 m5", false, true, ""));
        assertEquals("门前清 2番#无字 1番", fans("", "m13 m55 p234 p678 s222 m2"));
        assertEquals("不求人 4番#无字 1番", fans("", "m13 m55 p234 p678 s222 m2", true, false, ""));
        // a discard won on still lies on the table: the other three are seen beside it
        assertEquals("和绝张 4番#连六 1番#缺一门 1番", fans("c:m2", "m456 m789 p222 z6 z6", false, false, "z6 z6 m1 z6 z6"));
        // Three z6 seen for a discard win include the discard itself, so one z6 is still unseen
        // and 和绝张 is not scored.
        assertEquals("连六 1番#缺一门 1番", fans("c:m2", "m456 m789 p222 z6 z6", false, false, "z6 z6 m1 z6"));
        // Self-drawn, the winning tile is not on the table, so three z6 seen already give 和绝张.
        assertEquals("和绝张 4番#连六 1番#缺一门 1番#自摸 1番", fans("c:m2", "m456 m789 p222 z6 z6", true, false, "z6 z6 z6"));
    }

    /**
     * Shorthand for a win on a discard, with no single wait and nothing seen.
     */
    private static String fans(String melds, String hand) {
        return fans(melds, hand, false, false, "");
    }

    /**
     * Fills a HuHand as MainUI.showResultDialog does and returns its fans. melds: "c:m1" a chow from
     * m1, "p:z1" a pung, "g:m9" an exposed kong, "a:p1" a concealed kong; hand: the concealed tiles,
     * the last one the winning tile; seen: the tiles face up on the table.
     */
    private static String fans(String melds, String hand, boolean selfDrawn, boolean oneWait, String seen) {
        HuHand h = new HuHand();
        // Indexed by kind 0 to 3 in the order of the meld letters c, p, g, a; -1 marks an empty
        // slot.
        int[][] kinds = {h.chiTiles, h.pengTiles, h.gangTiles, h.anGangTiles};
        for (int[] tiles : kinds)
            Arrays.fill(tiles, -1);
        int[] pai14 = new int[14];
        int slot = 0;
        int[] counts = new int[4];
        // Melds are laid out kind by kind, chows first, three slots each even for a kong. For
        // example, "c:m1 p:z5" fills slots 0 to 2 with 1, 2, 3 and slots 3 to 5 with 32, 32, 32.
        for (int kind = 0; kind < 4; kind++) {
            for (String meld : melds.split(" ")) {
                if (meld.isEmpty() || "cpga".indexOf(meld.charAt(0)) != kind)
                    continue;
                // Only the first tile of the meld text is read: a chow's lowest tile, or the
                // repeated tile.
                int tile = tiles(meld.substring(2)).get(0);
                for (int k = 0; k < 3; k++) {
                    pai14[slot + k] = kind == 0 ? tile + k : tile;
                    if (kind == 0)
                        h.chiTiles[slot + k] = tile + k;
                }
                // Chows were written into chiTiles slot by slot above; the other kinds record one
                // tile per meld in their own array.
                if (kind > 0)
                    kinds[kind][counts[kind]++] = tile;
                slot += 3;
            }
        }
        List<Integer> concealed = tiles(hand);
        // The last tile listed is the winning tile; the others are sorted and placed after the
        // melds.
        int win = concealed.remove(concealed.size() - 1);
        concealed.sort(null);
        // Three slots per meld plus the concealed tiles must make 13, so a kong's fourth tile is
        // not counted. For example, "g:m2 g:m8 a:p2 a:p8" gives 12 slots plus one pair tile.
        assertEquals(13, slot + concealed.size());
        for (int i = 0; i < concealed.size(); i++)
            pai14[slot + i] = concealed.get(i);
        // The winning tile always sits in slot 13, whatever the melds.
        pai14[13] = win;

        h.handTiles = h.parseTiles(pai14);
        int[] positions = h.locateTiles(h.handTiles);
        h.winTile = pai14[13];
        h.playedTiles.addAll(tiles(seen));
        // gangList gets the exposed kongs first, then the concealed ones, skipping -1 slots.
        for (int tile : h.gangTiles) {
            if (tile != -1)
                h.gangList.add(tile);
        }
        for (int tile : h.anGangTiles) {
            if (tile != -1)
                h.gangList.add(tile);
        }
        h.selfDrawn = selfDrawn;
        h.huOnlyOne = oneWait;
        // Counts the concealed tiles besides the winning one: 13 for a closed hand, 1 with four
        // melds.
        h.handCount = 13 - slot;
        h.setPositions(positions);
        return new FanCalculator().calculate(h, pai14);
    }

    /** "m123 p5 z7": characters, dots, bamboo, honours (z1-4 winds, z5-7 dragons) as 1..34. */
    private static List<Integer> tiles(String text) {
        List<Integer> tiles = new ArrayList<Integer>();
        // Each digit gets its suit letter's offset in "mpsz" times 9, so m1 is 1, p1 is 10, s1 is
        // 19, z1 is 28 and z5 is 32.
        for (String group : text.split(" ")) {
            for (int i = 1; i < group.length(); i++)
                tiles.add("mpsz".indexOf(group.charAt(0)) * 9 + group.charAt(i) - '0');
        }
        return tiles;
    }
}
