/*
 * Draws a four-seat mahjong table on one Android View and turns touches on it into calls on the
 * game object MainUI.instance, which holds all game state. layoutTiles computes every tile size
 * and anchor from the view size; loadTileImages and loadBackground then load and scale the asset
 * bitmaps to those sizes, so layout has to run before loading. Each onDraw reads hands, wall,
 * melds and discards back from MainUI.instance and draws them according to phase. A touch goes
 * through pickTileAt, which turns the position into a hand position or button id, and then through
 * handleTilePut, which passes it to PutDown and reacts to the returned code with sounds, dialogs,
 * redraws or a delayed autoTask. The sizes are static fields, so every PanelView shares them and
 * each layoutTiles call overwrites them.
 */
package com.lemon.play.majiang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Geometry fields below are view pixels and hold their final values only after layoutTiles; bitmap
 * fields stay null until loadTileImages or loadBackground assigns them.
 */
public class PanelView extends View {

	/**
	 * Set by scheduleAutoPlay and scheduleAutoPlayLater just before they post autoTask; while it
	 * is true both return without posting. Nothing in this class sets it back to false, so
	 * scheduling resumes only once other code clears it.
	 */
	static boolean turnScheduled;

	/**
	 * finishTurn clears this flag; it is not set anywhere in this class.
	 */
	static boolean sentPending;

	/**
	 * Defaults until layoutTiles runs, which first resets them to base sizes (124 by 200 for a
	 * full tile) and then multiplies by scale.
	 */
	static int tileDrawWidth = 129;
	static int tileDrawHeight = 200;
	static int sideTileWidth = 120;
	static int sideTileHeight = 80;
	static int sideDrawWidth = 120;
	static int sideDrawHeight = 80;
	/**
	 * Ratio of one fifteenth of the table width to the 124-pixel base tile width; every tile size
	 * is multiplied by it.
	 */
	static float scale;
	/**
	 * digitWidth is the on-screen size of a die (8% of table width, at most 120); digitHeight is
	 * the cell size inside diceSprite.
	 */
	static int digitWidth;
	static int digitHeight;
	static int sideWidthInit = sideTileWidth;
	static int sideHeightInit = sideTileHeight;

	/**
	 * Mini sizes are for wall tiles (tileMini*) and for top-seat and own discards (miniDraw*).
	 */
	static int tileMiniWidth;
	static int tileMiniHeight;
	static int miniDrawWidth;
	static int miniDrawHeight;

	private static final String downloadDir;

	static {
		// Before layoutTiles runs, the mini sizes equal the full default tile size.
		tileMiniWidth = tileDrawWidth;
		tileMiniHeight = tileDrawHeight;
		miniDrawWidth = tileMiniWidth;
		miniDrawHeight = tileMiniHeight;
		downloadDir = Environment.getExternalStorageDirectory() + "/download_test/";
	}

	/**
	 * Table rectangle: the view minus a left offset and padding, set by layoutTiles; most anchors
	 * are measured from it.
	 */
	int tableLeft;
	int tableTop;
	int tableRight;
	int tableBottom;

	public int viewWidth;
	public int viewHeight;

	/**
	 * Wall anchors: wallRowX and topWallX are the left edge of the 17-stack rows, bottomWallY and
	 * topWallY their tops; leftWallX and rightWallX are the side columns, starting at sideWallY.
	 */
	int wallRowX;
	int bottomWallY;
	int topWallX;
	int topWallY;
	int leftWallX;
	int sideWallY;
	int rightWallX;
	int rightDiscardY;
	/**
	 * Pixels a tapped hand tile is raised; layoutTiles sets it to a sixth of the tile height.
	 */
	int selectLift = 30;

	/**
	 * Hand anchors: handX and handY for the own hand, topRowStart* for the top seat,
	 * left/rightHand* for the side seats.
	 */
	int handX;
	int handY;
	int topRowStartX;
	int topRowStartY;
	int leftHandX;
	int leftHandY;
	int rightHandX;
	int rightHandY;
	int centerBoxX;
	int centerBoxY;

	/**
	 * Action button row: actionX is its left edge, actionRowY its top, tdif the gap between
	 * buttons, smallTileSize the square button size; markSize is the pointer mark size.
	 */
	int actionX;
	int actionRowY;
	int tdif;
	int smallTileSize;
	int markSize;

	/**
	 * Dice values pick the sprite column drawDiceRoll copies from; diceAX..diceBY are where the
	 * two dice go on screen.
	 */
	int diceValueA;
	int diceValueB;
	public int diceAX;
	public int diceAY;
	public int diceBX;
	public int diceBY;

	/**
	 * onDraw switch key: 2 draws the wall, 3 the wall and dice, 5 the whole game; any other value
	 * draws only the background and the score text.
	 */
	public int phase;
	/**
	 * Result code of the last PutDown call, kept after handleTilePut switches on it.
	 */
	int lastPutResult;

	/**
	 * diceSprite becomes a 10-by-3 grid of digitHeight cells and drawDiceRoll only reads its third
	 * row; backgroundBitmap is scaled to the full view.
	 */
	Bitmap diceSprite;
	Bitmap backgroundBitmap;

	Bitmap downArrow;
	Bitmap upArrow;
	Bitmap leftArrow;
	Bitmap rightArrow;

	/**
	 * Marker drawn above a tile: the latest discard, gang or chi candidates, and ting choices.
	 */
	Bitmap pointerMark;

	/**
	 * Each action has a lit and an unlit image, both scaled to smallTileSize squares;
	 * drawActionButtons picks one per frame from the can* flags.
	 */
	Bitmap chiOnButton;
	Bitmap chiOffButton;
	Bitmap pengOnButton;
	Bitmap pengOffButton;
	Bitmap huOnButton;
	Bitmap huOffButton;
	Bitmap gangOnButton;
	Bitmap gangOffButton;
	Bitmap guoOnButton;
	Bitmap guoOffButton;
	Bitmap tingOnButton;
	Bitmap tingOffButton;
	Bitmap tingBadge;

	/**
	 * drawActionButtons recomputes canGang, canHu, canChi, canPeng and canAct on every phase-5
	 * frame. canTing and tingMode are only changed by touches and handleTilePut. pickTileAt reads
	 * these flags, so a button tap only counts if that button was lit in the frame last drawn.
	 */
	boolean canGang = false;
	boolean canHu = false;
	boolean canChi = false;
	boolean canPeng = false;
	boolean canAct = false;
	boolean canTing = false;
	/**
	 * True from startTingSelect until a touch on nothing or a PutDown result of 9 or 10; only then
	 * does isInTingList mark tiles.
	 */
	boolean tingMode = false;

	/**
	 * Number of valid entries in tList, as returned by ReadCanTingChu.
	 */
	int tCount;
	/**
	 * Load progress: onDraw draws only the background while loadStep is below 10; loadTileImages
	 * restarts it at 0 and counts each tile set as two steps.
	 */
	int loadStep = 0;
	int loadTotal = 10;

	/**
	 * Each Handler is bound to the looper of the thread that builds this view; the Runnables get
	 * this view in their constructors.
	 */
	Handler turnHandler = new Handler();
	Runnable turnTask = new DrawRunnable(this);

	Handler autoHandler = new Handler();
	Runnable autoTask = new GameLoopRunnable(this);

	Handler clickHandler = new Handler();
	Runnable clickTask = new EmptyRunnable(this);

	Handler refreshHandler = new Handler();
	Runnable refreshTask = new StateRunnable(this);

	/**
	 * Cleared at the start of each phase-5 frame, then filled with tile value plus one for every
	 * face-up tile drawn in hands, melds and discards, duplicates included, so it reflects only
	 * the last frame.
	 */
	List<Integer> playedTiles = new ArrayList<Integer>();
	/**
	 * Holds at most one entry, the hand position (0-12 or 14) drawn raised by selectLift;
	 * pickTileAt maintains it and ACTION_UP clears it.
	 */
	List<Integer> selectedTiles = new ArrayList<Integer>();

	/**
	 * Filled by GetPaiQiangData; -1 marks an empty slot. drawWallTiles draws 0-33 along the
	 * bottom, 34-67 on the right, 68-101 along the top and 102-135 on the left.
	 */
	int[] wallTiles = new int[136];

	/**
	 * Each array is indexed by tile value 0-33, with index 34 drawn wherever a tile is face down:
	 * the wall, concealed gangs and hidden hands.
	 */
	Bitmap[] downTiles = new Bitmap[35];
	Bitmap[] selfTiles = new Bitmap[35];
	Bitmap[] leftTiles = new Bitmap[35];
	Bitmap[] rightTiles = new Bitmap[35];
	Bitmap[] topTiles = new Bitmap[35];
	Bitmap[] selfMiniTiles = new Bitmap[35];

	/**
	 * Hand positions filled by ReadCanTingChu; only the first tCount are read.
	 */
	int[] tList = new int[16];

	/**
	 * -1 for nothing, 0-12 for a hand position, 14 for the drawn tile, 100-105 for the action
	 * buttons (see pickTileAt).
	 */
	public int selectedTile = -1;
	/**
	 * Set by handleTilePut (false on result 7, true on 8); in selection mode it decides whether
	 * taps pick gang or chi candidates.
	 */
	boolean gangSelectMode = false;

	/**
	 * Score text paint; onDraw resets its size to a quarter of the tile height on every frame, so
	 * the 30 set here does not last.
	 */
	public Paint textPaint = new Paint();

