/*
 * Runs the mahjong table screen by tying the native game engine to a PanelView, dialogs, sounds,
 * saved scores and an optional ad banner. onCreate picks a layout by the day check, builds the ad
 * container and network receiver when ads are used, loads settings and scores, then either resumes
 * the phase returned by GetState or shows a progress dialog whose thread loads resources. The
 * static instance and panelView.phase are shared state: the phase drives the table and is handed
 * back to the engine through SetState in onDestroy. At the end of a hand, showResultDialog reads
 * the winner's tiles from the engine, totals fan with FanCalculator, updates the four saved scores
 * and offers quit or another hand.
 */
package com.lemon.play.majiang;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ads.sdk.core.AdLog;
import ads.sdk.core.AdManager;
import com.lemon.publish.FanCalculator;
import com.lemon.publish.GameSettings;
import com.lemon.publish.HuHand;
import net.uuapps.play.ddmj.yx.R;

public class MainUI extends Activity {

	/**
	 * Set in onCreate from the default display in pixels; screenHeight is also used as the ad
	 * container's width.
	 */
	public int screenHeight;
	int screenWidth;
	float density;
	GameSettings config;
	/**
	 * Assigned near the top of onCreate; code in this class reaches config, panelView and native
	 * calls through it.
	 */
	public static MainUI instance;
	PanelView panelView;
	/**
	 * Used as the private SharedPreferences file name by loadScores and saveScores.
	 */
	public static String packageName = "com.lemon.play.majiang";
	/**
	 * Running totals for the four seats, index 0 for the player, 1 for 下家, 2 for 对家 and 3 for 上家,
	 * as showResultDialog assigns them; allocated in onCreate before loadScores fills it.
	 */
	int[] scores;

	public static boolean initialized = false;
	/**
	 * True means the stored background choice should be applied; set by the resume path in
	 * onCreate and by menu_settings, cleared at each onCreate, and read by onActivityResult.
	 */
	public static boolean settingsPending = false;

	static {
		// Runs once when the class is first used, so every native method below is bound before any
		// instance calls it.
		System.loadLibrary("dongyanmengmajiang");
	}

	ProgressDialog progressDialog;
	public Signature m_playid;
	public AlertDialog m_dialog;
	/**
	 * Counts CONNECTED broadcasts since the last loss of network; only the step from 0 to 1
	 * reloads ads, and cleanAd and a disconnect reset it to 0.
	 */
	public static int connectCount = 0;
	AdManager adManager;
	final int playerCount = 7;
	/**
	 * Last value from computeProgress, 0 to 100.
	 */
	int progress = 0;

	public boolean restartPending;

	Handler mainHandler = new Handler();
	private ImageView leftImage = null;
	private ImageView rightImage = null;
	private AnimationDrawable leftAnimation = null;
	private AnimationDrawable rightAnimation = null;
	private boolean initFlag =false;
	NetworkChangeReceiver networkReceiver;
	/**
	 * closeAd tears the ads down only when adAttempts is above 8 or adPending is true.
	 */
	boolean adPending = false;
	int adAttempts = 0;
	/**
	 * Each native declaration resolves against the library loaded by the static block;
	 * showResultDialog passes arrays preset to -1 to the array-taking ones and reads them back
	 * after the call.
	 */
	public native void GetGangPai(int nWho, int[] nGangPai);

	public native int TestOneOne();

	public native int GetOutNum(int nDir);

	public native boolean GetHasInTinged();

	public native boolean GetIsHuOnlyOne(int nDir);

	public native int GetGangCount(int nDir, int[] gangPos);

	public native int GetOutPai(int nDir, int[] nOutPai);

	public native int GetAnGangCount(int nDir, int[] angangPos);

	public native int GetPengCount(int nDir, int[] pengPos);

	public native int GetEatCount(int nDir, int[] eatPos);

	public native int GetCanGang(int[] paiDian);

	public native int GetCanEat(int[] paiDian);

	public native void ClearGangScore(int nDir);

	public native int GetCanHuList(int nDir, int[] huPaiArr);

	public native int GetJustOutPai();

	public native int GetPaiStart(int nDir);

	public native void SetPai();

	public native void GetPaiInHand(int nDir, int[] HandPai);

	public native void GetPaiQiangData(int[] nOutPai);

	public native int ReadCanTingChu(int[] nOutPai);

	public native int FindPaiPos(int Value, int nCount);

	public native boolean GetIsCanTing();

	public native void CancelTingSelect();

	public native void ToInTingSelect();

	/** Native Methods ********************* */

	public native void Start();

	public native int Goon();

	/**
	 * Reads keys MaJiangeScore0 to MaJiangeScore3, defaulting to 0 when a key was never saved;
	 * scores must already be allocated, as onCreate does first.
	 */
	private void loadScores() {
		SharedPreferences prefer = getSharedPreferences(packageName, MODE_PRIVATE);
		scores[0] = prefer.getInt("MaJiangeScore0", 0);
		scores[1] = prefer.getInt("MaJiangeScore1", 0);
		scores[2] = prefer.getInt("MaJiangeScore2", 0);
		scores[3] = prefer.getInt("MaJiangeScore3", 0);
	}

	/**
	 * Listens for wifi and connectivity broadcasts; networkReceiver is replaced on each call, so
	 * unregisterNetReceiver removes only the most recent receiver.
	 */
	private void registerNetReceiver() {
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction("android.net.wifi.STATE_CHANGE");
		netFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkReceiver = new NetworkChangeReceiver();
		registerReceiver(networkReceiver, netFilter);
	}

