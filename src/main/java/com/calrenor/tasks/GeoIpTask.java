/*
 * Looks up GeoIP data with one request for the host screen, which must be a DashBoard because both
 * branches cast to it. On success the response goes to checkCountryMismatch; otherwise the
 * dashboard is told to go idle through onDashboardIdle.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.apis.v3.global.GeoIP;
import com.calrenor.sdk.apis.v3.global.responses.GeoIPResponse;

public class GeoIpTask extends BaseTask<GeoIP, Void, GeoIPResponse> {

    public GeoIpTask(Activity activity) {
        super(activity);
        setTaskName("GeoIP");
    }

    @Override
    protected GeoIPResponse doInBackground(GeoIP... params) {
        return (GeoIPResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(GeoIPResponse response) {
        super.onPostExecute(response);
        if (success) {
            ((DashBoard) activity).checkCountryMismatch(response);
        } else {
            ((DashBoard) activity).onDashboardIdle();
        }
    }
}