	/**
	 * Two-argument constructor, the one Android calls when the view is inflated from a layout.
	 */
	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(1);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(30);
	}

	/**
	 * Sets every size and anchor from the view size; vs is a left offset and top a top offset.
	 * Sizes are reset to base values first so that repeated calls do not compound the scaling. For
	 * example w=1920, vs=0, top=0: dt=12, padding=36, the table runs from 36 to 1884, and
	 * tileSpan=1848/15=123 because the division is done on ints, giving tiles about 123 by 198.
	 */
	void layoutTiles(int vs, int top, int w, int h) {
		viewWidth = w;
		viewHeight = h;

		// Base sizes before scaling; side tiles get extra factors of 0.6 and 0.65.
		tileDrawWidth = 124;
		tileDrawHeight = 200;
		sideTileWidth = 120;
		sideTileHeight = 81;
		sideDrawWidth = 120;
		sideDrawHeight = 81;
		// One 160th of the usable width; the left and right padding is three of these, the top and
		// bottom inset one.
		int dt = (w - vs) / 160;
		int padding = dt * 3;
		tableLeft = vs + padding;
		tableTop = top + dt;
		tableRight = w - padding;
		tableBottom = h - dt;
		float tileSpan = (tableRight - tableLeft) / 15;
		scale = tileSpan / tileDrawWidth;
		tileDrawWidth = (int) (tileDrawWidth * scale);
		tileDrawHeight = (int) (tileDrawHeight * scale);
		// Order matters here: sideDraw* are derived from the already scaled sideTile* (71*1.3=92
		// in the example above), and the mini sizes from the scaled tileDraw*, so moving these
		// lines changes the results.
		sideTileWidth = (int) (sideTileWidth * scale * 0.6);
		sideTileHeight = (int) (sideTileHeight * scale * 0.65);
		sideDrawWidth = (int) (sideTileWidth * 1.3);
		sideDrawHeight = (int) (sideTileHeight * 1.3);
		miniDrawWidth = (int) (tileDrawWidth * 0.55);
		miniDrawHeight = (int) (tileDrawHeight * 0.55);
		sideWidthInit = sideTileWidth;
		sideHeightInit = sideTileHeight;
		tileMiniWidth = (int) (tileDrawWidth * 0.4);
		tileMiniHeight = (int) (tileDrawHeight * 0.4);
		// dgap is the spacing between hand, wall and discards; with a 198-pixel tile it is 28 and
		// selectLift is 33.
		int dgap = tileDrawHeight / 7;
		selectLift = tileDrawHeight / 6;
		// Centres 17 wall tiles horizontally within the table.
		wallRowX = (tableRight - tableLeft - tileMiniWidth * 17) / 2 + tableLeft;
		// Leaves two mini tile heights plus one gap at the right edge for the right hand.
		rightWallX = tableRight - tileMiniHeight * 2 - dgap;
		// uses the left wall position of the previous layout pass
		smallTileSize = (rightWallX - (leftWallX + tileMiniWidth)) / 10;
		// Stacks up from the table bottom: own hand height, one wall tile height, the gap and one
		// button size.
		bottomWallY = tableBottom - tileDrawHeight - tileMiniHeight - dgap - smallTileSize;
		topWallX = wallRowX;
		topWallY = miniDrawHeight + tableTop + dgap;
		leftWallX = tableLeft + tileMiniHeight + dgap;
		// Centres 17 wall tiles vertically; drawWallTiles replaces this each frame with a value
		// based on a narrower step.
		sideWallY = (tableBottom - tableTop - tileMiniHeight * 17) / 2 + tableTop;
		rightDiscardY = sideWallY;
		centerBoxX = (tableRight - tableLeft - 74) / 2 + tableLeft;
		centerBoxY = (tableBottom - tableTop - 33) / 2 + tableTop;
		// Centres 14.5 tile widths: 13 hand tiles, the drawn tile and a half-tile gap.
		handX = (tableRight - tableLeft - tileDrawWidth * 14 - tileDrawWidth / 2) / 2 + tableLeft;
		handY = tableBottom - tileDrawHeight;
		// Centres 12 mini widths plus half a full tile for the top seat's row.
		topRowStartX = (tableRight - tableLeft - miniDrawWidth * 12 - tileDrawWidth / 2) / 2 + tableLeft;
		topRowStartY = tableTop;
		leftHandX = tableLeft;
		leftHandY = dgap + tileMiniHeight;
		rightHandX = tableRight - tileMiniHeight;
		rightHandY = tileDrawWidth;
		tdif = 5;
		// Recomputed now that leftWallX is from this pass: a tenth of the space between the left
		// wall's right edge and the right wall. In the example: (1698-(143+49))/10=150.
		smallTileSize = (rightWallX - (leftWallX + tileMiniWidth)) / 10;
		// Centres six button slots of size+gap each; the turn arrow goes in a seventh slot past
		// them.
		actionX = (tableRight - tableLeft - (smallTileSize + tdif) * 6) / 2 + tableLeft;
		// Three gaps and one button height above the own hand.
		actionRowY = handY - tdif * 3 - smallTileSize;
		markSize = tileDrawWidth / 2;
		// 8% of the table width, so 1848 gives 147, which is capped to 120.
		digitWidth = (tableRight - tableLeft) * 8 / 100;
		if (digitWidth > 120) {
			digitWidth = 120;
		}
		digitHeight = (int) (MainUI.instance.density * digitWidth);
	}

	/**
	 * Index -1 selects the splash image, 1 to 6 their own images and any other value the default.
	 * The result is scaled to viewWidth by viewHeight, so layoutTiles must have run; with a zero
	 * size createScaledBitmap throws IllegalArgumentException.
	 */
	public void loadBackground() 
	{
		switch(MainUI.instance.config.bgIndex)
		{
		case -1:
			backgroundBitmap=loadAssetBitmap("skbg.dmt");
			break;
		case 1:
			backgroundBitmap=loadAssetBitmap("b1.dmt");
			break;
		case 2:
			backgroundBitmap=loadAssetBitmap("b2.dmt");
			break;
		case 3:
			backgroundBitmap=loadAssetBitmap("b3.dmt");
			break;
		case 4:
			backgroundBitmap=loadAssetBitmap("b4.dmt");
			break;
		case 5:
			backgroundBitmap=loadAssetBitmap("b5.dmt");
			break;
		case 6:
			backgroundBitmap=loadAssetBitmap("b6.dmt");
			break;
		default:
			backgroundBitmap=loadAssetBitmap("b0.dmt");
			break;
		}
		backgroundBitmap = Bitmap.createScaledBitmap(
				backgroundBitmap, viewWidth, viewHeight, true);
	}

	/**
	 * Each call adds another posting of refreshTask; earlier postings are not removed.
	 */
	public void postRefreshDelayed(int ms) {
		refreshHandler.postDelayed(refreshTask, ms);
	}

	/**
	 * Each call adds another posting of turnTask; earlier postings are not removed.
	 */
	public void postTurnDelayed(int ms) {
		turnHandler.postDelayed(turnTask, ms);
	}

	/**
	 * Posts autoTask at most once while turnScheduled is set; later calls are dropped, not
	 * deferred.
	 */
	public void scheduleAutoPlay(int ms) {
		if (turnScheduled)
			return;
		turnScheduled = true;
		autoHandler.postDelayed(autoTask, ms);
	}

	/**
	 * Same body as scheduleAutoPlay, so both share the one turnScheduled guard.
	 */
	public void scheduleAutoPlayLater(int ms) {
		if (turnScheduled)
			return;
		turnScheduled = true;
		autoHandler.postDelayed(autoTask, ms);
	}

	/**
	 * The background is drawn even while loading, but the early return also skips the score text.
	 * In phase 5 playedTiles is cleared before the draw methods refill it, and the draw order sets
	 * the layering: wall, other hands, own hand, buttons, then discards on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);

		if (loadStep < 10) {
			return;
		}

		switch (phase) {
		case 2:
			drawWallTiles(canvas);
			break;

		case 3:
			drawWallTiles(canvas);
			drawDiceRoll(canvas);
			break;

		case 5:
			playedTiles.clear();

			drawWallTiles(canvas);

			drawPlayerHands(canvas);

			drawHandTiles(canvas,selectedTile);

			drawActionButtons(canvas);

			if (MainUI.instance.GetOutNum(0) + MainUI.instance.GetOutNum(2) <= 38) {
				drawDiscards(canvas);
			} else {
				drawDiscards(canvas);
			}
			break;
		}

		// The ting badge is two button sizes square, centred horizontally and two button sizes
		// above the table bottom.
		if (MainUI.instance.GetHasInTinged()) {
			if (MainUI.instance.tingpai) {
				System.out.println("MainUI.instance.tingpai="+MainUI.instance.tingpai);
				canvas.drawBitmap(tingBadge, tableLeft+(tableRight-tableLeft-smallTileSize*2)/2, tableBottom-smallTileSize*2,null);
			}
		}

		// The score is drawn just above the own hand at handX.
		textPaint.setTextSize(tileDrawHeight/4);
		canvas.drawText("积分:"+MainUI.instance.scores[0], handX, handY-2, textPaint);
		super.onDraw(canvas);
	}

	/**
	 * Three cases in order. After a game ends with the result shown (not on the splash screen),
	 * every touch event offers a new game in a dialog. On the splash screen only the start area
	 * responds. Otherwise DOWN and MOVE pick what is under the finger and UP commits it. UP does
	 * not pick again; it passes the selectedTile from the last DOWN or MOVE.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MainUI ui = MainUI.instance;
		if (ui.config.bgIndex != -1 && ui.resultShown && ui.GetbOver()) {
			// Showing a dialog from an Activity that is finishing fails, so in that case only the
			// touch is passed on.
			if (!MainUI.instance.isFinishing()) {
				new AlertDialog.Builder(MainUI.instance)
					.setTitle("友情提示")
					.setMessage("新游戏还没有开始！是否开始一局？")
					.setPositiveButton("开始",new PanelResetListener(this))
					.setNegativeButton("取消",new PanelDismissListener(this))
					.show();
			}
			return super.onTouchEvent(event);
		}
		float touchX = event.getX();
		float touchY = event.getY();
		// Fractions of the view size, so the splash hit area scales with the screen: on 1920 by
		// 1080 a tap at (960, 900) gives 0.5 and 0.83, inside the 0.3-0.7 by 0.7-0.92 start area.
		float relX = touchX / viewWidth;
		float relY = touchY / viewHeight;
		// While bgIndex is -1 no game input is handled; every touch returns here.
		if (MainUI.instance.config.bgIndex == -1) {
			// start area on the splash screen
			if (relX > 0.3 && relX < 0.7 && relY > 0.7 && relY < 0.92) {
				MainUI.settingsPending = true;
				// The background is reloaded after config.loadSettings, so it follows the index
				// that loadSettings leaves.
				MainUI.instance.config.loadSettings();
				// The background is reloaded after loadSettings so that it follows the index
				// loadSettings leaves.
				MainUI.instance.panelView.loadBackground();
				MainUI.instance.config.playMusic(7);
				MainUI.instance.TestOneOne();
				MainUI.instance.config.playCardSound(0, 77);
				MainUI.instance.restartGame();
				MainUI.instance.tingpai = false;
			}
			return super.onTouchEvent(event);
		}
		// In selection mode, a tapped hand position goes to CheckInAndSetGang or CheckInAndSetEat
		// and the event ends there; the ting button starts ting selection. Other buttons and plain
		// hand taps only redraw here and act on ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pickTileAt((int) touchX, (int) touchY);
			if (-1 != selectedTile) {
				if (selectedTile < 100 && MainUI.instance.GetbSelect()) {
					if (gangSelectMode) {
						MainUI.instance.CheckInAndSetGang(selectedTile);
					} else {
						MainUI.instance.CheckInAndSetEat(selectedTile);
					}
					invalidate();
					return super.onTouchEvent(event);
				}
				if (105 == selectedTile) {
					startTingSelect();
					return super.onTouchEvent(event);
				}
			} else if (tingMode) {
				tingMode = false;
				tCount = 0;
				canTing = true;
				MainUI.instance.CancelTingSelect();
				invalidate();
			}
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Picking again on MOVE lets the raised tile follow the finger before release.
			pickTileAt((int) touchX, (int) touchY);
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The raised tile is cleared before PutDown so the next frame does not show it lifted.
			selectedTiles.clear();
			handleTilePut(selectedTile);
		}
		return true;
	}

	/**
	 * Needs layoutTiles first, because every image is scaled to the current static sizes. Tile
	 * files are numbered 1 to 35 and go into indices 0 to 34. After each group updateProgress is
	 * called so a progress display can read loadStep; the table gate in onDraw (loadStep 10) opens
	 * once the top-seat tile set is counted, before the buttons load.
	 */
	public void loadTileImages() {
		loadStep=0;
		loadTotal=16;

		diceSprite = loadAssetBitmap("sezi.dmt");
		diceSprite = Bitmap.createScaledBitmap(
				diceSprite, digitHeight*10, digitHeight*3, true);
		loadStep++;
		MainUI.instance.updateProgress();
		downTiles[0] = loadAssetBitmap("paidownli1.dmt");
		downTiles[1] = loadAssetBitmap("paidownli2.dmt");
		downTiles[2] = loadAssetBitmap("paidownli3.dmt");
		downTiles[3] = loadAssetBitmap("paidownli4.dmt");
		downTiles[4] = loadAssetBitmap("paidownli5.dmt");
		downTiles[5] = loadAssetBitmap("paidownli6.dmt");
		downTiles[6] = loadAssetBitmap("paidownli7.dmt");
		downTiles[7] = loadAssetBitmap("paidownli8.dmt");
		downTiles[8] = loadAssetBitmap("paidownli9.dmt");
		downTiles[9] = loadAssetBitmap("paidownli10.dmt");
		downTiles[10] = loadAssetBitmap("paidownli11.dmt");
		downTiles[11] = loadAssetBitmap("paidownli12.dmt");
		downTiles[12] = loadAssetBitmap("paidownli13.dmt");
		downTiles[13] = loadAssetBitmap("paidownli14.dmt");
		downTiles[14] = loadAssetBitmap("paidownli15.dmt");
		downTiles[15] = loadAssetBitmap("paidownli16.dmt");
		downTiles[16] = loadAssetBitmap("paidownli17.dmt");
		downTiles[17] = loadAssetBitmap("paidownli18.dmt");
		downTiles[18] = loadAssetBitmap("paidownli19.dmt");
		downTiles[19] = loadAssetBitmap("paidownli20.dmt");
		downTiles[20] = loadAssetBitmap("paidownli21.dmt");
		downTiles[21] = loadAssetBitmap("paidownli22.dmt");
		downTiles[22] = loadAssetBitmap("paidownli23.dmt");
		downTiles[23] = loadAssetBitmap("paidownli24.dmt");
		downTiles[24] = loadAssetBitmap("paidownli25.dmt");
		downTiles[25] = loadAssetBitmap("paidownli26.dmt");
		downTiles[26] = loadAssetBitmap("paidownli27.dmt");
		downTiles[27] = loadAssetBitmap("paidownli28.dmt");
		downTiles[28] = loadAssetBitmap("paidownli29.dmt");
		downTiles[29] = loadAssetBitmap("paidownli30.dmt");
		downTiles[30] = loadAssetBitmap("paidownli31.dmt");
		downTiles[31] = loadAssetBitmap("paidownli32.dmt");
		downTiles[32] = loadAssetBitmap("paidownli33.dmt");
		downTiles[33] = loadAssetBitmap("paidownli34.dmt");
		downTiles[34] = loadAssetBitmap("paidownli35.dmt");
		for (int i = 0; i < 35; i++) {
			downTiles[i] = Bitmap.createScaledBitmap(
				downTiles[i], tileDrawWidth, tileDrawHeight, true);
		}
		loadStep++;
		loadStep++;
		MainUI.instance.updateProgress();

		selfTiles[0] = loadAssetBitmap("paidowntang1.dmt");
		selfTiles[1] = loadAssetBitmap("paidowntang2.dmt");
		selfTiles[2] = loadAssetBitmap("paidowntang3.dmt");
		selfTiles[3] = loadAssetBitmap("paidowntang4.dmt");
		selfTiles[4] = loadAssetBitmap("paidowntang5.dmt");
		selfTiles[5] = loadAssetBitmap("paidowntang6.dmt");
		selfTiles[6] = loadAssetBitmap("paidowntang7.dmt");
		selfTiles[7] = loadAssetBitmap("paidowntang8.dmt");
		selfTiles[8] = loadAssetBitmap("paidowntang9.dmt");
		selfTiles[9] = loadAssetBitmap("paidowntang10.dmt");
		selfTiles[10] = loadAssetBitmap("paidowntang11.dmt");
		selfTiles[11] = loadAssetBitmap("paidowntang12.dmt");
		selfTiles[12] = loadAssetBitmap("paidowntang13.dmt");
		selfTiles[13] = loadAssetBitmap("paidowntang14.dmt");
		selfTiles[14] = loadAssetBitmap("paidowntang15.dmt");
		selfTiles[15] = loadAssetBitmap("paidowntang16.dmt");
		selfTiles[16] = loadAssetBitmap("paidowntang17.dmt");
		selfTiles[17] = loadAssetBitmap("paidowntang18.dmt");
		selfTiles[18] = loadAssetBitmap("paidowntang19.dmt");
		selfTiles[19] = loadAssetBitmap("paidowntang20.dmt");
		selfTiles[20] = loadAssetBitmap("paidowntang21.dmt");
		selfTiles[21] = loadAssetBitmap("paidowntang22.dmt");
		selfTiles[22] = loadAssetBitmap("paidowntang23.dmt");
		selfTiles[23] = loadAssetBitmap("paidowntang24.dmt");
		selfTiles[24] = loadAssetBitmap("paidowntang25.dmt");
		selfTiles[25] = loadAssetBitmap("paidowntang26.dmt");
		selfTiles[26] = loadAssetBitmap("paidowntang27.dmt");
		selfTiles[27] = loadAssetBitmap("paidowntang28.dmt");
		selfTiles[28] = loadAssetBitmap("paidowntang29.dmt");
		selfTiles[29] = loadAssetBitmap("paidowntang30.dmt");
		selfTiles[30] = loadAssetBitmap("paidowntang31.dmt");
		selfTiles[31] = loadAssetBitmap("paidowntang32.dmt");
		selfTiles[32] = loadAssetBitmap("paidowntang33.dmt");
		selfTiles[33] = loadAssetBitmap("paidowntang34.dmt");
		selfTiles[34] = loadAssetBitmap("paidowntang35.dmt");
		for (int i = 0; i < 35; i++) {
			// selfMiniTiles is scaled from the unscaled image before selfTiles is overwritten;
			// swapping these two lines would build the mini tiles from the already reduced image.
			selfMiniTiles[i] = Bitmap.createScaledBitmap(
				selfTiles[i], miniDrawWidth, miniDrawHeight, true);
			selfTiles[i] = Bitmap.createScaledBitmap(
				selfTiles[i], tileDrawWidth, tileDrawHeight, true);
		}
		loadStep++;
		loadStep++;
		MainUI.instance.updateProgress();

		leftTiles[0] = loadAssetBitmap("paizuo1.dmt");
		leftTiles[1] = loadAssetBitmap("paizuo2.dmt");
		leftTiles[2] = loadAssetBitmap("paizuo3.dmt");
		leftTiles[3] = loadAssetBitmap("paizuo4.dmt");
		leftTiles[4] = loadAssetBitmap("paizuo5.dmt");
		leftTiles[5] = loadAssetBitmap("paizuo6.dmt");
		leftTiles[6] = loadAssetBitmap("paizuo7.dmt");
		leftTiles[7] = loadAssetBitmap("paizuo8.dmt");
		leftTiles[8] = loadAssetBitmap("paizuo9.dmt");
		leftTiles[9] = loadAssetBitmap("paizuo10.dmt");
		leftTiles[10] = loadAssetBitmap("paizuo11.dmt");
		leftTiles[11] = loadAssetBitmap("paizuo12.dmt");
		leftTiles[12] = loadAssetBitmap("paizuo13.dmt");
		leftTiles[13] = loadAssetBitmap("paizuo14.dmt");
		leftTiles[14] = loadAssetBitmap("paizuo15.dmt");
		leftTiles[15] = loadAssetBitmap("paizuo16.dmt");
		leftTiles[16] = loadAssetBitmap("paizuo17.dmt");
		leftTiles[17] = loadAssetBitmap("paizuo18.dmt");
		leftTiles[18] = loadAssetBitmap("paizuo19.dmt");
		leftTiles[19] = loadAssetBitmap("paizuo20.dmt");
		leftTiles[20] = loadAssetBitmap("paizuo21.dmt");
		leftTiles[21] = loadAssetBitmap("paizuo22.dmt");
		leftTiles[22] = loadAssetBitmap("paizuo23.dmt");
		leftTiles[23] = loadAssetBitmap("paizuo24.dmt");
		leftTiles[24] = loadAssetBitmap("paizuo25.dmt");
		leftTiles[25] = loadAssetBitmap("paizuo26.dmt");
		leftTiles[26] = loadAssetBitmap("paizuo27.dmt");
		leftTiles[27] = loadAssetBitmap("paizuo28.dmt");
		leftTiles[28] = loadAssetBitmap("paizuo29.dmt");
		leftTiles[29] = loadAssetBitmap("paizuo30.dmt");
		leftTiles[30] = loadAssetBitmap("paizuo31.dmt");
		leftTiles[31] = loadAssetBitmap("paizuo32.dmt");
		leftTiles[32] = loadAssetBitmap("paizuo33.dmt");
		leftTiles[33] = loadAssetBitmap("paizuo34.dmt");
		leftTiles[34] = loadAssetBitmap("paizuo35.dmt");
		for (int i = 0; i < 35; i++) {
			leftTiles[i] = Bitmap.createScaledBitmap(
					leftTiles[i], sideDrawWidth, sideDrawHeight, true);
		}
		loadStep++;
		loadStep++;
		MainUI.instance.updateProgress();

		rightTiles[0] = loadAssetBitmap("paiyou1.dmt");
		rightTiles[1] = loadAssetBitmap("paiyou2.dmt");
		rightTiles[2] = loadAssetBitmap("paiyou3.dmt");
		rightTiles[3] = loadAssetBitmap("paiyou4.dmt");
		rightTiles[4] = loadAssetBitmap("paiyou5.dmt");
		rightTiles[5] = loadAssetBitmap("paiyou6.dmt");
		rightTiles[6] = loadAssetBitmap("paiyou7.dmt");
		rightTiles[7] = loadAssetBitmap("paiyou8.dmt");
		rightTiles[8] = loadAssetBitmap("paiyou9.dmt");
		rightTiles[9] = loadAssetBitmap("paiyou10.dmt");
		rightTiles[10] = loadAssetBitmap("paiyou11.dmt");
		rightTiles[11] = loadAssetBitmap("paiyou12.dmt");
		rightTiles[12] = loadAssetBitmap("paiyou13.dmt");
		rightTiles[13] = loadAssetBitmap("paiyou14.dmt");
		rightTiles[14] = loadAssetBitmap("paiyou15.dmt");
		rightTiles[15] = loadAssetBitmap("paiyou16.dmt");
		rightTiles[16] = loadAssetBitmap("paiyou17.dmt");
		rightTiles[17] = loadAssetBitmap("paiyou18.dmt");
		rightTiles[18] = loadAssetBitmap("paiyou19.dmt");
		rightTiles[19] = loadAssetBitmap("paiyou20.dmt");
		rightTiles[20] = loadAssetBitmap("paiyou21.dmt");
		rightTiles[21] = loadAssetBitmap("paiyou22.dmt");
		rightTiles[22] = loadAssetBitmap("paiyou23.dmt");
		rightTiles[23] = loadAssetBitmap("paiyou24.dmt");
		rightTiles[24] = loadAssetBitmap("paiyou25.dmt");
		rightTiles[25] = loadAssetBitmap("paiyou26.dmt");
		rightTiles[26] = loadAssetBitmap("paiyou27.dmt");
		rightTiles[27] = loadAssetBitmap("paiyou28.dmt");
		rightTiles[28] = loadAssetBitmap("paiyou29.dmt");
		rightTiles[29] = loadAssetBitmap("paiyou30.dmt");
		rightTiles[30] = loadAssetBitmap("paiyou31.dmt");
		rightTiles[31] = loadAssetBitmap("paiyou32.dmt");
		rightTiles[32] = loadAssetBitmap("paiyou33.dmt");
		rightTiles[33] = loadAssetBitmap("paiyou34.dmt");
		rightTiles[34] = loadAssetBitmap("paiyou35.dmt");
		for (int i = 0; i < 35; i++) {
			rightTiles[i] = Bitmap.createScaledBitmap(
					rightTiles[i], sideDrawWidth, sideDrawHeight, true);
		}
		loadStep++;
		loadStep++;
		MainUI.instance.updateProgress();

		topTiles[0] = loadAssetBitmap("paidownping1.dmt");
		topTiles[1] = loadAssetBitmap("paidownping2.dmt");
		topTiles[2] = loadAssetBitmap("paidownping3.dmt");
		topTiles[3] = loadAssetBitmap("paidownping4.dmt");
		topTiles[4] = loadAssetBitmap("paidownping5.dmt");
		topTiles[5] = loadAssetBitmap("paidownping6.dmt");
		topTiles[6] = loadAssetBitmap("paidownping7.dmt");
		topTiles[7] = loadAssetBitmap("paidownping8.dmt");
		topTiles[8] = loadAssetBitmap("paidownping9.dmt");
		topTiles[9] = loadAssetBitmap("paidownping10.dmt");
		topTiles[10] = loadAssetBitmap("paidownping11.dmt");
		topTiles[11] = loadAssetBitmap("paidownping12.dmt");
		topTiles[12] = loadAssetBitmap("paidownping13.dmt");
		topTiles[13] = loadAssetBitmap("paidownping14.dmt");
		topTiles[14] = loadAssetBitmap("paidownping15.dmt");
		topTiles[15] = loadAssetBitmap("paidownping16.dmt");
		topTiles[16] = loadAssetBitmap("paidownping17.dmt");
		topTiles[17] = loadAssetBitmap("paidownping18.dmt");
		topTiles[18] = loadAssetBitmap("paidownping19.dmt");
		topTiles[19] = loadAssetBitmap("paidownping20.dmt");
		topTiles[20] = loadAssetBitmap("paidownping21.dmt");
		topTiles[21] = loadAssetBitmap("paidownping22.dmt");
		topTiles[22] = loadAssetBitmap("paidownping23.dmt");
		topTiles[23] = loadAssetBitmap("paidownping24.dmt");
		topTiles[24] = loadAssetBitmap("paidownping25.dmt");
		topTiles[25] = loadAssetBitmap("paidownping26.dmt");
		topTiles[26] = loadAssetBitmap("paidownping27.dmt");
		topTiles[27] = loadAssetBitmap("paidownping28.dmt");
		topTiles[28] = loadAssetBitmap("paidownping29.dmt");
		topTiles[29] = loadAssetBitmap("paidownping30.dmt");
		topTiles[30] = loadAssetBitmap("paidownping31.dmt");
		topTiles[31] = loadAssetBitmap("paidownping32.dmt");
		topTiles[32] = loadAssetBitmap("paidownping33.dmt");
		topTiles[33] = loadAssetBitmap("paidownping34.dmt");
		topTiles[34] = loadAssetBitmap("paidownping35.dmt");
		for (int i = 0; i < 35; i++) {
			topTiles[i] = Bitmap.createScaledBitmap(
				topTiles[i], miniDrawWidth, miniDrawHeight, true);
		}
		loadStep++;
		loadStep++;
		MainUI.instance.updateProgress();

		chiOnButton=loadAssetBitmap("c1.dmt");
		chiOffButton=loadAssetBitmap("c2.dmt");
		chiOnButton=Bitmap.createScaledBitmap(chiOnButton,smallTileSize,smallTileSize, true);
		chiOffButton=Bitmap.createScaledBitmap(chiOffButton,smallTileSize,smallTileSize, true);
		loadStep++;
		MainUI.instance.updateProgress();

		pengOnButton=loadAssetBitmap("p1.dmt");
		pengOffButton=loadAssetBitmap("p2.dmt");
		pengOnButton=Bitmap.createScaledBitmap(pengOnButton,smallTileSize,smallTileSize, true);
		pengOffButton=Bitmap.createScaledBitmap(pengOffButton,smallTileSize,smallTileSize, true);
		loadStep++;
		MainUI.instance.updateProgress();

		gangOnButton=loadAssetBitmap("g1.dmt");
		gangOffButton=loadAssetBitmap("g2.dmt");
		gangOnButton=Bitmap.createScaledBitmap(gangOnButton,smallTileSize,smallTileSize, true);
		gangOffButton=Bitmap.createScaledBitmap(gangOffButton,smallTileSize,smallTileSize, true);
		loadStep++;
		MainUI.instance.updateProgress();

		huOnButton=loadAssetBitmap("hu.dmt");
		huOffButton=loadAssetBitmap("h2.dmt");
		huOnButton=Bitmap.createScaledBitmap(huOnButton,smallTileSize,smallTileSize, true);
		huOffButton=Bitmap.createScaledBitmap(huOffButton,smallTileSize,smallTileSize, true);
		loadStep++;
		MainUI.instance.updateProgress();

		guoOnButton=loadAssetBitmap("guo1.dmt");
		guoOffButton=loadAssetBitmap("guo2.dmt");
		guoOnButton=Bitmap.createScaledBitmap(guoOnButton,smallTileSize,smallTileSize, true);
		guoOffButton=Bitmap.createScaledBitmap(guoOffButton,smallTileSize,smallTileSize, true);
		loadStep++;
		MainUI.instance.updateProgress();

		tingOnButton=loadAssetBitmap("t1.dmt");
		tingOffButton=loadAssetBitmap("t2.dmt");
		tingOnButton=Bitmap.createScaledBitmap(tingOnButton,smallTileSize,smallTileSize, true);
		tingOffButton=Bitmap.createScaledBitmap(tingOffButton,smallTileSize,smallTileSize, true);

		upArrow = loadAssetBitmap("rdown.dmt");
		rightArrow = loadAssetBitmap("rright.dmt");
		downArrow = loadAssetBitmap("rup.dmt");
		leftArrow = loadAssetBitmap("rleft.dmt");
		loadStep++;
		MainUI.instance.updateProgress();
		// The arrows are scaled after the progress update; they and pointerMark are used by
		// drawActionButtons and the hand and discard markers.
		upArrow = Bitmap.createScaledBitmap(upArrow, smallTileSize, smallTileSize, true);
		rightArrow = Bitmap.createScaledBitmap(rightArrow, smallTileSize, smallTileSize, true);
		downArrow = Bitmap.createScaledBitmap(downArrow, smallTileSize, smallTileSize, true);
		leftArrow = Bitmap.createScaledBitmap(leftArrow, smallTileSize, smallTileSize, true);
		pointerMark = loadAssetBitmap("arror.dmt");
		pointerMark = Bitmap.createScaledBitmap(pointerMark, markSize, markSize, true);

		tingBadge = loadAssetBitmap("ting.dmt");
		// The ting badge is twice the button size, matching where onDraw places it.
		tingBadge = Bitmap.createScaledBitmap(tingBadge, smallTileSize*2, smallTileSize*2, true);
		loadStep++;
		MainUI.instance.updateProgress();
	}

	/**
	 * Reads the 136 wall slots, then builds a mini face-down tile by cropping the scaled
	 * selfTiles[34] and scaling it down; this runs on every frame. Each of the 17 stacks has two
	 * slots: the odd slot is drawn first at the base line and the even slot a fifth of a tile
	 * higher, so the top layer overlaps the bottom one.
	 */
	void drawWallTiles(Canvas canvas) {
		MainUI.instance.GetPaiQiangData(wallTiles);

		Bitmap wallTile = Bitmap.createScaledBitmap(
			Bitmap.createBitmap(
				selfTiles[34], 0, 0,
				tileDrawWidth, tileDrawHeight),
				tileMiniWidth, tileMiniHeight, true);

		int uiCount=0;
		for (int iD = 0; iD < 34; iD += 2) {
			if (wallTiles[iD + 1] != -1) {
				// The bottom wall runs right to left: slots 0 and 1 form the stack at wallRowX +
				// 16 mini widths, slots 32 and 33 the stack at wallRowX.
				canvas.drawBitmap(wallTile, wallRowX+tileMiniWidth*(16 - uiCount), bottomWallY, null);
			}
			if (wallTiles[iD] != -1) {
				canvas.drawBitmap(wallTile, wallRowX+tileMiniWidth*(16 - uiCount), bottomWallY-tileMiniHeight/5, null);
			}
			uiCount++;
		}
		uiCount=0;
		// The top wall uses slots 68-101 and runs left to right.
		for (int iD = 0; iD < 34; iD += 2) {
			if (wallTiles[iD + 68 + 1] != -1) {
				canvas.drawBitmap(wallTile, wallRowX+tileMiniWidth*uiCount, topWallY, null);
			}
			if (wallTiles[iD + 68] != -1) {
				canvas.drawBitmap(wallTile, wallRowX+tileMiniWidth*uiCount, topWallY - tileMiniHeight / 5, null);
			}
			uiCount++;
		}

		Bitmap sideTileBmp = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(
						leftTiles[34], 0, 0,
						sideDrawWidth, sideDrawHeight),
				sideTileWidth, sideTileHeight, true);
		// Side stacks overlap: each steps down 78% of a side tile height.
		int sideStep = sideTileHeight * 78 / 100;

		// Overrides the layoutTiles value: 17 steps plus one full tile height are centred
		// vertically. rightDiscardY follows it, so drawDiscards, which runs later in the same
		// frame, lines the right-hand discards up with the side walls.
		sideWallY = tableTop + (tableBottom - tableTop - sideStep*17 - tileDrawHeight)/2;
		rightDiscardY=sideWallY;

		int sYGap=sideTileHeight / 3;
		uiCount=0;
		// The left wall counts down from 33, so its first stack, at the top of the column, uses
		// slots 135 and 134 and its last uses 103 and 102.
		for (int iD = 33; iD >= 0; iD -= 2) {
			if (wallTiles[iD + 102] != -1) {
				canvas.drawBitmap(sideTileBmp, leftWallX, sideWallY + sideStep * uiCount, null);
			}
			if (wallTiles[iD + 101] != -1) {
				canvas.drawBitmap(sideTileBmp, leftWallX, sideWallY + sideStep * uiCount - sYGap, null);
			}
			uiCount++;
		}
		uiCount=0;
		// The right wall uses slots 34-67 from top to bottom.
		for (int iD = 0; iD < 34; iD += 2) {
			if (wallTiles[iD + 34 + 1] != -1) {
				canvas.drawBitmap(sideTileBmp, rightWallX, sideWallY + sideStep * uiCount, null);
			}
			if (wallTiles[iD + 34] != -1) {
				canvas.drawBitmap(sideTileBmp, rightWallX, sideWallY + sideStep * uiCount - sYGap, null);
			}
			uiCount++;
		}
	}

	/**
	 * The die value picks the column in the sprite's third row: value 3 copies x from
	 * 3*digitHeight to 4*digitHeight. It is then stretched into a digitWidth square, so values
	 * must be 0-9 to stay inside the 10-column sprite.
	 */
	void drawDiceRoll(Canvas canvas) {
		canvas.drawBitmap(diceSprite, new Rect(
				digitHeight * diceValueA, digitHeight * 2,
				digitHeight * (diceValueA + 1), digitHeight * 3
			), new Rect(diceAX, diceAY, diceAX + digitWidth, diceAY + digitWidth), null);
		canvas.drawBitmap(diceSprite, new Rect(
				digitHeight * diceValueB, digitHeight * 2,
				digitHeight * (diceValueB + 1), digitHeight * 3
			), new Rect(diceBX, diceBY, diceBX + digitWidth, diceBY + digitWidth), null);
	}

	/**
	 * Places the two dice side by side, B directly right of A, with the pair centred in a box the
	 * size of the table: a 1848 by 1056 table and 120-pixel dice give A at (804, 468) and B at
	 * (924, 468).
	 */
	void computeDicePos(int width, int height) {
		diceAX = (tableRight - tableLeft - width * 2) / 2;
		diceAY = (tableBottom - tableTop - height) / 2;
		diceBX = diceAX + width;
		diceBY = diceAY;
	}

	/**
	 * Seats 1, 2 and 3 are drawn right, top and left. When the game is over all 13 tiles are shown
	 * face up, plus the drawn tile when GetwjState is 1. During play, the first GetPaiStart
	 * positions are drawn face up and the rest as backs. For each gang slot i that is non-zero,
	 * the meld covers positions 3i to 3i+2: value 1 adds its middle tile raised a second time, any
	 * other value draws three backs with the middle one raised.
	 */
	void drawPlayerHands(Canvas canvas) {
		int rightCount = MainUI.instance.GetPaiStart(1);
		int[] rightPlayerHand = new int[13];
		MainUI.instance.GetPaiInHand(1, rightPlayerHand);
		int oppTopCount = MainUI.instance.GetPaiStart(2);
		int[] oppTopHand = new int[13];
		MainUI.instance.GetPaiInHand(2, oppTopHand);
		int leftCount = MainUI.instance.GetPaiStart(3);
		int[] leftPlayerHand = new int[13];
		MainUI.instance.GetPaiInHand(3, leftPlayerHand);

		// Side tiles overlap: each row steps 70% of the side tile height, so 67 gives 46.
		int tmpSidetileHeight=sideDrawHeight * 70/100;
		if (MainUI.instance.GetbOver()) {
			if (MainUI.instance.GetwjState(1) == 1) {
				int newTile=MainUI.instance.GetwjNewPai(1);
				if(newTile>=0)
					canvas.drawBitmap(rightTiles[newTile],rightHandX,rightHandY-sideDrawHeight-8,null);
			}
			for (int i = 0; i < 13; i++) {
				canvas.drawBitmap(rightTiles[rightPlayerHand[i]],rightHandX,rightHandY+tmpSidetileHeight*i,null);
			}
			if (MainUI.instance.GetwjState(2) == 1) {
				int newTile=MainUI.instance.GetwjNewPai(2);
				if(newTile>=0)
					canvas.drawBitmap(topTiles[newTile],topRowStartX+miniDrawWidth*13+8,topRowStartY,null);
			}
			for (int i = 12; i >= 0; i--) {
				canvas.drawBitmap(topTiles[oppTopHand[i]], topRowStartX + miniDrawWidth * (12 - i),topRowStartY,null);
			}
			for (int i = 0; i < 13; i++) {
				canvas.drawBitmap(leftTiles[leftPlayerHand[i]],leftHandX ,leftHandY+(tmpSidetileHeight*i),null);
			}
			if (MainUI.instance.GetwjState(3) == 1) {
				int newTile=MainUI.instance.GetwjNewPai(3);
				if(newTile>=0)
					canvas.drawBitmap(leftTiles[newTile],leftHandX,leftHandY+ tmpSidetileHeight*13 +8,null);
			}
		} else {
			// Hidden side tiles are half of the face-down full tile (the right half for the right
			// seat, the left half for the left), scaled to 40% of the side height wide and twice
			// the row step tall.
			int handHeight=sideDrawHeight*40/100;
			int noTileLevelGap=tmpSidetileHeight*200/100;
			Bitmap noTileRight=Bitmap.createScaledBitmap(
					Bitmap.createBitmap(downTiles[34], tileDrawWidth/2, 0,
							tileDrawWidth/2, tileDrawHeight),
					handHeight, noTileLevelGap, true);
			Bitmap noTileLeft=Bitmap.createScaledBitmap(
					Bitmap.createBitmap(downTiles[34], 0, 0,
							tileDrawWidth/2, tileDrawHeight),
					handHeight, noTileLevelGap, true);
			int shiftX=-handHeight;
			int shiftY=-noTileLevelGap/3;
			if(MainUI.instance.GetwjState(1) ==1)
			{
				canvas.drawBitmap(noTileRight, rightHandX+sideTileWidth+shiftX, rightHandY-sideTileHeight-8+shiftY,null);
			}
			if(rightCount>0)
			{
				int canvasX=rightHandX+sideTileWidth+shiftX;
				for(int i = 0;i < rightCount;i++)
				{
					// Only face-up tiles are added to playedTiles; the backs drawn later are not.
					playedTiles.add(rightPlayerHand[i] + 1);
					canvas.drawBitmap(rightTiles[rightPlayerHand[i]],rightHandX,rightHandY+i*tmpSidetileHeight,null);
				}
				int gangList[]=new int[4];
				MainUI.instance.GetGangPai(1, gangList);
				int yGap=sideTileHeight*3/10;
				for(int i=0;i < 4;i++)
				{
					if(gangList[i]!=0)
					{
						// Gang slot i centres on position 3i+1: slot 1 raises position 4 by 30% of
						// the side tile height.
						int y=i*3+1;
						if(gangList[i]==1)
						{
							canvas.drawBitmap(rightTiles[rightPlayerHand[y]],rightHandX,rightHandY+y*tmpSidetileHeight-yGap,null);
						}
						else
						{
							canvas.drawBitmap(rightTiles[34],rightHandX,rightHandY+(y-1)*tmpSidetileHeight,null);
							canvas.drawBitmap(rightTiles[34],rightHandX,rightHandY+(y+1)*tmpSidetileHeight,null);
							canvas.drawBitmap(rightTiles[34],rightHandX,rightHandY+y*tmpSidetileHeight-yGap,null);
						}
					}
				}
				// Fills the rows after the face-up tiles with backs, from rightCount to 12.
				for(;rightCount<13;rightCount++){
					canvas.drawBitmap(noTileRight,canvasX,rightHandY+rightCount*tmpSidetileHeight+shiftY,null);
				}
			}
			else
			{
				int canvasX=rightHandX+sideTileWidth+shiftX;
				for(int i=0;i < 13;i++)
				{
					canvas.drawBitmap(noTileRight,canvasX,rightHandY+i*tmpSidetileHeight+shiftY,null);
				}
			}

			Bitmap noTileTop=Bitmap.createBitmap(topTiles[34], 0, 0,
					miniDrawWidth, miniDrawHeight);

			if(MainUI.instance.GetwjState(2) ==1)
			{
				canvas.drawBitmap(noTileTop, topRowStartX+miniDrawWidth*13+8,topRowStartY,null);
			}
			if(oppTopCount>0)
			{
				// The top row is mirrored: position i goes at column 12-i, so hidden positions
				// from oppTopCount to 12 fill the left side and the face-up ones the right side.
				for(int i=12;i>=oppTopCount;i--)
				{
					canvas.drawBitmap(noTileTop,topRowStartX+miniDrawWidth*(12-i),topRowStartY,null);
				}
				for(int i=oppTopCount-1;i>=0;i--)
				{
					// Negative entries are skipped for the top seat only.
					if(oppTopHand[i]>=0)
					{
						playedTiles.add(oppTopHand[i] + 1);
						canvas.drawBitmap(topTiles[oppTopHand[i]],topRowStartX+miniDrawWidth*(12-i),topRowStartY,null);
					}
				}

				int gangList[]=new int[4];
				MainUI.instance.GetGangPai(2, gangList);
				int yGap=tileMiniHeight/6;
				for(int i=0;i < 4;i++)
				{
					if(gangList[i]!=0)
					{
						int y=3*i+1;
						if(gangList[i]==1)
						{
							canvas.drawBitmap(topTiles[oppTopHand[y]],topRowStartX+miniDrawWidth*(12-y),topRowStartY-yGap,null);
						}
						else
						{
							// Concealed gangs for the top seat use the mini face-down tile from
							// selfMiniTiles, not topTiles[34].
							canvas.drawBitmap(selfMiniTiles[34],topRowStartX+miniDrawWidth*(12-(y-1)),topRowStartY,null);
							canvas.drawBitmap(selfMiniTiles[34],topRowStartX+miniDrawWidth*(12-(y+1)),topRowStartY,null);
							canvas.drawBitmap(selfMiniTiles[34],topRowStartX+miniDrawWidth*(12-y),topRowStartY-yGap,null);
						}
					}
				}
			}
			else
			{
				for(int i=12;i>=0;i--)
				{
					canvas.drawBitmap(noTileTop,topRowStartX+miniDrawWidth*(12-i),topRowStartY,null);
				}
			}

			if(leftCount>0)
			{
				int canvasX = leftHandX+sideTileWidth+shiftX;
				for(int i=0;i<leftCount;i++)
				{
					playedTiles.add(leftPlayerHand[i] + 1);
					canvas.drawBitmap(leftTiles[leftPlayerHand[i]],leftHandX,leftHandY+i*tmpSidetileHeight,null);
				}
				int gangList[]=new int[4];
				MainUI.instance.GetGangPai(3, gangList);
				int yGap=sideTileHeight*3/10;
				for(int i=0;i < 4;i++)
				{
					if(gangList[i]!=0)
					{
						int y=3*i+1;
						if(gangList[i]==1)
						{
							canvas.drawBitmap(leftTiles[leftPlayerHand[y]],leftHandX,leftHandY+y*tmpSidetileHeight-yGap,null);
						}
						else
						{
							canvas.drawBitmap(leftTiles[34],leftHandX,leftHandY+(y-1)*tmpSidetileHeight,null);
							canvas.drawBitmap(leftTiles[34],leftHandX,leftHandY+(y+1)*tmpSidetileHeight,null);
							canvas.drawBitmap(leftTiles[34], leftHandX,leftHandY+y*tmpSidetileHeight-yGap, null);
						}
					}
				}
				for(;leftCount<13;leftCount++)
				{
					canvas.drawBitmap(noTileLeft,canvasX,leftHandY+leftCount*tmpSidetileHeight+shiftY,null);
				}
			}
			else
			{
				int canvasX = leftHandX+sideTileWidth+shiftX;
				for(int i=0;i<13;i++){
					canvas.drawBitmap(noTileLeft,canvasX,leftHandY+i*tmpSidetileHeight+shiftY,null);
				}
			}

			if(MainUI.instance.GetwjState(3) == 1){
				canvas.drawBitmap(noTileLeft,leftHandX+sideTileWidth+shiftX,leftHandY+tmpSidetileHeight*13+8+shiftY,null);
			}
		}
	}

	/**
	 * Loads the positions that may be discarded for ting into tList and redraws, so drawHandTiles
	 * marks them through isInTingList.
	 */
	void startTingSelect() {
		tingMode = true;
		tCount = MainUI.instance.ReadCanTingChu(tList);
		MainUI.instance.ToInTingSelect();
		MainUI.instance.tingpai = true;
		invalidate();
	}

	/**
	 * Passes the dice total to SetSezi before SetPai, clears ting state and queues autoTask 800 ms
	 * later; nothing is queued if turnScheduled is already set.
	 */
	void finishTurn() {
		MainUI.instance.SetSezi(diceValueA + diceValueB);
		sentPending=false;
		MainUI.instance.SetPai();
		canTing = false;
		tingMode = false;
		scheduleAutoPlayLater(800);
	}

	/**
	 * Buttons light only while GetbRun is true, and chi and peng only when GetbwjState is also
	 * true. In selection mode the current mode's button (gang or chi) is forced on so it can
	 * confirm the choice. The pass button (canAct) lights when any of chi, peng, gang or hu does,
	 * but not for ting alone.
	 */
	void drawActionButtons(Canvas canvas) {
		canGang = false;
		canHu = false;
		canChi = false;
		canPeng = false;
		canAct = false;
		if (MainUI.instance.GetbRun()) {
			if (MainUI.instance.GetbCanGang()) canGang = true;
			if (MainUI.instance.GetbCanHu()) canHu = true;
			if (MainUI.instance.GetbwjState()) {
				if (MainUI.instance.GetbCanChi()) canChi = true;
				if (MainUI.instance.GetbCanPeng()) canPeng = true;
			}
			if (MainUI.instance.GetbSelect()) {
				if (gangSelectMode) {
					canGang = true;
				} else {
					canChi = true;
				}
			}
			canAct = canChi || canPeng || canGang || canHu;
		}
		if (canChi) {
			// Slot k sits at actionX + k*(gap+size): with size 150 and gap 5, slots start 155
			// apart and the turn arrow's slot 6 starts 930 past actionX.
			canvas.drawBitmap(chiOnButton,	actionX+(tdif+smallTileSize)*0,actionRowY,null);
		} else {
			canvas.drawBitmap(chiOffButton,	actionX+(tdif+smallTileSize)*0,actionRowY,null);
		}
		if (canPeng) {
			canvas.drawBitmap(pengOnButton,	actionX+(tdif+smallTileSize)*1,actionRowY,null);
		} else {
			canvas.drawBitmap(pengOffButton,	actionX+(tdif+smallTileSize)*1,actionRowY,null);
		}
		if (canGang) {
			canvas.drawBitmap(gangOnButton,	actionX+(tdif+smallTileSize)*2,actionRowY,null);
		} else {
			canvas.drawBitmap(gangOffButton,	actionX+(tdif+smallTileSize)*2,actionRowY,null);
		}
		if (canHu) {
			canvas.drawBitmap(huOnButton,	actionX+(tdif+smallTileSize)*3,actionRowY,null);
		} else {
			canvas.drawBitmap(huOffButton,	actionX+(tdif+smallTileSize)*3,actionRowY,null);
		}
		if (canTing) {
			canvas.drawBitmap(tingOnButton,	actionX+(tdif+smallTileSize)*4,actionRowY,null);
		} else {
			canvas.drawBitmap(tingOffButton,	actionX+(tdif+smallTileSize)*4,actionRowY,null);
		}
		if (canAct) {
			canvas.drawBitmap(guoOnButton,	actionX+(tdif+smallTileSize)*5,actionRowY,null);
		} else {
			canvas.drawBitmap(guoOffButton,	actionX+(tdif+smallTileSize)*5,actionRowY,null);
		}

		Bitmap selectedArrow = upArrow;
		// The arrow follows GetnActive 0 to 3; any other value keeps upArrow.
		switch (MainUI.instance.GetnActive()) {
			case 0: selectedArrow = upArrow; break;
			case 1: selectedArrow = rightArrow; break;
			case 2: selectedArrow = downArrow; break;
			case 3: selectedArrow = leftArrow; break;
		}
		canvas.drawBitmap(selectedArrow,	actionX+(tdif+smallTileSize)*6,actionRowY,null);
	}

	/**
	 * Records the tapped target (which can be -1 or a button id) with SetMousePai, then reacts to
	 * the code PutDown returns. Codes without a case, 0 included, do nothing, not even a redraw.
	 */
	void handleTilePut(int tile) {
		MainUI.instance.SetMousePai(tile);
		lastPutResult = MainUI.instance.PutDown(0, 0);
		switch (lastPutResult) {
			case 1: {
				canTing = false;
				invalidate();
				// Sounds 1 to 34 map to the discarded tile value plus one; values outside 0-33
				// play nothing.
				int out = MainUI.instance.GetJustOutPai();
				if (out > -1 && out < 34) MainUI.instance.config.playCardSound(0, out + 1);
				scheduleAutoPlayLater(800);
				break;
			}
			// Codes 2, 3 and 5 differ only in the sound played; each recomputes canTing from the
			// game.
			case 2:
				MainUI.instance.config.playCardSound(0, 37);
				canTing = MainUI.instance.GetIsCanTing();
				invalidate();
				break;
			case 3:
				MainUI.instance.config.playCardSound(0, 35);
				canTing = MainUI.instance.GetIsCanTing();
				invalidate();
				break;
			case 4:
				MainUI.instance.config.playCardSound(0,38);
				// Sleeps for half a second on the calling thread, the one delivering touches,
				// between the two sounds before the result dialog.
				try{Thread.sleep(500);} catch(InterruptedException e){e.printStackTrace();}
				MainUI.instance.config.playCardSound(0, 79);
				MainUI.instance.showResultDialog();
				break;
			case 5:
				canTing = MainUI.instance.GetIsCanTing();
				MainUI.instance.config.playCardSound(0, 36);
				invalidate();
				break;
			case 6:{
				invalidate();
				scheduleAutoPlayLater(800);
				break;
			}
			// Codes 7 and 8 queue autoTask and choose whether the next hand taps select chi (7) or
			// gang (8) candidates.
			case 7:
				scheduleAutoPlay(800);
				gangSelectMode=false;
				invalidate();
				break;
			case 8:
				scheduleAutoPlay(800);
				gangSelectMode=true;
				invalidate();
				break;
			case 9:{
				// A rejected ting choice leaves ting mode; canTing is untouched, so the ting
				// button stays lit for another try.
				tingMode=false;
				new AlertDialog.Builder(MainUI.instance)
					.setTitle("友情提示")
					.setMessage("听牌选择错误，如果还想继续听，请再点‘听’！")
					.setPositiveButton("确定",new PanelConfirmListener(this))
					.show();
				invalidate();
				break;
			}
			case 10: {
				tingMode=false;
				canTing=false;
				invalidate();
				int out = MainUI.instance.GetJustOutPai();
				if (out > -1 && out < 34) MainUI.instance.config.playCardSound(0, out + 1);
				scheduleAutoPlay(800);
				break;
			}
			default: break;
		}
	}

	/**
	 * First works out which hand positions to lift (liftedTiles) and mark with the pointer
	 * (ptrTiles) while in selection mode, then draws the hand and finally the own gang melds.
	 * Positions below GetPaiStart(0) are exposed melds drawn with selfTiles and never lifted. The
	 * live positions use downTiles, raised a sixth of a tile when in liftedTiles and a further
	 * selectLift when they are the single entry of selectedTiles.
	 */
	void drawHandTiles(Canvas canvas, int selected) {
		MainUI.instance.GetPaiStart(0);
		int[] selfHand = new int[13];
		MainUI.instance.GetPaiInHand(0, selfHand);
		List<Integer> liftedTiles = new ArrayList<>();
		List<Integer> ptrTiles = new ArrayList<>();
		boolean isSelecting = MainUI.instance.GetbSelect();
		if(isSelecting){
			if(gangSelectMode){
				int gangCandidates[]=new int[32];
				// Each gang candidate is a tile value; it maps to position 14 when it equals the
				// drawn tile, otherwise to FindPaiPos in the hand.
				int gangCount=MainUI.instance.GetCanGang(gangCandidates);
				for(int i = 0;i < gangCount;i++){
					int pos;
					if(MainUI.instance.GetwjNewPai(0)==gangCandidates[i]){
						pos=14;
					}else{
						pos=MainUI.instance.FindPaiPos(0, gangCandidates[i]);
					}
					// The first candidate matching the tap or the stored choice is lifted and
					// stored. Each candidate checked before it clears the stored choice when
					// selected is a hand position (not -1, below 100).
					if(selected==pos||MainUI.instance.GetSelectGang()==gangCandidates[i]){
						liftedTiles.add(pos);
						MainUI.instance.SetSelectGang(gangCandidates[i]);
						break;
					}
					if(selected!=-1&&selected<100)MainUI.instance.SetSelectGang(-1);
				}
				// Every gang candidate gets a pointer, even when there is only one.
				for(int i = 0;i < gangCount;i++){
					if(MainUI.instance.GetwjNewPai(0)==gangCandidates[i]){
						ptrTiles.add(14);
					}else{
						ptrTiles.add(MainUI.instance.FindPaiPos(0, gangCandidates[i]));
					}
				}
			}else{
				int chiPositions[]=new int[32];
				// chiCount counts entries, not pairs: pair i is positions chiPositions[2i] and
				// [2i+1]. With {3,4,7,8} a tap on 8 lifts 7 and 8 and stores the value at position
				// 7. The pairs are checked in order, the tap before the stored choice, so a stored
				// choice on an earlier pair wins over a tap on a later pair.
				int chiCount=MainUI.instance.GetCanEat(chiPositions);
				for(int i = 0;i < chiCount/2;i++){
					if(selected==chiPositions[i*2]||selected==chiPositions[i*2+1]){
						liftedTiles.add(chiPositions[i*2]);
						liftedTiles.add(chiPositions[i*2+1]);
						MainUI.instance.SetSelectEat(selfHand[chiPositions[i*2]]);
						break;
					}
					int select=MainUI.instance.GetSelectEat();
					if(-1!=select){
						// The stored choice is a tile value and is found again by position,
						// matched only against the first position of a pair.
						int pos=MainUI.instance.FindPaiPos(0,select);
						if(pos==chiPositions[i*2]){
							liftedTiles.add(chiPositions[i*2]);
							liftedTiles.add(chiPositions[i*2+1]);
							MainUI.instance.SetSelectEat(selfHand[chiPositions[i*2]]);
							break;
						}
						if(selected!=-1&&selected<100)MainUI.instance.SetSelectEat(-1);
					}
				}

				// Pointers are drawn only when there is more than one pair (more than two
				// entries).
				if(chiCount>2){
					for(int i=0;i<chiCount;i++){
						ptrTiles.add(chiPositions[i]);
					}
				}
			}
		}

		// When the game is over, selection is ignored and all 13 positions are drawn with
		// selfTiles.
		if (MainUI.instance.GetbOver()) {
			for (int i = 0; i < 13; i++) {
				canvas.drawBitmap(
						selfTiles[selfHand[i]],
						handX + tileDrawWidth * (i),	handY,null);
			}
			if (MainUI.instance.GetwjState(0) == 1) {
				int newTile = MainUI.instance.GetwjNewPai(0);
				canvas.drawBitmap(selfTiles[newTile],handX + tileDrawWidth * 13+8,handY,null);
			}

		} else {
			int nCount = MainUI.instance.GetPaiStart(0);
			for (int i = 0; i < nCount; i++) {
				playedTiles.add(selfHand[i] + 1);
				canvas.drawBitmap(
						selfTiles[selfHand[i]],
						handX + tileDrawWidth * (i),handY,null);
			}
			int lgap;
			int handOffset = tileDrawHeight / 6;
			for (int i = nCount; i < 13; i++) {
				// A position in liftedTiles is raised by handOffset; others stay at handY.
				lgap = liftedTiles.indexOf(i) == -1 ? 0 : -handOffset;
				if(selectedTiles.size()>0){
					if(i==selectedTiles.get(0)){
						canvas.drawBitmap(
								downTiles[selfHand[i]],
								handX + tileDrawWidth * (i),	handY+lgap-selectLift,null);
					}else{
						canvas.drawBitmap(
								downTiles[selfHand[i]],
								handX + tileDrawWidth * (i),handY+lgap,null);
					}
				}else
					canvas.drawBitmap(
							downTiles[selfHand[i]],
							handX + tileDrawWidth * (i),handY+lgap,null);
				if (ptrTiles.indexOf(i) != -1) {
					int arrowLeft=(tileDrawWidth-markSize)/2;
					canvas.drawBitmap(pointerMark, handX + tileDrawWidth * (i)+arrowLeft, handY+lgap-markSize*2/3, null);
				}
				if(isInTingList(i)){
					int arrowLeft=(tileDrawWidth-markSize)/2;
					canvas.drawBitmap(pointerMark, handX + tileDrawWidth * (i)+arrowLeft, handY+lgap-markSize*2/3, null);
				}
			}

			// The drawn tile sits one full tile plus 8 pixels right of position 12, the same
			// offset pickTileAt uses to return 14.
			if (MainUI.instance.GetwjState(0) == 1) {
				int newTile = MainUI.instance.GetwjNewPai(0);
				if(selectedTiles.size()>0){
					if(14==selectedTiles.get(0)){
						canvas.drawBitmap(
								downTiles[newTile],
								handX + tileDrawWidth * 13+8,handY-selectLift,null);
					}else{
						canvas.drawBitmap(
								downTiles[newTile],
								handX + tileDrawWidth * 13+8,handY,null);
					}
				}
				else
					canvas.drawBitmap(
							downTiles[newTile],
							handX + tileDrawWidth * 13+8,handY,null);
				if (ptrTiles.indexOf(14) != -1) {
					int arrowLeft=tileDrawWidth*2/5;
					canvas.drawBitmap(pointerMark, handX + tileDrawWidth * 13+8+arrowLeft, handY-markSize*2/3, null);
				}
				if(isInTingList(14)){
					int arrowLeft=(tileDrawWidth-markSize)/2;
					canvas.drawBitmap(pointerMark, handX + tileDrawWidth * 13+8+arrowLeft, handY-markSize*2/3, null);
				}
			}
		}
		// Runs in both branches: gang slot i with value 1 draws position 3i's tile raised over
		// position 3i+1, any other non-zero value draws a face-down tile there.
		int[] gangList=new int[4];
		MainUI.instance.GetGangPai(0, gangList);
		int yGap=tileDrawHeight/5;
		for(int i=0;i < 4;i++)
		{
			if(gangList[i]!=0)
			{
				if(gangList[i]==1)
				{
					canvas.drawBitmap(selfTiles[selfHand[3*i]],	handX+(3*i+1)*tileDrawWidth,handY-yGap,null);
				}
				else{
					canvas.drawBitmap(selfTiles[34],handX+(3*i+1)*tileDrawWidth,handY-yGap,null);
				}
			}
		}
	}

	// button ids: 100 chi, 101 peng, 102 gang, 103 hu, 104 guo, 105 ting; 14 is the newly drawn tile
	void pickTileAt(int x, int y) {
		// Starts from -1 so a touch outside both the buttons and the hand clears the selection.
		selectedTile = -1;
		if (x > actionX && x < actionX + (tdif + smallTileSize) * 6
				&& y > actionRowY && y < actionRowY + smallTileSize) {
			// The slot is found by integer division, and each gap counts toward the button on its
			// left: with slots 155 wide, x = actionX+320 gives 2 (gang). An unlit button leaves
			// -1. The arrow slot is outside the tested range.
			int btn = (x - actionX) / (tdif + smallTileSize);
			switch (btn) {
				case 0:
					if (canChi) selectedTile = 100;
					break;
				case 1:
					if (canPeng) selectedTile = 101;
					break;
				case 2:
					if (canGang) selectedTile = 102;
					break;
				case 3:
					if (canHu) selectedTile = 103;
					break;
				case 4:
					if (canTing) selectedTile = 105;
					break;
				case 5:
					if (canAct) selectedTile = 104;
					break;
			}
		}
		// The hand responds only when GetnActive is 0. For example, with handX=100 and tiles 123
		// wide, x=400 gives position 2, which becomes -1 if GetPaiStart(0) is 3, because that
		// position belongs to an exposed meld.
		if (MainUI.instance.GetnActive() == 0) {
			if (x > handX && x < handX + tileDrawWidth * 13 && y > handY && y < handY + tileDrawHeight) {
				selectedTile = (x - handX) / tileDrawWidth;
				if (selectedTile < MainUI.instance.GetPaiStart(0)) selectedTile = -1;
			}
			if (x > handX + tileDrawWidth * 13 + 8 && x < handX + tileDrawWidth * 14 + 8 && y > handY && y < handY + tileDrawHeight) {
				selectedTile = 14;
			}
		}
		// Moving to a different target clears the raised tile and plays effect 80, then raises the
		// new target if it is a hand position. Landing on nothing clears it.
		if (selectedTiles.size()>0){
			if(selectedTiles.get(0)!=selectedTile){
				selectedTiles.clear();
				MainUI.instance.config.playEffect(80);
				if(selectedTile!=-1&&selectedTile<100)
					selectedTiles.add(selectedTile);
			}
			if(selectedTile==-1)
				selectedTiles.clear();
		}else{
			selectedTiles.clear();
			if(selectedTile!=-1&&selectedTile<100)
				selectedTiles.add(selectedTile);
			// A first raise plays effect 80 only on the player's own turn.
			if(MainUI.instance.GetnActive()==0&&selectedTiles.size()>0)MainUI.instance.config.playEffect(80);
		}
		// SetnFirst receives the final value, so -1 and button ids are passed on too.
		MainUI.instance.SetnFirst(selectedTile);
	}

	/**
	 * Compares hand positions, which callers pass as 0-12 or 14, against the first tCount entries
	 * of tList; it always returns false outside ting mode.
	 */
	boolean isInTingList(int tile) {
		if (!tingMode) return false;
		for (int i = 0; i < tCount; i++) {
			if (tList[i] == tile) return true;
		}
		return false;
	}

	Bitmap loadAssetBitmap(String s) {
		AssetManager assetManager=MainUI.instance.getAssets();
		// try-with-resources closes the asset stream on both paths; an IOException gives null, and
		// BitmapFactory also returns null for bytes it cannot decode.
		try (InputStream inputStream=assetManager.open(s)) {
			int length=inputStream.available();
			byte[] inputBuffer=new byte[length];
			int read=inputStream.read(inputBuffer,0,length);
			// The buffer is handed to GetPaiBytes before decoding, so BitmapFactory decodes the
			// buffer as that call leaves it.
			MainUI.instance.GetPaiBytes(inputBuffer,read);
			return BitmapFactory.decodeStream(new ByteArrayInputStream(inputBuffer));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each seat shows up to 15 discards per row, with a second row for the 16th onward. The
	 * pointer marks the latest discard of the seat that last discarded. Each discard is added to
	 * playedTiles.
	 */
	void drawDiscards(Canvas canvas) {
		int[] outPai0 = new int[30];
		int[] outPai1 = new int[30];
		int[] outPai2 = new int[30];
		int[] outPai3 = new int[30];
		MainUI.instance.GetOutPai(0, outPai0);
		MainUI.instance.GetOutPai(1, outPai1);
		MainUI.instance.GetOutPai(2, outPai2);
		MainUI.instance.GetOutPai(3, outPai3);
		int nCout0 = MainUI.instance.GetOutNum(0);
		int nCout1 = MainUI.instance.GetOutNum(1);
		int nCout2 = MainUI.instance.GetOutNum(2);
		int nCout3 = MainUI.instance.GetOutNum(3);
		int spaceDt=tileDrawHeight/8;
		// fdGaps centres 15 mini tiles; the own and top discard rows start there.
		int fdGaps = tableLeft + (tableRight - tableLeft - miniDrawWidth*15)/2;
		// Own discards sit one mini tile plus an eighth of a tile above the bottom wall; the
		// second row sits one more mini tile higher.
		int selfPlayOutY=bottomWallY-miniDrawHeight-spaceDt;
		int jetRowSidetileHeight = sideDrawHeight*70/100;
		// player whose last discard gets the pointer, -1 if none
		int lastUser = MainUI.instance.GetChuPaiUser();
		// The pointer is dropped when the seat returned by GetChuPaiUser has no discards; after
		// drawing it, lastUser is set to -1 so later checks cannot draw a second pointer.
		switch (lastUser) {
		case 0:
			if (nCout0 == 0) lastUser = -1;
			break;
		case 1:
			if (nCout1 == 0) lastUser = -1;
			break;
		case 2:
			if (nCout2 == 0) lastUser = -1;
			break;
		case 3:
			if (nCout3 == 0) lastUser = -1;
			break;
		}

		// The second row holds discards from index 15 up, drawn left to right above the first row.
		// With 18 discards, indices 15 to 17 fill columns 0 to 2 and the pointer goes over column
		// 2 (18-1-15). The count is then capped at 15 for the first row.
		if(nCout0>15)
		{
			for(int i=15;i<nCout0;i++)
			{
				canvas.drawBitmap(selfMiniTiles[outPai0[i]], fdGaps+miniDrawWidth*(i-15),
						selfPlayOutY-miniDrawHeight,null);
				playedTiles.add(outPai0[i] + 1);
			}
			if(lastUser==0)
			{
				nCout0--;
				canvas.drawBitmap(pointerMark, fdGaps+(nCout0-15)*miniDrawWidth+(miniDrawWidth-markSize)/2,selfPlayOutY-miniDrawHeight-markSize*2/3,null);
				lastUser=-1;
			}
			nCout0=15;
		}
		for (int i = 0; i < nCout0; i++) {
			canvas.drawBitmap(selfMiniTiles[outPai0[i]], fdGaps+miniDrawWidth*i,
					selfPlayOutY,null);
			playedTiles.add(outPai0[i] + 1);
		}
		if(lastUser==0)
		{
			canvas.drawBitmap(pointerMark, fdGaps+miniDrawWidth*(nCout0-1)+(miniDrawWidth-markSize)/2,selfPlayOutY-markSize*2/3,null);
			lastUser=-1;
		}

		// Right seat discards form vertical columns starting at rightDiscardY: the first column
		// sits left of the right wall, the second one side tile width further left.
		int rForPos=rightWallX-sideDrawWidth-spaceDt;
		int rForLft=rightDiscardY;
		if(nCout1 >15)
		{
			for (int i = 15; i < nCout1; i++) {
				canvas.drawBitmap(rightTiles[outPai1[i]], rForPos-sideDrawWidth,
						(i-15)*jetRowSidetileHeight+rForLft,null);
				playedTiles.add(outPai1[i] + 1);
			}
			if(lastUser==1)
			{
				nCout1--;
				canvas.drawBitmap(pointerMark, rForPos-sideDrawWidth+(sideDrawWidth-markSize)/2,(nCout1-15)*jetRowSidetileHeight+rForLft-markSize*2/3,null);
				lastUser=-1;
			}
			nCout1=15;
		}
		for (int i = 0; i < nCout1; i++) {
			canvas.drawBitmap(rightTiles[outPai1[i]], rForPos,
					i*jetRowSidetileHeight+rForLft,null);
			playedTiles.add(outPai1[i] + 1);
		}
		if(lastUser==1)
		{
			canvas.drawBitmap(pointerMark, rForPos+(sideDrawWidth-markSize)/2,(nCout1-1)*jetRowSidetileHeight+rForLft-markSize*2/3,null);
			lastUser=-1;
		}

		// The top seat fills right to left from column 14, one eighth of a tile below the top
		// wall; its second row goes one mini tile lower and also starts at column 14.
		int outY=topWallY+tileMiniHeight+spaceDt;
		int rDecNum;
		if (nCout2 > 15) rDecNum=15;
		else rDecNum=nCout2;

		for (int i = 0; i < rDecNum; i++) {
			int pointX=fdGaps+miniDrawWidth*(14-i);
			canvas.drawBitmap(topTiles[outPai2[i]], pointX, outY,null);
			playedTiles.add(outPai2[i] + 1);
		}
		// The first-row pointer applies only with 15 or fewer discards; otherwise the second-row
		// branch draws it.
		if(nCout2<=15&&lastUser==2)
		{
			int pointX=fdGaps+miniDrawWidth*(14-(rDecNum-1));
			canvas.drawBitmap(pointerMark, pointX+(miniDrawWidth-markSize)/2,outY-markSize*2/3,null);
			lastUser=-1;
		}
		if(nCout2>15)
		{
			for(int i=15;i<nCout2;i++)
			{
				int pointX=fdGaps+miniDrawWidth*(14-(i-15));
				canvas.drawBitmap(topTiles[outPai2[i]], pointX, outY+miniDrawHeight,null);
				playedTiles.add(outPai2[i] + 1);
			}
			if(lastUser==2)
			{
				int pointX=fdGaps+miniDrawWidth*(14-(nCout2-1-15));
				canvas.drawBitmap(pointerMark, pointX+(miniDrawWidth-markSize)/2,outY+miniDrawHeight-markSize*2/3,null);
				lastUser=-1;
			}
		}

		// The left seat is bottom-aligned: the first column starts at row 15-count, so its last
		// discard always lands on row 14. With 18 discards the second column, one side tile width
		// to the right, starts at row 12 and fills rows 12 to 14.
		int lForPos = leftWallX+sideTileWidth+spaceDt;
		int lForStar = sideWallY;
		if(nCout3>15)
		{
			int startVal = 15 - (nCout3 - 15);
			for(int i=15;i<nCout3;i++)
			{
				canvas.drawBitmap(leftTiles[outPai3[i]], lForPos+sideDrawWidth,
						(startVal+(i-15))*jetRowSidetileHeight+lForStar,null);
				playedTiles.add(outPai3[i] + 1);
			}
			if(lastUser==3)
			{
				canvas.drawBitmap(pointerMark, lForPos+sideDrawWidth+(sideDrawWidth-markSize)/2,
						(startVal+(nCout3-1-15))*jetRowSidetileHeight+lForStar-markSize*2/3,null);
				lastUser=-1;
			}
			nCout3=15;
		}
		// Uses the count after capping, so with more than 15 discards the first column starts at
		// row 0.
		int startVal=(15-nCout3);

		for(int i=0;i<nCout3;i++)
		{
			canvas.drawBitmap(leftTiles[outPai3[i]],lForPos,
					(i+startVal)*jetRowSidetileHeight+lForStar,null);
			playedTiles.add(outPai3[i] + 1);
		}
		if(lastUser==3)
		{
			canvas.drawBitmap(pointerMark, lForPos+(sideDrawWidth-markSize)/2,
					(startVal+nCout3-1)*jetRowSidetileHeight+lForStar-markSize*2/3,null);
		}
	}
}
