package app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sh80.R;

/**
 * The dialogs of the remote-authorisation screens. Nothing is shown over a finishing activity.
 */
public class DialogUtils {

    public static void showMessage(Activity activity, String message) {
        showErrorDialog(activity, message, null);
    }

    /** An error that ends the current step: the screen closes when it is dismissed. */
    public static void showError(final Activity activity, String message) {
        showErrorDialog(activity, message, (dialog, which) -> activity.finish());
    }

    public static void showErrorDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.label_ok, listener)
                .show();
    }

    public static void showInfoDialog(Activity activity, String message, int theme, int icon, String button, DialogInterface.OnClickListener listener) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity, theme)
                .setIcon(icon)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, listener)
                .show();
    }
}