	/**
	 * Android throws IllegalArgumentException for a receiver that is not registered, which is why
	 * cleanAd checks adEnabled and !adClosed and closeAd catches exceptions.
	 */
	private void unregisterNetReceiver() {
		unregisterReceiver(networkReceiver);
	}

	/**
	 * Deactivates and destroys the ad manager and drops its queued refresh; the receiver is
	 * unregistered only if onCreate registered it and closeAd has not already done so, and
	 * connectCount goes back to 0 so the next connection reloads.
	 */
	public void cleanAd() {
		AdLog.log("ad_net", "desAd=" + connectCount);
		AdManager.getInstance().active = false;
		connectCount = 0;
		AdManager.getInstance().destroy();
		AdManager.handler.removeCallbacks(AdManager.refreshRunnable);
		if ((adEnabled) && (!adClosed)) {
			unregisterNetReceiver();
		}
		connectCount = 0;
		if (adContainer != null) {
			adContainer.removeAllViews();
		}
	}

	/**
	 * Gathers whichever of the three runtime permissions are not yet granted and requests them in
	 * one call with request code 1024; when all are granted nothing is requested.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void checkPermissions() {
		List<String> permissionlist = new ArrayList<String>();
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// 没有的 加入列表
			permissionlist.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 没有的 加入列表
			permissionlist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// 没有加入列表
			permissionlist.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (permissionlist.size() != 0) {
			String[] p = new String[permissionlist.size()];
			permissionlist.toArray(p);
			requestPermissions(p, 1024);
		}
	}

	/**
	 * Stays null unless onCreate chose the ad layout; the null checks in onCreate, cleanAd and the
	 * receiver depend on that.
	 */
	RelativeLayout adContainer = null;
	public boolean adEnabled = false;
	public boolean adClosed = false;

