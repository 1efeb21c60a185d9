/*
 * Registers the device for push notifications with one request. On success it stores the request's
 * device token through AppSettings2.saveFcmToken, so the token is saved only after the request
 * succeeds.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.DeviceRegistrationPushNotification;

public class PushRegistrationTask extends BaseTask<DeviceRegistrationPushNotification, Void, Response> {

    /**
     * Captured in doInBackground so that onPostExecute can read the token that was sent.
     */
    private DeviceRegistrationPushNotification registrationRequest;

    public PushRegistrationTask(Activity activity) {
        super(activity);
        setTaskName("Push Notification Device registration");
    }

    @Override
    protected Response doInBackground(DeviceRegistrationPushNotification... requests) {
        registrationRequest = requests[0];
        return registrationRequest.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            AppSettings2.saveFcmToken(registrationRequest.getDeviceToken(), activity);
        }
    }
}
