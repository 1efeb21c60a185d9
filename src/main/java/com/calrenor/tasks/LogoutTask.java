/*
 * Sends a logout request and clears the session cache whatever the outcome. On success it lets the
 * drawer's menu adapter finish the logout.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DrawerActivity;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.Logout;
import com.calrenor.sdk.http.SessionCache;
import com.calrenor.sdk.util.Logger;

/**
 * Task to handle server call from this class
 *
 */
public class LogoutTask extends BaseTask<Logout, Void, Response> {

    public LogoutTask(Activity activity) {
        super(activity);
        setTaskName("Logout");
    }

    @Override
    protected Response doInBackground(Logout... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        // Clearing happens before the success check, so local session data is dropped even when
        // the server call failed or returned null.
        SessionCache.clear();
        if (success) {
            // Hosts without a drawer get no further action after a successful logout.
            if (activity instanceof DrawerActivity) {
                ((DrawerActivity) activity).getMenuAdapter().logout();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.log(activity, "Logout Call Started");
    }
}