	/**
	 * Request code 0 is the Settings activity started from menu_test; other codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 确定了设置返回后的准备工作
		switch (requestCode) {
		case 0:
			// 获取保存的配置信息，存到相应的变量中
			SharedPreferences prefer = PreferenceManager
					.getDefaultSharedPreferences(this);

			// Defaults apply when a key was never saved: sound on and seat winds 1, 0, 1, 0 for
			// down, right, up and left.
			boolean voiceOn = prefer.getBoolean("key_options_voice", true);
			String valueDown = prefer.getString("key_options_down", "1");
			String valueRight = prefer.getString("key_options_right", "0");
			String valueUp = prefer.getString("key_options_up", "1");
			String valueLeft = prefer.getString("key_options_left", "0");

			// soundOpened is kept as an int flag, 1 for on and 0 for off.
			if (voiceOn) {
				config.soundOpened = 1;
			} else {
				config.soundOpened = 0;
			}

			// 设置座位风
			config.seatWinds[0] = Integer.parseInt(valueDown);
			// parseInt throws NumberFormatException if a stored wind value is not numeric.
			config.seatWinds[1] = Integer.parseInt(valueRight);
			config.seatWinds[2] = Integer.parseInt(valueUp);
			config.seatWinds[3] = Integer.parseInt(valueLeft);

			String bg = prefer.getString("iBgIndex", "0");
			int x = Integer.parseInt(bg);
			// Example: stored "2" with config.bgIndex 0 and settingsPending true sets bgIndex to
			// 2, reloads the background and saves settings; an unchanged index reloads and saves
			// nothing.
			if (x != config.bgIndex && settingsPending) {

				// 如果来自设置界面，则设置背景配置
				config.bgIndex = x;
				// 加载索引位置的背景图
				panelView.loadBackground();
				config.saveSettings();
			}

			// Without a pending settings pass the index goes back to -1, the same marker onCreate
			// sets and menu_settings checks for.
			if (!settingsPending) {
				config.bgIndex = -1;
				panelView.loadBackground();
			}

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		instance = this;
		config = new GameSettings();
		settingsPending = false;
		scores = new int[4];
		// When isNotToday is true the ggmain layout with ad space is used; both network branches
		// load the same layout and differ only in the log tag.
		boolean afterFirstDay = config.isNotToday();
		boolean useAds = false;
		if (afterFirstDay) {
			useAds = true;
			if (config.isNetworkAvailable(this)) {
				Log.v("onCreate", "Mobwin");
				setContentView(R.layout.ggmain);
			} else {
				Log.v("onCreate", "KG");
				setContentView(R.layout.ggmain);
			}
		} else {
			setContentView(R.layout.main);
			useAds = false;
		}

		// Keeps the display awake for the whole game.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		density = metrics.density;
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// All ad setup is skipped on the first day, leaving adContainer null and adEnabled false.
		if (useAds) {

			// checkSelfPermission and requestPermissions exist only from API 23, so older devices
			// skip the check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermissions();
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 0;
			// The ad container's width is set to the screen height, not the width.
			params.width = screenHeight;
			params.leftMargin = 0;
			this.adContainer = new RelativeLayout(this);
			this.adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			addContentView(this.adContainer, params);

			// A second, invisible full-width frame is added and handed to the ad manager alongside
			// the visible container.
			FrameLayout frame = new FrameLayout(this);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			frame.setVisibility(View.INVISIBLE);
			frame.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			addContentView(frame, frameParams);

			adManager = AdManager.getInstance();
			AdManager.configName = "gg_majiangddmjyx3.xml";
			adManager.init(MMUApplication.getInstance(), this, this.adContainer,
					frame);
			adManager.setListener(new AdListener(this));
			registerNetReceiver();
			// Marks that the receiver is registered, which cleanAd relies on before unregistering.
			adEnabled = true;
			config.isFirstGGDayToday();
		}

		// After addContentView the container carries layout params, so they can be read back and
		// the width re-applied.
		if (adContainer != null) {
			ViewGroup.LayoutParams params = adContainer.getLayoutParams();
			params.width = screenHeight;
			adContainer.setLayoutParams(params);
		}

		// 读取配置
		config.loadSettings();

		// 应用配置
		initialized = true;
		loadScores();
		// Reset after loadSettings so the first loadBackground runs with the -1 marker rather than
		// the stored index.
		instance.config.bgIndex = -1;

		// 1.加载布局，加载操作面板
		panelView = findViewById(R.id.panelview);
		// The tile layout uses the full screen size in pixels from above.
		panelView.layoutTiles(0, 0, screenWidth, screenHeight);
		panelView.loadBackground();
		panelView.phase = 1;
		// -1 means no saved phase, so data is loaded through the progress dialog. Otherwise the
		// data is loaded here and the saved phase is resumed directly; the dice roll (2 to 4) and
		// the table take the saved settings and background as a game from the splash does, the
		// roll steps on to the deal and the table's loop goes on.
		int savedPhase = GetState();
		// GetState returns the phase handed to the engine by SetState in onDestroy, so a recreated
		// activity sees the last panel phase.
		if (savedPhase != -1) {
			panelView.loadTileImages();
			config.loadSounds();
			setupAnimations();
			// Phases outside 2 to 5, such as 1, skip the settings reload and any scheduled step
			// and are only redrawn.
			if (savedPhase >= 2 && savedPhase <= 5) {
				settingsPending = true;
				config.loadSettings();
				panelView.loadBackground();
				// Phase 5 resumes through scheduleAutoPlay after 800 ms, phases 2 to 4 through a
				// refresh posted after 500 ms.
				if (savedPhase == 5)
					panelView.scheduleAutoPlay(800);
				else
					panelView.postRefreshDelayed(500);
			}
			// The phase is assigned before invalidate so the redraw uses the resumed phase.
			panelView.phase = savedPhase;
			panelView.invalidate();
		} else {
			// The progress dialog's RefreshThread does the loading that the resume branch does
			// inline.
			showInitDialog();
		}
		config.showErrorDialog(7);
		TestOneOne();

		findViewById(R.id.MenuButton).setOnClickListener(
				new MenuClickListener(this));

		// 建立一个消息传递线程
		new MessagePostThread(this).start();
	}

	// 条件满足时移除广告并注销网络监听
	public boolean closeAd() {
		// Teardown runs only past 8 attempts or when adPending is set, and then returns false;
		// otherwise returns adClosed, so true only after an earlier call closed the ads. An
		// exception thrown before adClosed is set is printed and leaves adClosed false.
		if ((adAttempts > 8) || (adPending)) {
			try {
				adContainer.removeAllViews();
				AdManager.getInstance().destroy();
				AdManager.handler.removeCallbacks(AdManager.refreshRunnable);
				unregisterNetReceiver();
				adClosed = true;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		} else {
			return adClosed;
		}
		return false;
	}
	/**
	 * Managed dialog id 17 builds the same non-cancelable 0 to 100 progress dialog as
	 * showInitDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 17:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMax(100);
			progressDialog.setMessage("初始化数据，请稍等...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			return progressDialog;
		}
		return null;
	}

	/**
	 * onPrepareDialog runs each time dialog 17 is shown, so every showing starts a new
	 * RestartThread.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 17:
			// 启动一个数据初始化线程
			new RestartThread(this).start();
			break;
		}
	}

	/**
	 * Builds and shows the dialog directly instead of through managed id 17, then starts
	 * RefreshThread; progressDialog is the field updateProgress later checks and dismisses.
	 */
	public Dialog showInitDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setMessage("初始化数据，请稍等...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		progressDialog.show();
		// 启动一个数据初始化线程
		new RefreshThread(this).start();
		return progressDialog;
	}

	/**
	 * Tile loading fills 0 to 30 and sound loading 30 to 100, rounding down. Example: loadStep 5
	 * of loadTotal 10 gives 15; with tiles done, soundLoadCount 35 of soundTotal 70 gives 35 + 30
	 * = 65. loadTotal and then soundTotal must be above zero or the division throws.
	 */
	public int computeProgress() {
		int ret = 0;
		if (panelView.loadStep < panelView.loadTotal)
			ret = panelView.loadStep * 30 / panelView.loadTotal; // 总进度的30%属于第一步
		else
			ret = config.soundLoadCount * 70 / config.soundTotal + 30; // 第二步占总进度的70%
		return ret;
	}

