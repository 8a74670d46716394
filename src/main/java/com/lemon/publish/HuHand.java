package com.lemon.publish;

import java.util.ArrayList;
import java.util.List;

/**
 * The winning hand as MainUI.showResultDialog fills it for FanCalculator. Tile values are 1..34:
 * 1-9 characters, 10-18 dots, 19-27 bamboo, 28-31 winds, 32-34 dragons; -1 marks an empty slot.
 */
public class HuHand {
    /** Counts by tile value of the 14 tiles of pai14 (a kong shows three of its four tiles). */
    public int[] handTiles;
    /** The tile the hand was won with (pai14[13]). */
    public int winTile;
    /** The tiles lying face up on the table, for 和绝张. */
    public List<Integer> playedTiles = new ArrayList<Integer>();
    /** The exposed kongs' tile values, then -1. */
    public int[] gangTiles = new int[4];
    /** The concealed kongs' tile values, then -1. */
    public int[] anGangTiles = new int[4];
    /** Every kong's tile value, exposed then concealed. */
    public List<Integer> gangList = new ArrayList<Integer>();
    public boolean selfDrawn;
    /** The pungs' tile values from index 0, then -1. */
    public int[] pengTiles = new int[14];
    /** A chow's three values at its slots p, p + 1, p + 2 of pai14 (p a multiple of 3), else -1. */
    public int[] chiTiles = new int[14];
    /** The hand waited for exactly one tile. */
    public boolean huOnlyOne;
    /** How many concealed tiles the hand holds besides the winning tile. */
    public int handCount;
    /** The distinct tile values of the hand, ascending (setPositions). */
    int[] positions = new int[0];

    /** Returns the counts by tile value (index 1..34) of the given tiles; other values are skipped. */
    public int[] parseTiles(int[] tiles) {
        int[] counts = new int[35];
        for (int tile : tiles) {
            if (tile >= 1 && tile <= 34)
                counts[tile]++;
        }
        return counts;
    }

    /** Returns the tile values whose count is not 0, ascending. */
    public int[] locateTiles(int[] counts) {
        int n = 0;
        for (int count : counts) {
            if (count > 0)
                n++;
        }
        int[] values = new int[n];
        for (int v = 0, i = 0; v < counts.length; v++) {
            if (counts[v] > 0)
                values[i++] = v;
        }
        return values;
    }

    /** Keeps the hand's distinct tile values (from locateTiles) for the suit and honour fans. */
    public void setPositions(int[] values) {
        positions = values;
    }
}
