/*
 * Edits the signed-in user's general profile, which covers name, mobile number, job title,
 * company, national ID and the profile photo. onCreate takes the ProfileResponse passed in the
 * intent, fills and locks fields in bindProfile, wires listeners and loads the photo from the
 * server. The mobile number is shown masked and read-only until the eye button reveals it;
 * mobileNumber holds the real value and mobileHidden says whether typing updates it. Saving sends
 * the profile and the photo as two requests and counts successes in updateCount. After both
 * succeed it returns the updated profile to the caller with result code 151.
 */
package com.calrenor.activities;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.dialogs.OtpVerificationDialog;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.AuthenticationViaOTP;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.UpdateProfile;
import com.calrenor.sdk.apis.v3.account.UpdateProfileImage;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.helper.ImageFileUtils;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.imageloader.ImageLoader;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.CircularImageView;
import com.calrenor.tasks.OtpAuthenticationTask;
import com.calrenor.tasks.UpdateProfileImageTask;
import com.calrenor.tasks.UpdateProfileTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;

/**
 * The activity itself is the TextWatcher on the mobile field, and it uses that role only to copy
 * typed text into mobileNumber.
 */
public class EditGeneral extends BaseActivity implements TextWatcher {

    private EditText mobileField;
    private EditText jobTitleField;
    private EditText companyField;
    private EditText nidField;
    private Button verifyButton;
    private ImageButton eyeButton;
    /**
     * True while the mobile field shows editable plain text and typed changes go to mobileNumber;
     * false while the field shows the masked number and is locked. It flips on each eye click.
     */
    private boolean mobileHidden;
    /**
     * The mobile field's original key listener, saved in bindProfile before any lockField call
     * nulls it, so that unlockField can restore typing.
     */
    private KeyListener mobileKeyListener;
    /**
     * The real mobile number. The field may show only a masked copy, so saving and OTP requests
     * read this value instead of the field text.
     */
    private String mobileNumber;
    private ProgressDialog progressDialog;
    private ProfileResponse profileResponse;
    private CircularImageView profileImageView;
    private EditText nameField;
    /**
     * Number of successful save responses since the last saveProfile; the screen closes when it
     * reaches 2.
     */
    private int updateCount = 0;

    private void updateVerifyButtonColors() {
        verifyButton.setBackgroundColor(getLevelOneColor());
        verifyButton.setTextColor(getLevelFiveColor());
    }

    /**
     * Gives the field a read-only look with grey text, no focus and no clicks, and sets a null key
     * listener so no keyboard input reaches it.
     */
    private void lockField(TextView field) {
        field.setHintTextColor(Color.TRANSPARENT);
        field.setTextColor(Color.GRAY);
        field.setFocusable(false);
        field.setClickable(false);
        field.setFocusableInTouchMode(false);
        field.setKeyListener(null);
    }

    /**
     * Undoes lockField by restoring black text, focus and the saved mobile key listener; it only
     * fits the mobile field, because that listener was taken from it.
     */
    private void unlockField(TextView field) {
        field.setHintTextColor(Color.TRANSPARENT);
        field.setTextColor(Color.BLACK);
        field.setFocusable(true);
        field.setClickable(true);
        field.setFocusableInTouchMode(true);
        field.setKeyListener(mobileKeyListener);
    }

    /**
     * Treats null, empty and a lone "-" as no value, so a "-" from the profile leaves the field
     * blank instead of showing the dash.
     */
    private boolean isEmptyValue(String mobileNumber) {
        return mobileNumber == null || mobileNumber.isEmpty() || mobileNumber.equals("-");
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(EditGeneral.this, new String[]{android.Manifest.permission.CAMERA}, 1);
    }

