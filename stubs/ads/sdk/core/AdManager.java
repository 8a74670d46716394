package ads.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.api.callback.AdCallback;

/**
 * Stand-in for the ad service, which can't be had here: it fetches no ads and shows a plain
 * placeholder banner in the container instead. Showing reports onShow; a tap on the banner
 * reports onClick, then onClose.
 */
public class AdManager {
    public static String configName;
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Runnable refreshRunnable = () -> getInstance().reload();
    private static AdManager instance;

    public boolean active;
    private AdCallback listener;
    private RelativeLayout container;
    private TextView banner;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Application application, Activity activity, RelativeLayout container, FrameLayout frame) {
        this.container = container;
        banner = new TextView(activity);
        banner.setText("AD");
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.YELLOW);
        banner.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
                listener.onClose();
            }
        });
        active = true;
        // Shown once the caller has set its listener, as a loaded ad would be.
        handler.post(refreshRunnable);
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    public void reload() {
        if (!active) {
            return;
        }
        container.removeView(banner);
        container.addView(banner);
        if (listener != null) {
            listener.onShow();
        }
    }

    public void destroy() {
        active = false;
        if (container != null) {
            container.removeView(banner);
        }
    }

    public String getStatus() {
        return active ? "active" : "inactive";
    }
}
