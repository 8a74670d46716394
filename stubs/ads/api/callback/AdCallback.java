package ads.api.callback;

/**
 * Stand-in for the ad service's callback: the events the plain banner of AdManager reports.
 */
public interface AdCallback {
    void onShow();

    void onClick();

    void onClose();
}