    /**
     * Below Android 6.0 the camera permission is granted at install, so no runtime check is
     * needed.
     */
    private boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else return ContextCompat.checkSelfPermission(EditGeneral.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without permission, the picker opens later from onRequestPermissionsResult once the user
     * grants it.
     */
    private void onPhotoClicked(View v) {
        if (hasCameraPermission()) {
            openImagePicker();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * An empty field shows an error on its layout; otherwise the OTP request uses mobileNumber,
     * not the possibly masked field text.
     */
    private void onVerifyClicked(View v) {
        if (mobileField.getText().toString().isEmpty()) {
            TextInputLayout layout = findViewById(R.id.layout_mobile_number);
            layout.setError(getString(R.string.ACCESS_SECURITY_ERROR_MSG_MOBILE_NUMBER));
        } else {
            startOtpVerification();
        }
    }

    /**
     * Flips between the masked and plain views. Example: the profile has a number, so the field
     * starts masked and locked with mobileHidden false; the first click takes the else branch,
     * puts mobileNumber back, unlocks and sets mobileHidden true; the next click masks and locks
     * again. The icon is chosen from the value before the flip.
     */
    private void onEyeClicked(View v) {
        eyeButton.setBackgroundResource(mobileHidden ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);
        if (mobileHidden && !mobileField.getText().toString().isEmpty()) {
            // The watcher is detached while the masked text is written. mobileHidden is still true
            // at this point, so afterTextChanged would otherwise overwrite mobileNumber with the
            // mask.
            mobileField.removeTextChangedListener(this);
            mobileField.setText(SdkUtils.maskString(mobileField.getText().toString()));
            mobileField.addTextChangedListener(this);
            lockField(mobileField);
        } else {
            if (mobileNumber != null && !mobileNumber.isEmpty()) {
                mobileField.setText(mobileNumber);
            }
            unlockField(mobileField);
        }
        mobileHidden = !mobileHidden;
    }

    private void openImagePicker() {
        Intent chooseImageIntent = ImageFileUtils.createImageChooser(EditGeneral.this);
        // Request code 402 routes the chosen image back to onActivityResult for cropping.
        startActivityForResult(chooseImageIntent, 402);
    }

    /**
     * Only shows the cropped image; the upload happens on save, which reads the picture back from
     * the view.
     */
    private void onCropResult(Intent data) {
        Uri uri = CropImage.getActivityResult(data).getUri();
        Bitmap bitmap = SdkUtils.loadScaledBitmap(EditGeneral.this, uri);
        profileImageView.setImageBitmap(bitmap);
    }

    private void setupListeners() {

        profileImageView.setOnClickListener(v -> onPhotoClicked(v));
        verifyButton.setOnClickListener(v -> onVerifyClicked(v));
        eyeButton.setOnClickListener(v -> onEyeClicked(v));
        // This second watcher only shows the eye button while the field has text and hides it when
        // the field is emptied.
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                eyeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Decodes the Base64 photo in the profile when present, binds every field, and saves the
     * mobile key listener before the first lockField call. The verify button is hidden when the
     * account plan has SMS OTP off, and the role section is hidden when the plan type is
     * "INDIVIDUAL"; both stay as they are when there is no account detail.
     */
    private void bindProfile() {
        profileImageView = findViewById(R.id.profile_image);
        if (profileResponse.getGeneral().getProfileImage() != null) {
            byte[] imgBytes = Base64.decode(profileResponse.getGeneral().getProfileImage(), Base64.DEFAULT);
            Bitmap bMap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            profileImageView.setImageBitmap(bMap);
        }
        nameField = findViewById(R.id.name);
        mobileField = findViewById(R.id.mobile);
        mobileField.addTextChangedListener(this);
        mobileKeyListener = mobileField.getKeyListener();
        jobTitleField = findViewById(R.id.title);
        companyField = findViewById(R.id.company);
        nidField = findViewById(R.id.et_nid);
        verifyButton = findViewById(R.id.btVerify);
        eyeButton = findViewById(R.id.eye_icon);

        // show/hide OTP verification button
        mobileNumber = profileResponse.getGeneral().getMobileNumber();
        if (AccountHelper.getAccountDetail(EditGeneral.this) != null) {
            if (!AccountHelper.getAccountDetail(EditGeneral.this).getServicePlan().getSettings().isSmsOtp()) {
                verifyButton.setVisibility(View.GONE);
            }
        }

        // show/hide roles
        if (AccountHelper.getAccountDetail(EditGeneral.this) != null && AccountHelper.getAccountDetail(EditGeneral.this).getServicePlan().getType().equals("INDIVIDUAL")) {
            findViewById(R.id.layout_role).setVisibility(View.GONE);
        }

        if (!isEmptyValue(profileResponse.getGeneral().getUserName())) {
            nameField.setText(profileResponse.getGeneral().getUserName());
        }
        // With no stored number, the field starts editable with mobileHidden true, so typing fills
        // mobileNumber; a stored number starts masked and locked.
        if (isEmptyValue(profileResponse.getGeneral().getMobileNumber())) {
            mobileHidden = true;
            unlockField(mobileField);
        } else {
            eyeButton.setVisibility(View.VISIBLE);
            mobileField.setText(SdkUtils.maskString(profileResponse.getGeneral().getMobileNumber()));
            lockField(mobileField);
        }
        if (!isEmptyValue(profileResponse.getGeneral().getJobTitle())) {
            jobTitleField.setText(profileResponse.getGeneral().getJobTitle());
        }
        if (!isEmptyValue(profileResponse.getGeneral().getCompanyName())) {
            companyField.setText(profileResponse.getGeneral().getCompanyName());
        }
        if (!isEmptyValue(profileResponse.getGeneral().getUserNID()))
        {
            nidField.setText(profileResponse.getGeneral().getUserNID());
        }

        EditText emailField = findViewById(R.id.email);
        emailField.setText(profileResponse.getGeneral().getUserEmail());

        EditText roleField = findViewById(R.id.role);
        roleField.setText(profileResponse.getGeneral().getEnterpriseRole());

        // The NID section appears only when national ID is allowed and the system settings let
        // users add it; the field is then set even to an empty or "-" value.
        if (SessionPreferences.isNationalIdAllowed(EditGeneral.this)) {
            if (SessionPreferences.loadSystemSettings(EditGeneral.this).isAllowUsersToAddNID()) {
                findViewById(R.id.layout_nid).setVisibility(View.VISIBLE);
                nidField.setText(profileResponse.getGeneral().getUserNID());
            }
        }

        // Email and role are always read-only here.
        lockField(emailField);
        lockField(roleField);
    }

    /**
     * Captures whatever the view currently renders and scales it to 250x250. PNG is lossless, so
     * the quality of 60 is ignored. Base64.DEFAULT wraps lines. It is called once to upload and
     * again in onProfileUpdated.
     */
    public String encodeProfileImage() {
        // Enables the view's drawing cache before the view is captured into a bitmap.
        profileImageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = SdkUtils.getBitmapFromView(profileImageView);
        bitmap = SdkUtils.scaleBitmapToFit(bitmap, 250, 250);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /**
     * Hides {@link ProgressDialog}
     */
    public void hideProgress() {
        // Skips the dismiss when the activity is finishing or destroyed, or when no dialog is
        // showing.
        if (!(isFinishing() || isDestroyed()) && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The field text becomes the number to save only while the field is in plain mode.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mobileHidden) {
            mobileNumber = s.toString();
        }
    }

    /**Service Calls**/
    public void loadProfileImage() {
        ImageLoader imageLoader = new ImageLoader(EditGeneral.this);
        // Fetches the photo from the stored base URL plus the settings photo path; both outcomes
        // end in onProfileImageLoaded, with null on error.
        imageLoader.displayImageWithListener(AppSettings2.getString("url", "") + "/v3/settings/profile/general/photo", profileImageView, EditGeneral.this, false, new ImageLoader.ImageLoadListener() {
            @Override
            public void onError() {
                final Bitmap bitmap = null;
                onProfileImageLoaded(bitmap);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                onProfileImageLoaded(bitmap);
            }
        });
    }

    public void showProgress() {
        // Keeps the dialog in progressDialog so hideProgress can dismiss it.
        progressDialog = ProgressDialog.show(EditGeneral.this, "", getString(R.string.COMMON_LOADER_LABEL_LOAD));
    }

    /**
     * Opens the OTP dialog for the field's text with the given message, first removing any dialog
     * already under that tag so only one stays open.
     */
    public void showOtpDialog(String message) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        final DialogFragment verificationDialog = OtpVerificationDialog.newInstance(mobileField.getText().toString(), message);
        Fragment currentFragment = getFragmentManager().findFragmentByTag(verificationDialog.getClass().getCanonicalName());

        if (currentFragment != null) {
            fragmentTransaction.remove(currentFragment);
        }
        fragmentTransaction.addToBackStack(null);
        verificationDialog.show(fragmentTransaction, OtpVerificationDialog.class.getCanonicalName());
    }

    /**
     * SERIAL_EXECUTOR runs the profile update first and the image upload after it, one at a time.
     * Each success calls onProfileUpdated.
     */
    public void saveProfile() {
        // The count is reset first so each save needs its own two successes. The photo is always
        // re-encoded from the view, so the current picture is sent with every save.
        updateCount = 0;
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(EditGeneral.this, "refresh_token");

            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // In the refresh path, all field values are read only after the token comes
                    // back.
                    UpdateProfile updateProfile = new UpdateProfile(nameField.getText().toString(), jobTitleField.getText().toString(), companyField.getText().toString(), mobileNumber);

                    updateProfile.setUserNID(nidField.getText().toString());
                    updateProfile.setAllowUsersTOAddNID(SessionPreferences.isNationalIdAllowed(EditGeneral.this));
                    new UpdateProfileTask(EditGeneral.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, updateProfile);
                    UpdateProfileImage updateProfileImage = new UpdateProfileImage(encodeProfileImage());
                    new UpdateProfileImageTask(EditGeneral.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, updateProfileImage);
                }

                @Override
                public void onFailure(AuthenticationResponse error) {
                    handleUnauthorized(error);
                }
            });
        } else {
            UpdateProfile updateProfile = new UpdateProfile(nameField.getText().toString(), jobTitleField.getText().toString(), companyField.getText().toString(), mobileNumber);

            updateProfile.setUserNID(nidField.getText().toString());
            updateProfile.setAllowUsersTOAddNID(SessionPreferences.isNationalIdAllowed(this));
            new UpdateProfileTask(EditGeneral.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, updateProfile);
            UpdateProfileImage updateProfileImage = new UpdateProfileImage(encodeProfileImage());
            new UpdateProfileImageTask(EditGeneral.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, updateProfileImage);
        }
    }

