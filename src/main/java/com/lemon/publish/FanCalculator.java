package com.lemon.publish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the fans of a winning hand under the Chinese official rules (国标麻将), for the fans the
 * result dialog knows. Every way of reading the hand is tried and the one with the highest total
 * is kept. A fan leaves out the fans it implies: those are not counted beside it.
 */
public class FanCalculator {
    private static final int[] VALUES = {88, 64, 32, 24, 16, 6, 4, 2, 1};
    private static final String[] ROWS = {
            "大四喜 大三元 绿一色 九莲宝灯 四杠 十三幺",
            "小四喜 小三元 字一色 四暗刻 清幺九",
            "三杠 混幺九",
            "七对 清一色",
            "清龙 三暗刻",
            "碰碰和 混一色 五门齐 全求人 双暗杠 双箭刻",
            "全带幺 不求人 双明杠 和绝张",
            "箭刻 门前清 平和 断幺 双暗刻 暗杠 四归一",
            "一般高 老少副 连六 幺九刻 明杠 缺一门 无字 边张 坎张 单钓将 自摸"};
    /** A fan, then the fans it leaves out. */
    private static final String[] EXCLUDES = {
            "大四喜 碰碰和",
            "大三元 双箭刻 箭刻",
            "绿一色 混一色 缺一门",
            "九莲宝灯 清一色 门前清 不求人 幺九刻 缺一门 无字",
            "四杠 三杠 双明杠 明杠 双暗杠 暗杠 碰碰和 单钓将",
            "十三幺 五门齐 混幺九 门前清 不求人 单钓将",
            "小三元 双箭刻 箭刻",
            "字一色 碰碰和 幺九刻 全带幺 缺一门",
            "四暗刻 碰碰和 三暗刻 双暗刻 门前清 不求人",
            "清幺九 混幺九 碰碰和 全带幺 幺九刻 无字",
            "三杠 双明杠 明杠 双暗杠 暗杠",
            "混幺九 碰碰和 全带幺 幺九刻",
            "七对 门前清 不求人 单钓将",
            "清一色 缺一门 无字",
            "清龙 连六 老少副",
            "三暗刻 双暗刻",
            "混一色 缺一门",
            "全求人 单钓将",
            "双暗杠 暗杠 双暗刻",
            "双箭刻 箭刻",
            "不求人 门前清 自摸",
            "双明杠 明杠",
            "平和 无字",
            "断幺 无字"};
    /** 条 2 3 4 6 8 and 发. */
    private static final List<Integer> GREEN = Arrays.asList(20, 21, 22, 24, 26, 33);
    private static final List<String> NAMES = new ArrayList<String>();
    private static final List<Integer> FAN_VALUES = new ArrayList<Integer>();
    /** LEAVES_OUT[a][b]: fan a, when counted, leaves out fan b. */
    private static final boolean[][] LEAVES_OUT;

    static {
        for (int row = 0; row < ROWS.length; row++) {
            for (String name : ROWS[row].split(" ")) {
                NAMES.add(name);
                FAN_VALUES.add(VALUES[row]);
            }
        }
        LEAVES_OUT = new boolean[NAMES.size()][NAMES.size()];
        for (String rule : EXCLUDES) {
            String[] names = rule.split(" ");
            for (int k = 1; k < names.length; k++)
                LEAVES_OUT[NAMES.indexOf(names[0])][NAMES.indexOf(names[k])] = true;
        }
    }

    /** A chow (from its lowest tile) or a pung or kong; open when exposed. */
    private static class Group {
        final boolean chow;
        final int tile;
        final boolean open;

        Group(boolean chow, int tile, boolean open) {
            this.chow = chow;
            this.tile = tile;
            this.open = open;
        }
    }

    /** The best reading's fan counts after the exclusions, and its total. */
    private int[] best;
    private int bestTotal = -1;

