package com.lemon.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lemon.play.majiang.MainUI;

import java.text.SimpleDateFormat;
import java.util.Date;

import consent.ConsentDialog;
import io.reactivex.Observable;
import net.uuapps.play.ddmj.yx.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * MainUI's settings: the options of res/xml/options.xml, the sounds, the dates kept in the
 * preferences and the privacy-policy dialog.
 */
public class GameSettings {
    /** The policy's address; the system property "privacy.url" takes its place when set. */
    public static final String POLICY_URL = "https://www.appvendor.example/privacy/baidudjmajiang.html";

    /** -1 is the splash screen, 0..6 the themes. */
    public int bgIndex = 0;
    /** 1 plays sounds, 0 keeps quiet. */
    public int soundOpened = 1;
    /** Each seat's voice (down, right, up, left): 1 boy, any other value girl. */
    public int[] seatWinds = {1, 0, 1, 0};
    public int soundLoadCount = 0;
    /** The voices' 1..38 twice, the effects 77..80 and the music 7; known before loading starts. */
    public int soundTotal = 38 * 2 + 4 + 1;

    public Dialog dialog;
    public TextView contentText;
    public Button confirmButton;
    public Button cancelButton;
    public Button agreeButton;
    public View agreeLayout;
    public String policyText = "";
    public boolean policyAgreed = false;

    private SoundPool soundPool;
    /** Sound ids by id: [0] boy, [1] girl for 1..38; [0] alone for the effects 77..80. */
    private final int[][] sounds = new int[2][81];
    /** The music, 7. */
    private int music;

    private SharedPreferences prefs() {
        return MainUI.instance.getSharedPreferences(MainUI.packageName, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public void loadSettings() {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(MainUI.instance);
        soundOpened = prefer.getBoolean("key_options_voice", true) ? 1 : 0;
        seatWinds[0] = Integer.parseInt(prefer.getString("key_options_down", "1"));
        seatWinds[1] = Integer.parseInt(prefer.getString("key_options_right", "0"));
        seatWinds[2] = Integer.parseInt(prefer.getString("key_options_up", "1"));
        seatWinds[3] = Integer.parseInt(prefer.getString("key_options_left", "0"));
        bgIndex = Integer.parseInt(prefer.getString("iBgIndex", "0"));
    }

    public void saveSettings() {
        PreferenceManager.getDefaultSharedPreferences(MainUI.instance).edit()
                .putBoolean("key_options_voice", soundOpened == 1)
                .putString("key_options_down", Integer.toString(seatWinds[0]))
                .putString("key_options_right", Integer.toString(seatWinds[1]))
                .putString("key_options_up", Integer.toString(seatWinds[2]))
                .putString("key_options_left", Integer.toString(seatWinds[3]))
                .putString("iBgIndex", Integer.toString(bgIndex))
                .commit();
    }

    /** Loads the voices' 1..38, the effects 77..80 and the music 7, reporting each to the progress. */
    public void loadSounds() {
        MainUI ui = MainUI.instance;
        soundPool = new SoundPool.Builder().setMaxStreams(8)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        soundLoadCount = 0;
        for (int id = 1; id <= 38; id++) {
            sounds[0][id] = load(ui, "boy" + id);
            sounds[1][id] = load(ui, "girl" + id);
        }
        for (int id = 77; id <= 80; id++) {
            sounds[0][id] = load(ui, "effect" + id);
        }
        music = load(ui, "music7");
    }

    private int load(MainUI ui, String name) {
        int soundId = soundPool.load(ui, ui.getResources().getIdentifier(name, "raw", ui.getPackageName()), 1);
        soundLoadCount++;
        ui.updateProgress();
        return soundId;
    }

    /** Plays id in the seat's voice: 1..38 are spoken, 77..80 the effects. */
    public void playCardSound(int seat, int id) {
        if (id <= 38) {
            play(sounds[seatWinds[seat] == 1 ? 0 : 1][id], 0);
        } else {
            playEffect(id);
        }
    }

    public void playEffect(int id) {
        play(sounds[0][id], 0);
    }

    /** Plays the music once, as nothing stops it. */
    public void playMusic(int id) {
        play(music, 0);
    }

    private int play(int soundId, int loop) {
        if (soundOpened != 1 || soundPool == null || soundId == 0) {
            return 0;
        }
        return soundPool.play(soundId, 1, 1, 1, loop, 1);
    }

    /** Records the first day of use; true from the day after it on. */
    public boolean isNotToday() {
        String first = prefs().getString("firstDay", null);
        if (first == null) {
            prefs().edit().putString("firstDay", today()).commit();
            return false;
        }
        return !first.equals(today());
    }

    /** Records the first day the ads showed; true on that day. */
    public boolean isFirstGGDayToday() {
        String first = prefs().getString("firstGGDay", null);
        if (first == null) {
            first = today();
            prefs().edit().putString("firstGGDay", first).commit();
        }
        return first.equals(today());
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getSoftUpdate() {
        return prefs().getString("softUpdate", "");
    }

    public void saveSoftUpdate(String day) {
        prefs().edit().putString("softUpdate", day).commit();
    }

    /** 7 is the start's check: the privacy dialog opens while the policy is not agreed. */
    public void showErrorDialog(int id) {
        if (id == 7 && !prefs().getBoolean("ysxy", false)) {
            showPrivacyDialog();
        }
    }

    /** Shows the dialog and fetches the policy; StatusCallback shows what the fetch found. */
    public void showPrivacyDialog() {
        MainUI ui = MainUI.instance;
        dialog = new Dialog(ui);
        dialog.setTitle("隐私政策和用户协议");
        dialog.setContentView(R.layout.privacy);
        contentText = dialog.findViewById(R.id.privacy_text);
        confirmButton = dialog.findViewById(R.id.privacy_confirm);
        cancelButton = dialog.findViewById(R.id.privacy_cancel);
        agreeButton = dialog.findViewById(R.id.privacy_agree);
        agreeLayout = dialog.findViewById(R.id.privacy_agree_row);
        confirmButton.setOnClickListener(new ProceedClickListener(this, MainUI.packageName));
        cancelButton.setOnClickListener(new ExitClickListener(this));
        agreeButton.setOnClickListener(new AgreeClickListener(this));
        ((CheckBox) dialog.findViewById(R.id.privacy_check)).setOnCheckedChangeListener(new QxCheckChangeListener(this));
        dialog.show();
        Request request = new Request.Builder().url(System.getProperty("privacy.url", POLICY_URL)).build();
        new OkHttpClient().newCall(request).enqueue(new ResponseCallback(this));
    }

    /** With consent asks for MainUI's permissions, else asks for the consent first. */
    public void theDetectionAuthority(boolean consented) {
        if (consented) {
            Observable.fromCallable(() -> {
                MainUI.instance.checkPermissions();
                return true;
            }).subscribe(new BooleanConsumer(this), new ErrorConsumer(this), new CompletionAction(this));
        } else {
            new ConsentDialog(MainUI.instance, new ConsentCallbacks(this)).show();
        }
    }
}