    /**
     * Acts only when the loading layout exists; it hides the spinner and shows the image view, and
     * on a null bitmap keeps whatever image bindProfile already set.
     */
    public void onProfileImageLoaded(Bitmap bitmap) {
        if (findViewById(R.id.progressBar_layout) != null) {
            findViewById(R.id.progressBar_layout).setVisibility(View.GONE);
            profileImageView.setVisibility(View.VISIBLE);
            if (bitmap != null) {
                profileImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Each successful response, whether for the profile or the photo, copies the field values and
     * the re-encoded photo into profileResponse and stores it. Example: the profile call succeeds
     * (count 1), then the photo call succeeds (count 2), so the toast shows and the activity
     * returns profileResponse under "profile_info" with code 151. If either call fails, the count
     * stays below 2 and the screen stays open.
     */
    public void onProfileUpdated(Response response) {

        if (!SdkUtils.isSuccessResponse(response, EditGeneral.this)) {
            return;
        }

        updateCount += 1;

        profileResponse.getGeneral().setUserName(nameField.getText().toString());

        profileResponse.getGeneral().setMobileNumber(mobileNumber);
        profileResponse.getGeneral().setJobTitle(jobTitleField.getText().toString());
        profileResponse.getGeneral().setCompanyName(companyField.getText().toString());
        profileResponse.getGeneral().setProfileImage(encodeProfileImage());

        profileResponse.getGeneral().setUserNID(nidField.getText().toString());
        AppSettings2.saveUserProfile(profileResponse, EditGeneral.this);

        // profile data and profile image are saved by two separate calls
        if (updateCount == 2) {
            showToast(getString(R.string.PROFILE_UPDATED));
            Intent intent = new Intent();
            intent.putExtra("profile_info", profileResponse);
            setResult(151, intent);
            finish();
        }
    }

    /**
     * Sends mobileNumber for an OTP, after a token refresh when the token has expired; a failed
     * refresh goes to handleUnauthorized.
     */
    public void startOtpVerification() {
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(EditGeneral.this, "refresh_token");

            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    AuthenticationViaOTP viaOTP = new AuthenticationViaOTP(mobileNumber);
                    new OtpAuthenticationTask(EditGeneral.this, getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, viaOTP);
                }

                @Override
                public void onFailure(AuthenticationResponse error) {
                    handleUnauthorized(error);
                }
            });
        } else {
            AuthenticationViaOTP authenticationViaOTP = new AuthenticationViaOTP(mobileNumber);
            new OtpAuthenticationTask(EditGeneral.this, getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authenticationViaOTP);
        }
    }

    /**
     * Only RESULT_OK is handled. Code 402 is the image chooser: the returned image is processed
     * off the main thread behind a progress dialog and then handed to the cropper. The cropper's
     * result returns as 203 and is shown by onCropResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 203:
                    onCropResult(data);
                    break;

                case 402:
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return ImageFileUtils.handleCropResult(EditGeneral.this, resultCode, data, null);
                        }

                        @Override
                        protected void onPostExecute(String res) {
                            super.onPostExecute(res);
                            hideProgress();
                            ImageFileUtils.startCrop(res, EditGeneral.this);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress();
                        }
                    }.execute();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_general);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        setupToolbar(getString(R.string.PROFILE_GENERAL_PAGE_TITLE).toUpperCase(),
                true, true);
        // The profile must be present in the intent extras, since bindProfile reads it right away.
        this.profileResponse = (ProfileResponse) getIntent().getSerializableExtra("profile_info");

        // bindProfile assigns the views that setupListeners and loadProfileImage use, so it must
        // run first.
        bindProfile();
        setupListeners();
        loadProfileImage();
    }

    /**
     * Reuses the delegate signing menu for its save item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.delegate_signing, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An empty name shows an error and returns true, which consumes the click without saving.
        if (item.getItemId() == R.id.save) {
            if (nameField.getText().toString().isEmpty()) {
                TextInputLayout layout = findViewById(R.id.layout_name);
                layout.setError(getString(R.string.LOGIN_PAGE_ERROR_INVALID_USER_NAME));
                return true;
            } else {
                saveProfile();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        tintMenuItem(saveMenuItem);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any permission result reopens the picker when the camera permission is now granted, whatever
     * the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (hasCameraPermission()) {
            openImagePicker();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The verify button colours are set again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateVerifyButtonColors();
    }
}