    /**
     * Returns the fans of the hand as "name N番" entries joined with "#" (a fan found twice appears
     * twice), or "" when there are none or the tiles make no winning hand.
     */
    public String calculate(HuHand hand, int[] pai14) {
        best = null;
        bestTotal = -1;
        int start = 13 - hand.handCount;
        // the concealed tiles and the winning tile
        int[] tiles = new int[35];
        for (int i = start; i < 14; i++)
            tiles[pai14[i]]++;
        List<Group> melds = melds(hand);
        int[] common = commonFans(hand, pai14, melds);
        if (start == 0 && thirteenOrphans(tiles))
            consider(with(common, "十三幺"));
        if (start == 0 && sevenPairs(tiles))
            consider(with(common, "七对"));
        for (int pair = 1; pair <= 34; pair++) {
            if (tiles[pair] < 2)
                continue;
            tiles[pair] -= 2;
            split(hand, common, tiles, pair, new ArrayList<Group>(melds), melds.size());
            tiles[pair] += 2;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; best != null && i < best.length; i++) {
            for (int k = 0; k < best[i]; k++)
                result.append(result.length() == 0 ? "" : "#").append(NAMES.get(i)).append(' ')
                        .append(FAN_VALUES.get(i)).append('番');
        }
        return result.toString();
    }

    /** The declared chows, pungs, exposed and concealed kongs. */
    private static List<Group> melds(HuHand hand) {
        List<Group> melds = new ArrayList<Group>();
        for (int p = 0; p + 2 < hand.chiTiles.length; p++) {
            if (hand.chiTiles[p] != -1) {
                melds.add(new Group(true, hand.chiTiles[p], true));
                p += 2;
            }
        }
        for (int tile : hand.pengTiles) {
            if (tile != -1)
                melds.add(new Group(false, tile, true));
        }
        for (int tile : hand.gangTiles) {
            if (tile != -1)
                melds.add(new Group(false, tile, true));
        }
        for (int tile : hand.anGangTiles) {
            if (tile != -1)
                melds.add(new Group(false, tile, false));
        }
        return melds;
    }

    /** The fans that do not depend on how the hand is read: suits, honours, kongs, melds, the win. */
    private static int[] commonFans(HuHand hand, int[] pai14, List<Group> melds) {
        int[] fans = new int[NAMES.size()];
        int suits = 0;
        // ends: every suit tile is a 1 or a 9
        boolean winds = false, dragons = false, green = true, simples = true, ends = true;
        for (int v : hand.positions) {
            green &= GREEN.contains(v);
            if (v >= 28) {
                winds |= v < 32;
                dragons |= v >= 32;
                simples = false;
            } else {
                suits |= 1 << (v - 1) / 9;
                boolean end = isTerminal(v);
                simples &= !end;
                ends &= end;
            }
        }
        int suitCount = Integer.bitCount(suits);
        boolean honours = winds || dragons;
        add(fans, "绿一色", green);
        add(fans, "字一色", suitCount == 0);
        add(fans, "清幺九", ends && !honours);
        add(fans, "混幺九", ends && honours && suitCount > 0);
        add(fans, "清一色", suitCount == 1 && !honours);
        add(fans, "混一色", suitCount == 1 && honours);
        add(fans, "五门齐", suitCount == 3 && winds && dragons);
        add(fans, "断幺", simples);
        add(fans, "缺一门", suitCount < 3);
        add(fans, "无字", !honours);
        for (int v = 1; v <= 34; v++)
            add(fans, "四归一", hand.handTiles[v] == 4);
        add(fans, "九莲宝灯", melds.isEmpty() && nineGates(pai14));

        int seen = 0;
        for (Integer tile : hand.playedTiles) {
            if (tile == hand.winTile)
                seen++;
        }
        // the other three are seen; a discard won on still lies among them
        add(fans, "和绝张", seen >= (hand.selfDrawn ? 3 : 4));
        add(fans, "自摸", hand.selfDrawn);

        int kongs = hand.gangList.size(), exposed = count(hand.gangTiles), concealed = count(hand.anGangTiles);
        add(fans, "四杠", kongs == 4);
        add(fans, "三杠", kongs == 3);
        add(fans, "双明杠", exposed == 2);
        add(fans, "明杠", exposed == 1);
        add(fans, "双暗杠", concealed == 2);
        add(fans, "暗杠", concealed == 1);

        int open = 0;
        for (Group meld : melds) {
            if (meld.open)
                open++;
        }
        add(fans, "不求人", open == 0 && hand.selfDrawn);
        add(fans, "门前清", open == 0 && !hand.selfDrawn);
        add(fans, "全求人", open == 4 && !hand.selfDrawn);
        return fans;
    }

