/*
 * Lets the user switch delegate signing on or off, choose a delegate contact and a date range, and
 * save these settings. onCreate binds the views and calls loadDelegateSettings, which starts a
 * settings task and a profile task whose results come back through onDelegateSettingsLoaded and
 * onProfileLoaded to fill the form. A contact picked from the list opened by the add icon returns
 * through onActivityResult into delegateEmail and delegateName. The save path reads those two
 * fields along with the switch and both date fields. Each network call first refreshes the token
 * when the stored expiry says it has passed.
 */
package com.calrenor.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.settings.DelegateSettings;
import com.calrenor.sdk.apis.v3.settings.UpdateDelegateSigning;
import com.calrenor.sdk.apis.v3.settings.responses.DelegateSettingsResponse;
import com.calrenor.sdk.dialogs.DateFieldDialog;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.DateConverter;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.DelegateSettingsTask;
import com.calrenor.tasks.ProfileTask;
import com.calrenor.tasks.UpdateDelegateSigningTask;

public class DelegateSigning extends BaseActivity {

    private TextView delegateUserText;
    private LinearLayout mainLayout;
    private SwitchCompat delegateSwitch;
    private EditText fromDateTimeField;
    private EditText toDateTimeField;
    /**
     * Email of the chosen delegate, set from the loaded settings or from the contact picker,
     * checked on save and sent with the update; null until one of those sets it.
     */
    private String delegateEmail;
    /**
     * Display name of the delegate, sent alongside delegateEmail; it may be null or empty, and
     * then the label shows only the email.
     */
    private String delegateName;
    private TextView timeZoneText;

    /**
     * Shows the date and delegate section only while the switch is checked; setChecked in
     * onDelegateSettingsLoaded also triggers it, so the layout follows the loaded state too.
     */
    private void toggleDelegateLayout(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            mainLayout.setVisibility(View.VISIBLE);

        }
        else
        {
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true consumes every touch, so the field itself never handles it; only the finger
     * lifting (ACTION_UP) opens the picker, once per tap rather than on press or move.
     */
    private boolean onFromDateTouch(View view, MotionEvent event)
    {

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            showDateTimePicker(fromDateTimeField,false);
        }
        return true;
    }

