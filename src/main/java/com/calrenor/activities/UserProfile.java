/*
 * Shows the signed-in user's profile as a list of options and opens an editor screen for the
 * option tapped. loadProfile starts a ProfileTask, first refreshing the login with a refresh token
 * if the stored expiry has passed. setProfile receives a loaded response, keeps it in the profile
 * field and builds the list from it. Each editor gets that stored profile as the "profile_info"
 * extra. Editors launched with request code 151 can hand back an edited profile, which replaces
 * the stored one.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.tasks.ProfileTask;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class UserProfile extends BaseActivity {
		
	/**
	 * Most recent profile; setProfile sets it and onActivityResult may replace it, and every
	 * editor launch sends this value.
	 */
	private ProfileResponse profile;

	/**
	 * The options depend on the authentication type and on the response, and result must be
	 * non-null because its enterprise is read. For type "PASSWORD" with an enterprise name the
	 * list is General, Change password, Security question, Locale, Enterprise. For
	 * "active_directory" it is General, Security question, Locale. For any other type it is
	 * General, Locale.
	 */
	private void showOptions(ProfileResponse result){
		
		final ArrayList<String> list = new ArrayList<>();
		
		list.add(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_GENERAL));
		
		/* Change password is available only when AUTHENTICATION_TYPE is PASSWORD. */
		if(SessionPreferences.getAuthenticationType().equalsIgnoreCase("password")){
			list.add(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_CHANGE_PASSWORD));
		} 
		
		/* Security question is available for PASSWORD and ACTIVE_DIRECTORY authentication. */
		if(SessionPreferences.getAuthenticationType().equalsIgnoreCase("password") || 
		   SessionPreferences.getAuthenticationType().equalsIgnoreCase("active_directory")) {
			list.add(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_SECURITY_QUESTION));			
		}

		list.add(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_LOCALE));

		// Enterprise is offered only when the response has an enterprise and that enterprise has a
		// name.
		if(result.getEnterprise() != null && result.getEnterprise().getEnterpriseName() != null) {
			list.add(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_ENTERPRISE));
		}
		
		ListView listview = findViewById(R.id.listview);
        ArrayAdapter<String> navListAdapter = new ArrayAdapter<>(this, R.layout.listitem_one_option, R.id.textview_option_one, list);
        listview.setAdapter(navListAdapter);
        // Clicks are resolved by label text, so the lambda captures the same list the adapter
        // shows, and pos maps back to the label.
        listview.setOnItemClickListener((parent, office365Loader_tv, pos, id) -> onOptionSelected(list, parent, office365Loader_tv, pos, id));
	}

	private void onOptionSelected(ArrayList<String> list, AdapterView<?> parent, View office365Loader_tv, int pos, long id){
		
		// Each branch compares the tapped label with a resource string; if two labels had the same
		// text, the earlier branch would win.
		if(list.get(pos).equals(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_GENERAL))){
			Intent intent = new Intent(this, EditGeneral.class);
			intent.putExtra("profile_info", this.profile);
			// Security question and locale use the same request code 151, so onActivityResult
			// treats the results of all three editors alike.
			startActivityForResult(intent, 151);
		} else if(list.get(pos).equals(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_CHANGE_PASSWORD))){
			// The password screen gets no profile and returns no result here.
			startActivity(new Intent(this, PasswordChanger.class));
		} else if(list.get(pos).equals(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_ENTERPRISE))){
			Intent intent = new Intent(this, Enterprise.class);
			intent.putExtra("profile_info", this.profile);
			startActivity(intent);
		} else if(list.get(pos).equals(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_SECURITY_QUESTION))){ // Intent to load security question/answer activity.
			Intent intent = new Intent(this, SecurityQuestion.class);
			intent.putExtra("profile_info", this.profile);
			startActivityForResult(intent, 151);
		} else if(list.get(pos).equals(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_LOCALE))){
			Intent intent = new Intent(this, Locale.class);
			intent.putExtra("profile_info", this.profile);
			startActivityForResult(intent, 151);
		}
		
	}

	public void loadProfile(){
		
		// 0 is used when no expiry has been stored; SdkUtils.isExpired decides from this value
		// alone.
		long expiresIn = AppSettings2.getLong("expires_in", 0L);

		if(SdkUtils.isExpired(expiresIn)) {
			// Initiate login by refresh token using AuthenticationManager and then execute the profile task
			AuthenticationManager.getInstance().initLogin(this, "refresh_token");
			// The profile request starts only inside onSuccess, after the refreshed login
			// completes. On failure no profile task runs and handleUnauthorized takes over.
			AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
				@Override
				public void onSuccess(AuthenticationResponse result) {
					ProfileTask pr = new ProfileTask(UserProfile.this);
					pr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Profile());
				}

				@Override
				public void onFailure(AuthenticationResponse result) {
					UserProfile.this.handleUnauthorized(result);
				}
			});
		} else {
			ProfileTask pr = new ProfileTask(this);
			// The thread-pool executor lets this task run in parallel with other AsyncTasks
			// instead of queueing behind them.
			pr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Profile());
		}
	}
	
	public void setProfile(ProfileResponse result){
		// The field is set before the list is built, so any click already has the profile to pass
		// on.
		this.profile = result;
		this.showOptions(result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted as long as the data carries a profile. Other request codes
		// or missing data leave the stored profile as it was.
		if(requestCode == 151 && data != null){
			if(data.getSerializableExtra("profile_info") != null) {
				this.profile = (ProfileResponse) data.getSerializableExtra("profile_info");
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list);
        overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
		setupToolbar(getString(R.string.MAIN_MENU_PROFILE).toUpperCase(), true, true);
        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locking the drawer closed keeps it from being opened on this screen.
        dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Loading comes last, after setContentView, because showOptions later looks up
        // R.id.listview in this layout.
        loadProfile();
	}
	
	
}
