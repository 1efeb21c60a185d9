/*
 * Shows pending invitations in a ViewPager with left and right arrows. The invitation list, the
 * origin screen ("Registration", "Login" or "Splash") and the registration form values all come
 * from Intent extras. Declining from registration goes straight to registering the user. Declining
 * from login or splash rejects the invitations, and on success finishes and opens the DashBoard
 * (or registers, for the Registration origin). Before each network request, the stored expiry time
 * is checked; if expired, AuthenticationManager is set up with a grant type and authenticates
 * before the task runs. handleRejectResponse and handleRegistrationResponse act on those results.
 */
package com.calrenor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.sh80.R;
import com.calrenor.adapters.InvitationPagerAdapter;
import com.calrenor.tasks.RegisterTask;
import com.calrenor.tasks.RejectInvitationsTask;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.invitation.RejectInvitations;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.sdk.apis.v3.registration.Register;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class AccountInvitation extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ArrayList<InvitationResponse> invitationList;
    private String invitationFrom;
    private String email;
    private String nationalId;
    private String userName;
    private String mobileNumber;
    private String jobTitle;
    private String companyName;
    private boolean privacyPolicyAccepted;
    private boolean emailPromotionsAccepted;

    private void finishOnDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getInvitationFrom() {
        return invitationFrom;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getNationalId() {
        return nationalId;
    }

    public String getUserNameValue() {
        return userName;
    }

    public boolean isEmailPromotionsAccepted() {
        return emailPromotionsAccepted;
    }

    public boolean isPrivacyPolicyAccepted() {
        return privacyPolicyAccepted;
    }

    /**
     * Uses the user-token expiry "expires_in" and the "refresh_token" grant. initLogin is called
     * before authenticate in both request methods here. When the token has not expired, the task
     * runs at once.
     */
    public void rejectInvitations() {

        if (SdkUtils.isExpired(AppSettings2.getLong(
                "expires_in", 0L))) {

            AuthenticationManager.getInstance().initLogin(
                    AccountInvitation.this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(
                    new AuthenticationManager.AuthenticationCallback() {

                        @Override
                        public void onSuccess(AuthenticationResponse response) {
                            new RejectInvitationsTask(AccountInvitation.this).execute(new RejectInvitations());
                        }

                        @Override
                        public void onFailure(
                                AuthenticationResponse response) {
                            handleUnauthorized(response);
                        }
                    });
        } else {
            new RejectInvitationsTask(AccountInvitation.this).execute(new RejectInvitations());
        }

    }

    /**
     * A null response shows a generic toast. A status other than 200 does nothing. finish() only
     * schedules closing, so the navigation after it still runs.
     */
    public void handleRejectResponse(Response response) {
        if (response == null) {
            Toast.makeText(AccountInvitation.this, "Error!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (response.getStatusCode() == 200) {
            finish();
            if (invitationFrom != null
                    && invitationFrom.equalsIgnoreCase("Registration")) {
                registerUser();
            } else if (invitationFrom != null
                    && (invitationFrom.equalsIgnoreCase("Login") || invitationFrom
                    .equalsIgnoreCase("Splash"))) {
                startActivity(new Intent(AccountInvitation.this,
                        DashBoard.class));
            }
        }
    }

    /**
     * Status 201 clears the whole task stack with finishAffinity and opens ActivationRequired with
     * the response passed as a serializable extra. Any other status shows the message in a dialog
     * whose button closes this screen.
     */
    public void handleRegistrationResponse(RegistrationResponse response) {
        if (response.getStatusCode() == 201) {
            ActivityCompat.finishAffinity(AccountInvitation.this);
            Intent i = new Intent(AccountInvitation.this,
                    ActivationRequired.class);
            i.putExtra("registration_response", response);
            startActivity(i);

        } else {
            DialogUtils.showErrorDialog(AccountInvitation.this, response.getMessage(), (dialog, which) -> finishOnDialogClick(dialog, which));
        }
    }

    /**
     * Uses the client-credential expiry and the "client_credentials" grant rather than the user
     * token. Both branches build the same Register request, with null as the last constructor
     * argument, so a new form field must be added to both.
     */
    public void registerUser() {

        if (SdkUtils.isExpired(AppSettings2.getLong(
                "client_credential_expires_in", 0L))) {

            AuthenticationManager.getInstance().initLogin(
                    AccountInvitation.this,
                    "client_credentials");
            AuthenticationManager.getInstance().authenticate(
                    new AuthenticationManager.AuthenticationCallback() {

                        @Override
                        public void onSuccess(
                                AuthenticationResponse response) {
                            Register r = new Register(email, userName,
                                    privacyPolicyAccepted,
                                    emailPromotionsAccepted, null);
                            r.setUserNID(nationalId);
                            r.setMobileNumber(mobileNumber);
                            r.setJobTitle(jobTitle);
                            r.setCompanyName(companyName);
                            new RegisterTask(AccountInvitation.this).execute(r);
                        }

                        @Override
                        public void onFailure(
                                AuthenticationResponse response) {
                            handleUnauthorized(response);
                        }
                    });
        } else {
            Register r = new Register(email, userName,
                    privacyPolicyAccepted,
                    emailPromotionsAccepted, null);
            r.setUserNID(nationalId);
            r.setMobileNumber(mobileNumber);
            r.setJobTitle(jobTitle);
            r.setCompanyName(companyName);
            new RegisterTask(AccountInvitation.this).execute(r);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * For example, with three invitations: position 0 hides the left arrow, position 2 hides the
     * right one, and position 1 shows both. With a single invitation, position 0 takes the first
     * branch, and the bottom bar is already hidden by onCreate.
     */
    @Override
    public void onPageSelected(int position) {
        if (position < 1) {
            findViewById(R.id.left).setVisibility(View.GONE);
            findViewById(R.id.right).setVisibility(View.VISIBLE);
        } else if (position == invitationList.size() - 1) {
            findViewById(R.id.left).setVisibility(View.VISIBLE);
            findViewById(R.id.right).setVisibility(View.GONE);
        } else {
            findViewById(R.id.left).setVisibility(View.VISIBLE);
            findViewById(R.id.right).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_invitation);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        String title = getString(R.string.INVITATIONS_PAGE_TITLE).toUpperCase();
        setupToolbar(title, false, true);

        // With zero or one invitation, the bottom arrow bar is hidden. A null list leaves it
        // visible.
        invitationList = (ArrayList<InvitationResponse>) getIntent().getSerializableExtra("invitation_list");
        if (invitationList != null && invitationList.size() <= 1) {
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }
        invitationFrom = getIntent().getStringExtra("invitation_from");
        email = getIntent().getStringExtra("email");
        nationalId = getIntent().getStringExtra("national_id");
        userName = getIntent().getStringExtra("user_name");
        mobileNumber = getIntent().getStringExtra("mobile_number");
        jobTitle = getIntent().getStringExtra("job_title");
        companyName = getIntent().getStringExtra("company_name");
        privacyPolicyAccepted = getIntent().getBooleanExtra(
                "isPrivacyPolicyAccepted", false);
        emailPromotionsAccepted = getIntent().getBooleanExtra(
                "isEmailPromotionsAccepted", false);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);
        viewPager
                .setAdapter(new InvitationPagerAdapter(getFragmentManager(), invitationList));

        viewPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_invitations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The origin is matched case-insensitively. "Login" and "Splash" both reject,
        // "Registration" registers without rejecting, and any other or missing origin only shows a
        // toast.
        if (id == R.id.decline) {
            if (invitationFrom != null
                    && invitationFrom.equalsIgnoreCase("Registration")) {

                registerUser();

            } else if (invitationFrom != null
                    && invitationFrom.equalsIgnoreCase("Login")) {

                rejectInvitations();

            } else if (invitationFrom != null
                    && invitationFrom.equalsIgnoreCase("Splash")) {

                rejectInvitations();

            } else {
                Toast.makeText(AccountInvitation.this, "Where you come from?",
                        Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItem(menu.findItem(R.id.decline));
        return super.onPrepareOptionsMenu(menu);
    }
}
