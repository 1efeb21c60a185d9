package app;

import android.app.AlertDialog;

/**
 * Constants of the remote-authorisation screens.
 */
public class Constants {

    /** Theme of the information dialogs. */
    public static final int DIALOG_TYPE = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
}
