/*
 * Settings screen with navigation drawer: lists the profile and, depending on account settings,
 * signatures and delegate signing, each opening its own screen. It also has a biometric-login
 * switch whose state is stored through SessionPreferences and saved at once. Turning the switch on
 * first checks fingerprint support. If that check fails, the switch is turned back off, which goes
 * through the same listener and saves the login as off. onCreate needs the drawer set up before
 * buildOptions and the menuAdapter calls.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.navigation.NavigationDrawer;

import java.util.ArrayList;

public class UserSettings extends DrawerActivity{

    /**
     * Kept as a field so isBiometricAvailable can turn the switch back off when a check fails.
     */
    private SwitchCompat biometricSwitch;

    /**
     * Profile is always the first option; signatures and delegate signing are added only when the
     * loaded account settings enable them.
     */
    private void buildOptions(){
        final ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.MAIN_MENU_PROFILE));

        if(AccountHelper.loadAccountSettings(this).getAccountSettings().isSignaturesEnabled()) {
            list.add(getString(R.string.USER_SETTING_LABEL_SIGNATURES));
        }
        if(AccountHelper.loadAccountSettings(this).getAccountSettings().isDelegateSigningEnabled()) {
            list.add(getString(R.string.MAIN_MENU_DELEGATE_SIGNING));
        }

        ListView listview = findViewById(R.id.listview);
        biometricSwitch = (SwitchCompat) findViewById(R.id.biometric_switch);
        RelativeLayout layoutBiometricLogin = findViewById(R.id.layout_biometric_login);
        TextView tvTitleSecurity = findViewById(R.id.tv_title_security);
        // Without fingerprint support, the biometric row and its section title are hidden.
        if (!isFingerprintAvailable()) {
            layoutBiometricLogin.setVisibility(View.GONE);
            tvTitleSecurity.setVisibility(View.GONE);
        }
        ArrayAdapter<String> navListAdapter = new ArrayAdapter<>(this, R.layout.listitem_one_option, R.id.textview_option_one, list);
        listview.setAdapter(navListAdapter);
        listview.setOnItemClickListener((parent, view, pos, id) -> onOptionSelected(list, parent, view, pos, id));
        // The saved state is set before the listener is attached, so showing it does not count as
        // a toggle and does not save again.
        biometricSwitch.setChecked(SessionPreferences.isBiometricLogin());
        biometricSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBiometricToggled(buttonView, isChecked));
    }

    /**
     * True only on API 23 or above with hardware detected and at least one enrolled fingerprint.
     * Every false case shows an error dialog and unchecks the switch.
     */
    private boolean isBiometricAvailable() {
        // FingerprintManager and getSystemService(Class) exist only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            if (!isHardwareDetected(fingerprintManager)) {
                DialogUtils.showErrorDialog(UserSettings.this, getString(R.string.BIOMETRIC_LOGIN_ERROR_HARDWARE_MSG));
                // Unchecking calls onBiometricToggled again with false. For example, turning the
                // switch on without hardware shows the dialog, then stores and saves biometric
                // login as off.
                biometricSwitch.setChecked(false);
                return false;
            } else if (!hasEnrolledFingerprints(fingerprintManager)) { // Checks either you have enrolled at least one fingerprint or not.
                DialogUtils.showErrorDialog(UserSettings.this, getString(R.string.BIOMETRIC_LOGIN_ERROR_BIOMETRIC_MSG));
                biometricSwitch.setChecked(false);
                return false;
            } else {
                // Success.
                return true;
            }
        } else {
            DialogUtils.showErrorDialog(UserSettings.this, getString(R.string.BIOMETRIC_LOGIN_ERROR_HARDWARE_MSG));
            biometricSwitch.setChecked(false);
            return false;
        }
    }

    private void onOptionSelected(ArrayList<String> list, AdapterView<?> parent, View office365Loader_tv, int pos, long id){
        // Stays null when the label matches no branch, and nothing is started then.
        Intent intent = null;

        if(list.get(pos).equals(getString(R.string.MAIN_MENU_PROFILE))){
            intent = new Intent(UserSettings.this, UserProfile.class);
            // The document statistics this screen received are passed on to the profile screen.
            intent.putExtra("document_statistics", getIntent().getSerializableExtra("document_statistics"));
        } else if(list.get(pos).equals(getString(R.string.USER_SETTING_LABEL_SIGNATURES))){
            intent = new Intent(UserSettings.this, SignatureAppearance.class);
        } else if(list.get(pos).equals(getString(R.string.MAIN_MENU_DELEGATE_SIGNING))){
            intent = new Intent(UserSettings.this, DelegateSigning.class);
        }

        if(intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Turning on is stored only after the availability check passes; turning off is stored and
     * saved at once.
     */
    private void onBiometricToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (isBiometricAvailable()) {
                SessionPreferences.setBiometricLogin(true);
                SessionPreferences.saveSession(UserSettings.this);
            }
        } else {
            SessionPreferences.setBiometricLogin(false);
            SessionPreferences.saveSession(UserSettings.this);
        }
    }

    @Override
    public void initDrawerContent(){
        // Within this class, menuAdapter is assigned only here, and the calls in onCreate and
        // onResume depend on it.
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setupClickListeners();
        menuAdapter.loadBranding();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings);
        overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
        // Runs before the toolbar title and the menuAdapter calls below, which depend on the
        // drawer being set up.
        initNavigationDrawer();
        this.setToolbarTitle(getString(R.string.MENU_SETTINGS).toUpperCase());
        buildOptions();
        // If these extras are absent, the getters return null and null is passed to the drawer.
        menuAdapter.setDocumentStatistics((DocumentStatisticsResponse)getIntent().getSerializableExtra("document_statistics"));
        menuAdapter.setUnreadNotification(getIntent().getStringExtra("unread_notification"));
        menuAdapter.updateNotificationBadge();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Branding is reloaded each time the screen comes back to the foreground, not only at
        // creation.
        menuAdapter.loadBranding();
    }
}