	/**
	 * Below 99 it sends message 4369 to messageHandler; at 100 or more it dismisses the dialog and
	 * sends 8738; exactly 99 sends neither. Nothing happens until progressDialog exists.
	 */
	public void updateProgress() {

		if (progressDialog != null) {
			progress = computeProgress();
			if (progress < 99) {
				Message msg = new Message();
				msg.what = 4369;
				messageHandler.sendMessage(msg);
			}
			if (progress >= 100) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 8738;
				messageHandler.sendMessage(msg);
			}
		}
	}

	Handler tickHandler = new Handler();

	Runnable refreshTask = new RefreshRunnable(this);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// 导入菜单文件
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Returning true consumes the back key, so the activity only closes through the dialog
	 * buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A finished hand gets a two-button exit prompt and sets phase -1 first; an unfinished
			// one offers abandon and exit, cancel or hide, and leaves the phase alone.
			if (instance.GetbOver()) {
				panelView.phase = -1;
				new AlertDialog.Builder(this)
						.setTitle("退出")
						.setMessage("您确定要退出吗？")
						.setPositiveButton("退出",
								new ExitListener(this))
						.setNegativeButton("取消",
								new CancelListener(this)).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("退出")
						.setMessage("当前局未结束，您要放弃吗？")
						.setPositiveButton("放弃并退出",
								new ExitAppListener(this)).setNeutralButton("取消",
						new ActionListener(this)).setNegativeButton("隐藏",
						new NoOpListener(this)).show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public native int GetnActive();

	public native boolean GetbSelect();

	public native void Over();

	public native boolean GetbRun();

	public native boolean GetbOver();

	public native int GetChuPaiUser();

	public native void SetSezi(int f);


	/** 保存游戏状态 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the current phase to the engine; onCreate reads it back with GetState.
		instance.SetState(panelView.phase);
		// The view's pending steps go with it; a MainUI created again schedules its own.
		panelView.autoHandler.removeCallbacks(panelView.autoTask);
		panelView.turnHandler.removeCallbacks(panelView.turnTask);
		panelView.refreshHandler.removeCallbacks(panelView.refreshTask);
		PanelView.turnScheduled = false;
		AdLog.log("onDestroy", "onDestroy" + AdManager.getInstance().getStatus());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menu_settings returns true; the other items fall through to return false after
		// acting.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.yszc:
			config.showPrivacyDialog();
			break;
		case R.id.menu_test:
			// menu_test plays a card sound and opens Settings with request code 0, whose result
			// onActivityResult applies.
			config.playCardSound(0, 77);
			Intent i = new Intent(this, Settings.class);
			startActivityForResult(i, 0);
			break;
		case R.id.menu_settings:
			// bgIndex -1 means the stored background has not been applied yet, so it is marked
			// pending, settings are reloaded and the background redrawn before restarting.
			if (instance.config.bgIndex == -1) {
				settingsPending = true;
				// 加载配置项
				instance.config.loadSettings();
				// 加载背景图
				instance.panelView.loadBackground();
			}
			// 播放发牌音
			config.playCardSound(0, 77);
			// 用户选择重新玩
			if (instance.GetbOver()) {
				// A finished hand restarts at once; otherwise ResetGameListener or ConfirmListener
				// handle the user's choice.
				restartGame();
				restartPending = false;
			} else {
				// 弹出对话框进行选择
				new AlertDialog.Builder(this)
						.setTitle("友情提示")
						.setMessage("当前局未结束，是否放弃？")
						.setPositiveButton("放弃",
								new ResetGameListener(this))
						.setNegativeButton("取消",
								new ConfirmListener(this)).show();
			}
			return true;
		case R.id.menu_exit:
			// 播放发牌音
			config.playCardSound(0, 77);
			// Asks before exiting; FinishListener handles the confirm button.
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("您确定要退出吗？")
					.setPositiveButton("退出",
							new FinishListener(this))
					.setNegativeButton("取消",
							new CancelListener(this)).show();

			break;
		default:
		}
		return false;
	}

	void showResultDialog() {

		// Set when the result dialog opens; nothing in this class clears it.
		resultShown = true;
		// 绘制获胜用户，输赢积分，获分规则，以及分值
		// 加载自定义视图
		LayoutInflater factory = instance.getLayoutInflater();
		View textEntryView = factory.inflate(R.layout.resdlg, findViewById(R.id.resdialog));

		// 提示对话框
		AlertDialog.Builder resdiag;
		String s_winner = "有人";
		// Maps seat 0 to 3 to 玩家, 下家, 对家 and 上家; any other value gives the generic 有人.
		switch (instance.GetChuPaiUser()) {
		case 0:
			s_winner = "玩家";
			break;
		case 1:
			s_winner = "下家";
			break;
		case 2:
			s_winner = "对家";
			break;
		case 3:
			s_winner = "上家";
			break;
		default:
			s_winner = "有人";
			break;
		}
		String reason = "";
		String header = "";
		String shu0 = "";
		String shu1 = "";
		String shu2 = "";
		String ying = "";
		// fan sums the digits of every fan entry; yingFullScore and shuFullScore are the winner's
		// gain and each loser's change.
		int fan = 0;
		String fanshu = "";
		int has_fan = 0;
		int yingFullScore = 0;
		int shuFullScore = 0;

		// A hu type above 0 means someone won; 0 falls through to the draw branch of the switch
		// below.
		if (instance.GetnHuType() > 0) {
			// Preset to -1 so unused slots stay recognisable; huCandidates then holds each value
			// plus 1, turning those -1 slots into 0.
			for (int i = 0; i < this.canHuList.length; i++)
				canHuList[i] = -1;

			canHuCount = instance.GetCanHuList(instance.GetnWhoHu(), canHuList);
			// 牌值加1
			for (int i = 0; i < canHuList.length; i++)
				huCandidates[i] = canHuList[i] + 1;

			int huPaiPos = instance.GetPaiStart(instance.GetnWhoHu());
			// pai14 holds the 13 hand tiles and the newly drawn one, each plus 1, so HuHand and
			// FanCalculator see 1-based tile values.
			int[] paiInHand = new int[13];
			int[] pai14 = new int[14];
			instance.GetPaiInHand(instance.GetnWhoHu(), paiInHand);
			boolean isWjHu = false;

			// Only a wjState of 1 fills pai14 and clears isWjHu, which enables fan scoring; any
			// other state skips scoring with fan 0, so the winner and losers all get 0 points.
			if (instance.GetwjState(instance.GetnWhoHu()) == 1) {

				int nWjHu = instance.GetwjNewPai(instance.GetnWhoHu());
				for (int j = 0; j < paiInHand.length; j++)
					pai14[j] = paiInHand[j] + 1;
				pai14[13] = nWjHu + 1;
				isWjHu = false;
			} else {

				isWjHu = true;
			}

			if (!isWjHu) {

				List<Integer> pg = new ArrayList<Integer>();
				for (int i = 0; i < pai14.length; i++) {
					pg.add(pai14[i]);
				}

				// 处理碰牌
				int pengNum = 0;
				// pengGang gets positions from GetPengCount; the first position is the start and
				// each pung advances 3. Example: pengNum 2 and pengGang[0] 3 copy pai14[3] and
				// pai14[6] into pgTemp[0] and pgTemp[1].
				int[] pengGang = new int[14];
				int[] pgTemp = new int[14];
				for (int i = 0, j = 0; i < pengGang.length; i++, j++) {
					pengGang[i] = -1;
					pgTemp[j] = -1;
				}

				pengNum = instance.GetPengCount(instance.GetnWhoHu(), pengGang);
				int pengpos = pengGang[0];
				// 检查哪些数据已经碰牌了
				for (int i = 0; i < pengNum; i++, pengpos += 3) {

					if (pengpos >= pai14.length)
						break;
					pgTemp[i] = pai14[pengpos];

				}

				// 处理吃牌
				int chiNum = 0;
				// Each chow writes three consecutive values at chipos. Example: chipos 0 with
				// pai14[0] 5 sets chTemp[0..2] to 5, 6, 7; the check at 12 keeps chipos + 2 within
				// 13.
				int[] chiGang = new int[14];
				int[] chTemp = new int[14];
				for (int i = 0; i < chiGang.length; i++) {
					chiGang[i] = -1;
					chTemp[i] = -1;
				}

				chiNum = instance.GetEatCount(instance.GetnWhoHu(), chiGang);
				int chipos = chiGang[0];
				// 检查哪些数据已经吃牌了,吃是顺子，只有三个，每个都只有3个才是顺子
				for (int i = 0; i < chiNum; i++, chipos += 3) {

					if (chipos >= pai14.length - 2)
						break;
					chTemp[chipos] = pai14[chipos];
					chTemp[chipos + 1] = pai14[chipos] + 1;
					chTemp[chipos + 2] = pai14[chipos] + 2;
				}

				// 处理杠牌
				int gangNum = 0;
				int[] gangTemp = new int[16];
				int[] gangGang = new int[16];
				for (int i = 0; i < gangGang.length; i++) {
					gangGang[i] = -1;
					gangTemp[i] = -1;
				}

				gangNum = instance.GetGangCount(instance.GetnWhoHu(),gangGang);
				int gangpos = 0;
				// 此一句用来将数据从小到达进行排序
				for (int i = 0; i < gangGang.length - 1; i++) {

					for (int j = i + 1; j < gangGang.length; j++) {

						// ！-1表示有数据
						if (gangGang[j] != -1) {
							if (gangGang[i] > gangGang[j]) {

								int xx = gangGang[i];
								gangGang[i] = gangGang[j];
								gangGang[j] = xx;
							}

						}

					}
				}
				// Starts at the smallest kong position and advances 3 per kong, as the pung loop
				// does.
				gangpos = gangGang[0];
				// 检查哪些数据已经杠牌了，都只有四个才是杠牌
				for (int i = 0; i < gangNum; i++, gangpos += 3) {
					if (gangpos >= pai14.length)
						break;
					// Slots left at -1 are not copied into gangTemp.
					if (gangGang[i] != -1)
						gangTemp[i] = pai14[gangpos];

				}

				// 处理暗杠牌
				int angangNum = 0;
				int[] gang = new int[16];
				int[] angang = new int[16];
				for (int i = 0; i < angang.length; i++) {
					angang[i] = -1;
					gang[i] = -1;
				}
				// Concealed kongs go through the same preset, sort and copy steps as the exposed
				// ones, into gang.
				angangNum = instance.GetAnGangCount(instance.GetnWhoHu(), angang);

				// 此一句用来将数据从小到达进行排序
				for (int i = 0; i < angang.length - 1; i++) {
					for (int j = i + 1; j < angang.length; j++) {
						if (angang[j] != -1) {
							if (angang[i] > angang[j]) {
								int xx = angang[i];
								angang[i] = angang[j];
								angang[j] = xx;
							}
						}

					}
				}

				gangpos = angang[0];

				// 检查哪些数据已经杠牌了，都只有四个才是杠牌
				for (int i = 0; i < angangNum; i++, gangpos += 3) {
					if (gangpos >= pai14.length)
						break;
					gang[i] = pai14[gangpos];
				}

				// 存入胡牌单元

				Set set = new HashSet();

				for (int i = 0; i < pengGang.length; i++) {
					if (pengGang[i] != -1)
						set.add(pengGang[i]);
				}
				for (int i = 0; i < gangGang.length; i++) {
					if (gangGang[i] != -1)
						set.add(gangGang[i]);
				}
				// 计算本步中被胡的手牌与碰杠牌合计麻将数目
				int meldTileCount = chiNum * 3 + angangNum * 3 + set.size() * 3;

				FanCalculator calculator = new FanCalculator();
				HuHand matchdata = new HuHand();
				matchdata.handTiles = matchdata.parseTiles(pai14);
				int[] whposition = matchdata.locateTiles(matchdata.handTiles);
				// The last slot of pai14 is the drawn tile, used as the winning tile.
				matchdata.winTile = pai14[13];

				for (int i = 0; i < panelView.playedTiles.size(); i++) {
					matchdata.playedTiles.add(panelView.playedTiles.get(i));
				}

				// 把明刻子杠子牌面形成对应的通道
				for (int i = 0; i < matchdata.gangTiles.length; i++) {
					matchdata.gangTiles[i] = -1;
				}
				for (int i = 0; i < gangNum; i++) {
					if (gangTemp[i] != -1)
						matchdata.gangTiles[i] = gangTemp[i];
				}
				for (int i = 0; i < matchdata.anGangTiles.length; i++) {
					matchdata.anGangTiles[i] = -1;
				}
				for (int i = 0; i < angangNum; i++) {
					if (gang[i] != -1) {
						matchdata.anGangTiles[i] = gang[i];
					}
				}
				for (int i = 0; i < matchdata.gangTiles.length; i++) {
					if (matchdata.gangTiles[i] != -1) {
						matchdata.gangList.add(matchdata.gangTiles[i]);
					}
				}
				for (int i = 0; i < matchdata.anGangTiles.length; i++) {
					if (matchdata.anGangTiles[i] != -1) {
						matchdata.gangList.add(matchdata.anGangTiles[i]);

					}
				}
				// Hu types 2 and 3 count as self-drawn for fan rules.
				if (instance.GetnHuType() == 2 || instance.GetnHuType() == 3)
					matchdata.selfDrawn = true;
				for (int i = 0; i < matchdata.pengTiles.length; i++) {
					matchdata.pengTiles[i] = -1;
				}

				for (int i = 0; i < pgTemp.length; i++) {
					if (pgTemp[i] != -1) {
						matchdata.pengTiles[i] = pgTemp[i];
					}
				}
				for (int i = 0; i < matchdata.chiTiles.length; i++)
					matchdata.chiTiles[i] = -1;
				for (int i = 0; i < chTemp.length; i++) {
					if (chTemp[i] != -1) {
						matchdata.chiTiles[i] = chTemp[i];
					}
				}

				matchdata.huOnlyOne = instance.GetIsHuOnlyOne(instance.GetnWhoHu());
				matchdata.handCount = 13 - meldTileCount;
				matchdata.setPositions(whposition);

				// 计算番数
				String eff = "";
				try {
					eff = calculator.calculate(matchdata, pai14);
					// An empty result is replaced so a win with no listed fan still counts 8.
					if (eff == "" || "".equals(eff))
						eff = "无番和 8番";

					// Each '#' piece is appended to the text and its digits summed; every fourth
					// piece starts a new line. Example: "平和 2番#自摸 1番" gives fan 3 and text "\n平和
					// 2番 自摸 1番". Pieces without digits are shown but add nothing.
					String[] arry = eff.split("#");

					Pattern p = Pattern.compile("[^0-9]");
					for (int i = 0; i < arry.length; i++) {
						if (i % 4 == 0) {
							fanshu += "\n" + arry[i];
							// 去除掉所有的非数字
							String str = p.matcher(arry[i]).replaceAll("")
									.trim();
							if ("".equals(str)) {
								continue;
							}
							int x = Integer.parseInt(str);
							fan += x;
						} else {
							fanshu += " " + arry[i];
							String str = p.matcher(arry[i]).replaceAll("")
									.trim();
							if ("".equals(str)) {
								continue;
							}
							int x = Integer.parseInt(str);
							fan += x;

						}
					}

					// fan is at least 1; an exception also gives 1 but leaves has_fan 0, so no fan
					// line is shown.
					if (fan == 0)
						fan = 1;
					has_fan = 1;
				} catch (Exception e) {
					fan = 1;
				}
			} else {
				has_fan = 1;
			}
		}
		// The winner gets fan × 30 and each of the three others loses fan × 10, so the round sums
		// to zero. Example: fan 8 gives +240 and -80 three times. A draw scores 0.
		switch (instance.GetnHuType()) {
		case 1: {
			reason = s_winner + "点炮了";
			yingFullScore = fan * 10 * 3;
			shuFullScore = fan * -10;
			break;
		}
		case 2: {
			reason = "自摸了";
			yingFullScore = fan * 10 * 3;
			shuFullScore = fan * -10;
			break;
		}
		case 3: {
			reason = "哈哈,大胡";
			yingFullScore = fan * 10 * 3;
			shuFullScore = fan * -10;
			break;
		}
		default: {
			reason = "哎,流局";
			shuFullScore = 0;
			yingFullScore = 0;
			break;
		}
		}

		// Only a winning seat 0 to 3 changes scores; otherwise the header is 俺 and totals stay as
		// they were.
		switch (instance.GetnWhoHu()) {
		case 0:
			header = "玩家";
			scores[0] += yingFullScore;
			scores[1] += shuFullScore;
			scores[2] += shuFullScore;
			scores[3] += shuFullScore;
			ying = "赢家　　玩家得分数:(" + yingFullScore + ")"
					+ (has_fan == 1 ? "\n番种：" + fanshu.trim() : "");
			shu0 = "输家　　下家得分数:(" + shuFullScore + ")";
			shu1 = "　　　　对家得分数:(" + shuFullScore + ")";
			shu2 = "　　　　上家得分数:(" + shuFullScore + ")";
			break;
		case 1:
			header = "下家";
			scores[1] += yingFullScore;
			scores[0] += shuFullScore;
			scores[2] += shuFullScore;
			scores[3] += shuFullScore;
			ying = "赢家　　下家得分数:(" + yingFullScore + ")"
					+ (has_fan == 1 ? "\n番种：" + fanshu.trim() : "");
			shu0 = "输家　　玩家得分数:(" + shuFullScore + ")";
			shu1 = "　　　　对家得分数:(" + shuFullScore + ")";
			shu2 = "　　　　上家得分数:(" + shuFullScore + ")";
			break;
		case 2:
			header = "对家";
			scores[2] += yingFullScore;
			scores[0] += shuFullScore;
			scores[1] += shuFullScore;
			scores[3] += shuFullScore;
			ying = "赢家　　对家得分数:(" + yingFullScore + ")"
					+ (has_fan == 1 ? "\n番种：" + fanshu.trim() : "");
			shu0 = "输家　　玩家得分数:(" + shuFullScore + ")";
			shu1 = "　　　　下家得分数:(" + shuFullScore + ")";
			shu2 = "　　　　上家得分数:(" + shuFullScore + ")";
			break;
		case 3:
			header = "上家";
			scores[3] += yingFullScore;
			scores[0] += shuFullScore;
			scores[1] += shuFullScore;
			scores[2] += shuFullScore;
			ying = "赢家　　上家得分数:(" + yingFullScore + ")"
					+ (has_fan == 1 ? "\n番种：" + fanshu.trim() : "");
			shu0 = "输家　　玩家得分数:(" + shuFullScore + ")";
			shu1 = "　　　　下家得分数:(" + shuFullScore + ")";
			shu2 = "　　　　对家得分数:(" + shuFullScore + ")";
			break;
		default:
			header = "俺";
			break;
		}
		// Saved after every result, draws included, so totals survive restarts.
		saveScores();

		TextView yingText = textEntryView
				.findViewById(R.id.ying);
		TextView shu0Text = textEntryView
				.findViewById(R.id.shu0);
		TextView shu1Text = textEntryView
				.findViewById(R.id.shu1);
		TextView shu2Text = textEntryView
				.findViewById(R.id.shu2);

		yingText.setText(ying);
		shu0Text.setText(shu0);
		shu1Text.setText(shu1);
		shu2Text.setText(shu2);

		// 定义窗口内容
		resdiag = new AlertDialog.Builder(instance).setTitle(2 == instance
				.GetnHuType() ? header + "自摸了" : reason).setView(
				textEntryView);

		// 退出
		resdiag.setPositiveButton("退出",
				new QuitListener(this));

		// 再来一局
		resdiag.setNegativeButton("再来一局",
				new ResetListener(this));
		// 注意：以上创建的对话框是自定义样式的
		resdiag.show();
	}

	/**
	 * Writes the same keys loadScores reads; commit writes synchronously before returning.
	 */
	public void saveScores() {
		SharedPreferences prefer = getSharedPreferences(packageName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putInt("MaJiangeScore0", scores[0]);
		editor.putInt("MaJiangeScore1", scores[1]);
		editor.putInt("MaJiangeScore2", scores[2]);
		editor.putInt("MaJiangeScore3", scores[3]);
		editor.commit();
	}

	public native void MaRuffle();

	public native void MaSortMaj();

	/**
	 * Receives the 4369 and 8738 messages sent by updateProgress.
	 */
	Handler messageHandler = new ProgressHandler(this);

	/**
	 * Sizes both dice views to a digitHeight square and builds two animations of ten 200 ms frames
	 * cut from diceSprite, the left from the top row and the right from the row below, in random
	 * order; it ends stopped and hidden.
	 */
	public void setupAnimations() {
		// 获取动画资源管理器，获取骰子的纹理，
		leftImage = findViewById(R.id.imageview1);
		// 绑定屏幕显示区域
		ViewGroup.LayoutParams layoutParams = leftImage.getLayoutParams();
		panelView.computeDicePos(PanelView.digitWidth, PanelView.digitWidth);
		int digitLenth = PanelView.digitHeight;
		rightImage = findViewById(R.id.imageview2);
		layoutParams = leftImage.getLayoutParams();
		layoutParams.width = digitLenth;
		layoutParams.height = digitLenth;
		leftImage.setLayoutParams(layoutParams);
		layoutParams = rightImage.getLayoutParams();
		layoutParams.width = digitLenth;
		layoutParams.height = digitLenth;
		rightImage.setLayoutParams(layoutParams);

		// 建立动画序列
		leftAnimation = new AnimationDrawable();
		int[] index = new int[10];
		int[] res = new int[10];
		for (int i = 0; i < index.length; i++)
			index[i] = i;
		// 随机打乱骰子帧的顺序
		for (int i = 10; i > 0; i--) {
			int pick = (int) (Math.random() * i);
			res[i - 1] = index[pick];
			for (int j = pick; j < i - 1; j++)
				index[j] = index[j + 1];
		}

		// Frame x is res[i] × digitLenth, so diceSprite must be at least ten cells wide and two
		// tall, or createBitmap throws IllegalArgumentException.
		for (int i = 0; i < index.length; i++) {
			// 高度为骰子图像边长，不应该变化。

			Bitmap bit = Bitmap.createBitmap(panelView.diceSprite, res[i]
					* digitLenth, 0, digitLenth, digitLenth);

			BitmapDrawable drawable = new BitmapDrawable(bit);
			leftAnimation.addFrame(drawable, 200);
		}

		// The right die gets its own shuffle, independent of the left.
		for (int i = 0; i < index.length; i++)
			index[i] = i;
		for (int i = 10; i > 0; i--) {
			int pick = (int) (Math.random() * i);
			res[i - 1] = index[pick];
			for (int j = pick; j < i - 1; j++)
				index[j] = index[j + 1];
		}
		rightAnimation = new AnimationDrawable();
		for (int i = 0; i < 10; i++) {
			// 高度为骰子图像边长，不应该变化。

			Bitmap bit = Bitmap.createBitmap(panelView.diceSprite, res[i]
					* digitLenth, digitLenth, digitLenth, digitLenth);

			BitmapDrawable drawable = new BitmapDrawable(bit);
			rightAnimation.addFrame(drawable, 200);
		}
		// 建立动画

		leftImage.setImageDrawable(leftAnimation);
		rightImage.setImageDrawable(rightAnimation);
		// Leaves the dice hidden until restartGame shows and starts them.
		stopAnimations();
	}

	public void showAnimations() {
		leftImage.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.VISIBLE);

	}

	/** 停止动画 */
	public void stopAnimations() {
		leftAnimation.stop();
		rightAnimation.stop();
		leftImage.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
	}

	/** 游戏重新开始 */
	void restartGame() {
		// Ends the current engine game and starts, shuffles and sorts a new one before the redraw,
		// then runs the dice in phase 2 with a refresh posted after 2000 ms.
		Over();
		Start();
		MaRuffle();
		MaSortMaj();
		panelView.invalidate();
		showAnimations();
		leftAnimation.start();
		rightAnimation.start();
		panelView.phase = 2;
		panelView.postRefreshDelayed(2000);
		// 重新开始新局的时候，播放洗牌的声音
		instance.config.playCardSound(0, 78);
	}

	public Handler handler = new Handler(new StatusCallback(this));

	public native int GetSelectEat();

	public native int GetSelectGang();

	public native void CheckInAndSetEat(int vid);

	public native void CheckInAndSetGang(int vid);

	public native void SetnFirst(int vid);

	public native boolean GetbCanPeng();

	public native boolean GetbCanGang();

	public native boolean GetbCanHu();

	public native boolean GetbCanChi();

	Handler delayHandler = new UpdateHandler(this);
	/**
	 * Sixteen slots filled by GetCanHuList in showResultDialog; canHuCount holds its return value
	 * and huCandidates the same values plus 1.
	 */
	public int[] canHuList = new int[16];
	public int[] huCandidates = new int[16];
	public int canHuCount = 0;
	public boolean resultShown = false;
	public boolean tingpai = false;

	public native int GetwjNewPai(int nWho);

	public native int GetwjState(int nWho);

	public native int GetnHuType();

	public native int GetnWhoHu();

	public native int PutDown(int nWho, int nCharOutPai);

	public native boolean GetbwjState();

	public native void SetSelectEat(int v);

	public native void SetSelectGang(int v);

	public native void SetMousePai(int val);

	public native void GetPaiBytes(byte[] buf, int count);

	public native void SetState(int state);

	public native int GetState();

	/**
	 * Reloads ads on the first connection after start or after a loss; a disconnect resets the
	 * counter and drops any queued refresh.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent
					.getAction())) // wifi状态监听
			{
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			}

			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) // 网络连接状态监听
			{
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				if (NetworkInfo.State.CONNECTED == info.getState()) // 连接成功,
				{
					AdLog.log("ad_net", "有网络连接" + connectCount);
					connectCount += 1;
					AdLog.log("ad_net", "有网络连接" + connectCount);
					// Only the first CONNECTED broadcast reloads. Example: connect gives 1 and
					// reloads, another connect gives 2 and does nothing, a disconnect resets to 0
					// and the next connect reloads again.
					if ((connectCount != 1) || (adContainer == null)) {
						return;
					}
					// The queued refresh is removed before reload so it does not also run.
					AdManager.handler.removeCallbacks(AdManager.refreshRunnable);
					adManager.reload();

				} else {
					AdLog.log("ad_net", "无网络连接");
					connectCount = 0;
					AdManager.handler.removeCallbacks(AdManager.refreshRunnable);
				}

			}
		}
	}
}
