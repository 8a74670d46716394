package consent;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Replacement for a consent dialog library: asks for the consent to the permissions and tells the
 * listener the answer.
 */
public class ConsentDialog {
    public interface ConsentListener {
        void onAccepted();

        void onDeclined();
    }

    private final Context context;
    private final ConsentListener listener;

    public ConsentDialog(Context context, ConsentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("游戏需要读取手机状态、存储和位置的权限，是否同意？")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> listener.onAccepted())
                .setNegativeButton("拒绝", (dialog, which) -> listener.onDeclined())
                .show();
    }
}