    /** Reads the tiles left as pungs and chows, lowest tile first; each full reading is scored. */
    private void split(HuHand hand, int[] common, int[] tiles, int pair, List<Group> groups, int firstConcealed) {
        int v = 1;
        while (v <= 34 && tiles[v] == 0)
            v++;
        if (v > 34) {
            // every place the winning tile can have taken in this reading
            int win = hand.winTile;
            if (pair == win)
                consider(readingFans(hand, common, groups, pair, -1));
            for (int i = firstConcealed; i < groups.size(); i++) {
                Group g = groups.get(i);
                if (g.tile == win || g.chow && win > g.tile && win <= g.tile + 2)
                    consider(readingFans(hand, common, groups, pair, i));
            }
            return;
        }
        if (tiles[v] >= 3) {
            tiles[v] -= 3;
            groups.add(new Group(false, v, false));
            split(hand, common, tiles, pair, groups, firstConcealed);
            groups.remove(groups.size() - 1);
            tiles[v] += 3;
        }
        if (v <= 27 && (v - 1) % 9 < 7 && tiles[v + 1] > 0 && tiles[v + 2] > 0) {
            tiles[v]--;
            tiles[v + 1]--;
            tiles[v + 2]--;
            groups.add(new Group(true, v, false));
            split(hand, common, tiles, pair, groups, firstConcealed);
            groups.remove(groups.size() - 1);
            tiles[v]++;
            tiles[v + 1]++;
            tiles[v + 2]++;
        }
    }

    /**
     * The fans of one reading: four groups and the pair, the winning tile completing the group at
     * index winGroup (-1: the pair).
     */
    private static int[] readingFans(HuHand hand, int[] common, List<Group> groups, int pair, int winGroup) {
        int[] fans = common.clone();
        int winds = 0, dragons = 0, terminalPungs = 0, concealed = 0;
        boolean outside = isTerminal(pair) || pair >= 28;
        List<Integer> chows = new ArrayList<Integer>();
        for (int i = 0; i < groups.size(); i++) {
            Group g = groups.get(i);
            if (g.chow) {
                chows.add(g.tile);
                outside &= isTerminal(g.tile) || isTerminal(g.tile + 2);
                continue;
            }
            outside &= isTerminal(g.tile) || g.tile >= 28;
            if (g.tile >= 32)
                dragons++;
            else if (g.tile >= 28)
                winds++;
            else if (isTerminal(g.tile))
                terminalPungs++;
            // a pung completed by a discard is not concealed
            if (!g.open && !(i == winGroup && !hand.selfDrawn))
                concealed++;
        }
        boolean windPair = pair >= 28 && pair < 32, dragonPair = pair >= 32;
        boolean fourWinds = winds == 4 || winds == 3 && windPair;
        add(fans, "大四喜", winds == 4);
        add(fans, "小四喜", winds == 3 && windPair);
        add(fans, "大三元", dragons == 3);
        add(fans, "小三元", dragons == 2 && dragonPair);
        add(fans, "双箭刻", dragons == 2);
        fans[NAMES.indexOf("箭刻")] += dragons;
        // dragon pungs are 箭刻, wind pungs of 大四喜 / 小四喜 count no 幺九刻
        fans[NAMES.indexOf("幺九刻")] += terminalPungs + (fourWinds ? 0 : winds);
        add(fans, "四暗刻", concealed == 4);
        add(fans, "三暗刻", concealed == 3);
        add(fans, "双暗刻", concealed == 2);
        add(fans, "碰碰和", chows.isEmpty());
        add(fans, "平和", chows.size() == 4 && pair <= 27);
        add(fans, "全带幺", outside);
        for (int s = 1; s <= 19; s += 9)
            add(fans, "清龙", chows.contains(s) && chows.contains(s + 3) && chows.contains(s + 6));
        chowPairs(fans, chows);
        if (hand.huOnlyOne) {
            int win = hand.winTile;
            if (winGroup == -1) {
                add(fans, "单钓将", true);
            } else if (groups.get(winGroup).chow) {
                int low = groups.get(winGroup).tile;
                add(fans, "坎张", win == low + 1);
                add(fans, "边张", win == low + 2 && isTerminal(low) || win == low && isTerminal(low + 2));
            }
        }
        return fans;
    }

