/*
 * Sends a GetAuthProfiles request in the background and reports the response to the host when it
 * is a Login activity. When BaseTask marks the call as failed, it reports null instead. Turning
 * progress display on also turns error dialogs on.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.Login;
import com.calrenor.sdk.apis.v3.global.GetAuthProfiles;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfileListResponse;

public class FetchAuthProfilesTask extends BaseTask<GetAuthProfiles, Void, AuthProfileListResponse> {
	public FetchAuthProfilesTask(Activity activity) {
		super(activity);
		setTaskName("Get Auth profile");
	}

	@Override
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		showErrorDialog = showProgress;
	}

	@Override
	protected AuthProfileListResponse doInBackground(GetAuthProfiles... params) {
		// Only the first request passed to execute is sent.
		return (AuthProfileListResponse) params[0].send();
	}

	@Override
	protected void onPostExecute(AuthProfileListResponse response) {
		super.onPostExecute(response);
		if (success) {
			if (activity instanceof Login) {
				((Login) activity).onAuthProfilesReceived(response);
			}
		} else {
			if (activity instanceof Login) {
				((Login) activity).onAuthProfilesReceived(null);
			}
		}
	}
}