    /**
     * Same as the from field, but passes true so the picker is bounded below by the start date.
     */
    private boolean onToDateTouch(View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            showDateTimePicker(toDateTimeField,true);
        }
        return true;
    }

    /**
     * Opens the contact list; the choice comes back through onActivityResult.
     */
    private void onAddDelegateClicked(View view)
    {
        DocumentManager manager = new DocumentManager(DelegateSigning.this);
        manager.openContactList(true);
    }

    /*Service calls*/
    public void loadDelegateSettings()
    {
        // Both branches start the same two tasks. In the expired case they wait for a token
        // refresh and run only in onSuccess, while a failed refresh goes to handleUnauthorized and
        // nothing loads.
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0)))
        {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");

            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    DelegateSettings settings = new DelegateSettings();
                    // The settings task runs on the thread pool, so it does not queue behind other
                    // AsyncTasks on the default serial executor that the profile task uses.
                    new DelegateSettingsTask(DelegateSigning.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,settings);
                    new ProfileTask(DelegateSigning.this).execute(new Profile());
                }

                @Override
                public void onFailure(AuthenticationResponse error) {
                    handleUnauthorized(error);
                }
            });
        }
        else
        {
            DelegateSettings settings = new DelegateSettings();
            new DelegateSettingsTask(DelegateSigning.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,settings);
            new ProfileTask(DelegateSigning.this).execute(new Profile());
        }
    }

    /**
     * Opens a date-only dialog that writes into the given field. The to field gets the current
     * start as its minimum and the from field gets the current end as its maximum, so the picker
     * cannot produce an end earlier than the start; the opposite bound is cleared to null.
     */
    public void showDateTimePicker(EditText field, boolean isToField)
    {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        DateFieldDialog delegateFromDialog = new DateFieldDialog();
        delegateFromDialog.setDateField(field);
        delegateFromDialog.setDateOnly(true);
        if (isToField)
        {
            if (fromDateTimeField != null)
            {
                delegateFromDialog.setMinDate(DateConverter.parseDateTime(fromDateTimeField.getText().toString()));
                delegateFromDialog.setMaxDate(null);
            }
        }
        else if (toDateTimeField != null)
        {
            delegateFromDialog.setMaxDate(DateConverter.parseDateTime(toDateTimeField.getText().toString()));
            delegateFromDialog.setMinDate(null);
        }
        // Any dialog already shown under the same tag is removed in the same transaction, so
        // repeated taps leave one picker instead of a stack.
        Fragment currentFragment = getFragmentManager().findFragmentByTag(DateFieldDialog.class.getCanonicalName());
        if (currentFragment != null)
        {
            fragmentTransaction.remove(currentFragment);
        }
        fragmentTransaction.addToBackStack(null);
        delegateFromDialog.show(fragmentTransaction,	DateFieldDialog.class.getCanonicalName());
    }

    /**
     * Reads the switch, the delegate and both date texts when the request is built, which in the
     * refresh path is after the token returns. The same fields are sent when the switch is off, so
     * disabling carries whatever dates and delegate are still on screen.
     */
    public void saveDelegateSettings()
    {

        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0)))
        {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");

            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    UpdateDelegateSigning delegate = new UpdateDelegateSigning(delegateSwitch.isChecked(),delegateEmail,
                            delegateName,fromDateTimeField.getText().toString(),
                            toDateTimeField.getText().toString());
                    new UpdateDelegateSigningTask(DelegateSigning.this).execute(delegate);
                }

                @Override
                public void onFailure(AuthenticationResponse error) {
                    handleUnauthorized(error);
                }
            });
        }
        else
        {
            UpdateDelegateSigning delegate = new UpdateDelegateSigning(delegateSwitch.isChecked(),
                    delegateEmail,delegateName,fromDateTimeField.getText().toString(),
                    toDateTimeField.getText().toString());
            new UpdateDelegateSigningTask(DelegateSigning.this).execute(delegate);
        }
    }

    /**
     * On a failed response isSuccessResponse handles it and the screen stays open; on success a
     * toast shows and the activity closes.
     */
    public void onDelegateSigningUpdated(Response response)
    {
        if (!SdkUtils.isSuccessResponse(response,this))
            return;

        Toast.makeText(this,getString(R.string.SETTING_DELEGATE_UPDATED), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Shows the profile's time zone, converted by DateConverter, so the user knows which zone the
     * dates refer to.
     */
    public void onProfileLoaded(ProfileResponse profileResponse)
    {
        String timeZoneString = DateConverter.getTimeZoneId(profileResponse.getLocale().getTimezone(), DelegateSigning.this);
        timeZoneText.setText(timeZoneString);
    }

    /**
     * setChecked also fires toggleDelegateLayout, and each branch sets the layout visibility
     * again. When delegation is enabled, the label reads the user name followed by the email in
     * parentheses, or only the email when the name is null or empty, and the stored from and to
     * times are turned into display text.
     */
    public void onDelegateSettingsLoaded(DelegateSettingsResponse settings)
    {
        delegateSwitch.setChecked(settings.isEnabled());
        if (settings.isEnabled())
        {
            delegateEmail = settings.getDelegate().getUserEmail();
            delegateName = settings.getDelegate().getUserName();
            String delegateEmailText;
            if ((settings.getDelegate().getUserName() != null) &&
                    !settings.getDelegate().getUserName().isEmpty())
            {
                delegateEmailText = settings.getDelegate().getUserName() + " (" + delegateEmail + ")";
            }
            else
                delegateEmailText = delegateEmail;

            mainLayout.setVisibility(View.VISIBLE);
            fromDateTimeField.setText(DateConverter.toDisplayDateTime(settings.getDelegate().getFrom()));
            toDateTimeField.setText(DateConverter.toDisplayDateTime(settings.getDelegate().getTo()));
            delegateUserText.setText(delegateEmailText);
        }
        else
            mainLayout.setVisibility(View.GONE);
    }

    /**
     * Any request that ends with RESULT_OK is taken as the contact picker's answer and reads the
     * "email" and "contact_name" extras; a cancelled pick leaves the previous delegate in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            delegateEmail = data.getStringExtra("email");
            delegateName = data.getStringExtra("contact_name");
            String delegateEmailText = data.getStringExtra("contact_name") + "(" + delegateEmail + ")";
            delegateUserText.setText(delegateEmailText);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * All views must be bound and their listeners set before loadDelegateSettings runs at the end,
     * since its callbacks write into these views.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.delegate_signing);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        setupToolbar(getString(R.string.MAIN_MENU_DELEGATE_SIGNING).toUpperCase(),true,true);

        timeZoneText = findViewById(R.id.time_zone);
        mainLayout = findViewById(R.id.main_layout);
        delegateSwitch = findViewById(R.id.delegate_signing_switch);

		/* Start programmatically UI theming */
        DrawableCompat.setTintList(delegateSwitch.getThumbDrawable(),
                checkedColors);
		/* Ends programmatically UI theming */

        delegateSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                toggleDelegateLayout(buttonView,isChecked));
        fromDateTimeField = findViewById(R.id.from_time_date);
        fromDateTimeField.setOnTouchListener((v, event) ->
                onFromDateTouch(v,event));
        toDateTimeField = findViewById(R.id.to_time_date);
        toDateTimeField.setOnTouchListener(((v, event) ->
                onToDateTouch(v,event)));
        delegateUserText = findViewById(R.id.delegate_user);
        delegateUserText.setOnClickListener(v ->
        {

        });

        ImageView addDelegate = findViewById(R.id.add_delegate_user);

        /* Start programmatically UI theming */
        SdkUtils.setImageColorFilter(addDelegate,getLevelOneColor(), this);
        /* Ends programmatically UI theming */


        addDelegate.setOnClickListener(v -> onAddDelegateClicked(v));
        loadDelegateSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.delegate_signing, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        tintMenuItem(saveMenuItem);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Validation runs only when the switch is on. It checks, in order, that a delegate is chosen,
     * that the delegate is not the signed-in user (compared without case), and that both dates are
     * set; the first failure shows its error and returns false without saving. With the switch
     * off, the save goes straight through and disables delegation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save)
        {
            if (delegateSwitch.isChecked())
            {
                if (delegateEmail == null || delegateEmail.isEmpty())
                {
                    DialogUtils.showErrorDialog(DelegateSigning.this, getString(R.string.DELEGATE_SIGNING_USER_PLACE_HOLDER));
                    return false;
                }
                else if (delegateEmail.equalsIgnoreCase(SessionPreferences.getUserName()) )
                {
                    DialogUtils.showErrorDialog(DelegateSigning.this, getString(R.string.SETTING_DELEGATE_SIGNING_LOGGED_IN_USER_RESTRICTION_MSG));
                    return false;
                }
                else if (fromDateTimeField.getText() == null || fromDateTimeField.getText().toString().isEmpty())
                {
                    fromDateTimeField.setError(getString(R.string.DELEGATE_SIGNING_START_DATE_TIME_ERROR_MSG));
                    return false;
                }
                else if (toDateTimeField.getText() == null || toDateTimeField.getText().toString().isEmpty())
                {
                    toDateTimeField.setError(getString(R.string.DELEGATE_SIGNING_END_DATE_TIME_ERROR_MSG));
                    return false;
                }
            }
            saveDelegateSettings();
        }
        return super.onOptionsItemSelected(item);
    }
}
