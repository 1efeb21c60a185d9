/*
 * Sends a shortcut or widget action to the matching screen when a session is logged in, and to the
 * splash screen otherwise. The intent action is put in the shared ObjectStash under "Action"
 * before the login check, and is read back only on the logged-in path.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AccountManager;

public class ShortcutAndWidgetHandlerActivity extends DrawerActivity {
	@Override
	public void initDrawerContent() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An intent with no action leaves any earlier stashed action in place.
		if (getIntent() != null && getIntent().getAction() != null) {
			ObjectStash.getInstance().put("Action", getIntent().getAction());
		}

		if (SessionPreferences.isLoggedIn()) {
			String action = (String) ObjectStash.getInstance().take("Action");
			if (action != null) {
				// Action names are compared ignoring case; an unmatched action starts nothing.
				if (action.equalsIgnoreCase("ACTION_NEW_WORKFLOW")) {
					startWorkflow();
				} else if (action.equalsIgnoreCase("ACTION_PENDING")) {
					// The pending list gets the saved statistics plus a localised filter label.
					DocumentStatisticsResponse documentStatistics = SessionPreferences.loadDocumentStatistics(this);
					Intent it = new Intent(this, PackageListing.class);
					it.putExtra("document_type", "pending");
					it.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_PENDING));
					it.putExtra("document_statistics", documentStatistics);
					startActivity(it);
				} else if (action.equalsIgnoreCase("ACTION_AUTHORISATION_REQUESTS")) {
					AccountManager.getInstance().initRas(this);
				} else if (action.equalsIgnoreCase("ACTION_NOTIFICATIONS")) {
					DocumentStatisticsResponse documentStatistics = SessionPreferences.loadDocumentStatistics(this);
					Intent it = new Intent(this, NotificationList.class);
					it.putExtra("document_statistics", documentStatistics);
					startActivity(it);
				}
			}
			// Finishes whether or not any screen was started.
			finish();
		} else {
			startActivity(new Intent(this, Splash.class));
			finish();
		}
	}
}