    /**
     * 一般高, 连六 and 老少副 between two chows. A chow forms each of these fans once at most, and
     * two chows that both already formed a fan form no other.
     */
    private static void chowPairs(int[] fans, List<Integer> chows) {
        String[] names = {"一般高", "连六", "老少副"};
        int[] used = new int[chows.size()];
        for (int i = 0; i < chows.size(); i++) {
            for (int j = i + 1; j < chows.size(); j++) {
                int a = Math.min(chows.get(i), chows.get(j)), b = Math.max(chows.get(i), chows.get(j));
                int kind = a == b ? 0 : (a - 1) / 9 != (b - 1) / 9 ? -1 : b - a == 3 ? 1 : b - a == 6 ? 2 : -1;
                if (kind < 0 || (used[i] & 1 << kind) != 0 || (used[j] & 1 << kind) != 0
                        || used[i] != 0 && used[j] != 0)
                    continue;
                used[i] |= 1 << kind;
                used[j] |= 1 << kind;
                fans[NAMES.indexOf(names[kind])]++;
            }
        }
    }

    /** Keeps the reading when its total, after the exclusions, beats the best so far. */
    private void consider(int[] fans) {
        int[] kept = fans.clone();
        int total = 0;
        // highest fans first: a fan left out leaves nothing out itself
        for (int i = 0; i < kept.length; i++) {
            if (kept[i] == 0)
                continue;
            total += kept[i] * FAN_VALUES.get(i);
            for (int k = 0; k < kept.length; k++) {
                if (LEAVES_OUT[i][k])
                    kept[k] = 0;
            }
        }
        if (total > bestTotal) {
            best = kept;
            bestTotal = total;
        }
    }

    private static int[] with(int[] fans, String name) {
        int[] copy = fans.clone();
        add(copy, name, true);
        return copy;
    }

    private static void add(int[] fans, String name, boolean found) {
        if (found)
            fans[NAMES.indexOf(name)]++;
    }

    private static int count(int[] tiles) {
        int n = 0;
        for (int tile : tiles) {
            if (tile != -1)
                n++;
        }
        return n;
    }

    /** A suit tile 1 or 9. */
    private static boolean isTerminal(int v) {
        return v <= 27 && ((v - 1) % 9 == 0 || (v - 1) % 9 == 8);
    }

    private static boolean thirteenOrphans(int[] tiles) {
        for (int v = 1; v <= 34; v++) {
            if ((isTerminal(v) || v >= 28) != (tiles[v] > 0))
                return false;
        }
        return true;
    }

    private static boolean sevenPairs(int[] tiles) {
        for (int count : tiles) {
            if (count % 2 != 0)
                return false;
        }
        return true;
    }

    /** 1112345678999 of one suit before the winning tile. */
    private static boolean nineGates(int[] pai14) {
        int[] counts = new int[9];
        for (int i = 0; i < 13; i++) {
            if (pai14[i] > 27 || (pai14[i] - 1) / 9 != (pai14[0] - 1) / 9)
                return false;
            counts[(pai14[i] - 1) % 9]++;
        }
        return Arrays.equals(counts, new int[] {3, 1, 1, 1, 1, 1, 1, 1, 3});
    }
}
