/*
 * Gives the remote-authorisation code short names for the app's string resource ids. Each field
 * copies the matching R.string constant, so callers can pass it straight to getString.
 */
package app;

import com.sh80.R;

/**
 * String ids of the remote-authorisation messages.
 */
public final class Resources2 {
    public static final int certificate_error = R.string.certificate_error;
    public static final int device_linked = R.string.device_linked;
    public static final int device_not_secure = R.string.device_not_secure;
    public static final int finger_print_not_enrolled = R.string.finger_print_not_enrolled;
    public static final int finger_print_not_supported = R.string.finger_print_not_supported;
    public static final int label_approve = R.string.label_approve;
    public static final int label_ok = R.string.label_ok;
}
