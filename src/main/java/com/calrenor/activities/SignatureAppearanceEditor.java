/*
 * Lets the user set how a hand signature or initials field looks, either as an uploaded image or
 * as typed text in a chosen font, and returns that choice to the calling screen. onCreate reads
 * the stashed settings and the intent's method and field type. It then fills the text preview and
 * image view from saved values, loading a remote image when only a URL is stored. On the upload
 * path a camera permission check opens an image chooser, whose pick goes to a cropper, and the
 * cropped image is shown; on the text path every edit of the input box is mirrored into the
 * preview. Saving writes the image to storage or puts the text into the result intent, then
 * finishes with RESULT_OK.
 */
package com.calrenor.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sh80.R;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.helper.AutoFitTextView;
import com.calrenor.sdk.helper.ImageFileUtils;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.imageloader.ImageLoader;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.theartofdev.edmodo.cropper.CropImage;

public class SignatureAppearanceEditor extends BaseActivity implements TextWatcher {

    /**
     * Preview showing the typed text in the selected font; in TEXT mode its text, not the input
     * box, is what saveAppearance returns.
     */
    private AutoFitTextView textImageView;

    private EditText textInput;

    /**
     * Holds the saved or newly cropped image; its drawable is what saveAppearance writes out in
     * UPLOAD mode.
     */
    private ImageView uploadView;

    /**
     * Set by showProgress while a picked image is processed in the background, and dismissed just
     * before the cropper opens.
     */
    private ProgressDialog progressDialog;

    /**
     * Also picks the toolbar title, the visible panel and the save branch; it must be non-null,
     * since switching on a null String throws.
     */
    private String defaultMethod;  //default method could be of type ("UPLOAD", "TEXT")
    /**
     * Switched on in onCreate and compared with equals in saveAppearance, so it must be non-null
     * as well.
     */
    private String fieldType; // "hand_signature", "initials"

    /**
     * Stays null when nothing was stashed under its key, and then onCreate leaves the inputs and
     * preview empty.
     */
    private SignatureSettingsResponse.Appearance.HandSignature handSignatureSettings;
    private SignatureSettingsResponse.Appearance.Initials initialsSettings;
    /**
     * Cleared once an image is decoded, cropped or a remote load ends either way; saveAppearance
     * refuses an upload while it is still true.
     */
    private boolean imageMissing = true;

    /**
     * Must run before initToolbar and the switches in onCreate, because they read the fields it
     * sets from the stash and the launching intent.
     */
    private void loadSavedSettings() {

        //if there are any previous setting load them up
        if (ObjectStash.getInstance().contains("signature_settings_hand signature")) {
            handSignatureSettings = (SignatureSettingsResponse.Appearance.HandSignature) ObjectStash.getInstance().take("signature_settings_hand signature");
        }

        if (ObjectStash.getInstance().contains("signature_settings_initials")) {
            initialsSettings = (SignatureSettingsResponse.Appearance.Initials) ObjectStash.getInstance().take("signature_settings_initials");
        }

        String defaultMethod = getIntent().getStringExtra("default_method");
        this.defaultMethod = defaultMethod;
        fieldType = getIntent().getStringExtra("field_type");
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * Runtime permissions exist only from API 23, so older versions count as granted.
     */
    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.tool_bar);
        // Only UPLOAD and TEXT set a title, and in each of them a field type other than the two
        // known ones leaves the toolbar's existing title.
        switch (defaultMethod) {

            case "UPLOAD":

                if ("hand_signature".equals(fieldType)) {
                    toolbar.setTitle(getString(R.string.VIEWER_LABEL_UPLOAD_SIGNATURE).toUpperCase());
                } else if ("initials".equals(fieldType))
                    toolbar.setTitle(getString(R.string.SETTING_SIGNATURE_APPEARANCE_PAGE_SECTION_LABEL_UPLOAD_INITIALS).toUpperCase());
                break;

            case "TEXT":

                if ("hand_signature".equals(fieldType)) {
                    toolbar.setTitle(getString(R.string.SETTING_SIGNATURE_APPEARANCE_PAGE_SECTION_LABEL_TEXT_BASED_SIGNATURE).toUpperCase());
                } else if ("initials".equals(fieldType))
                    toolbar.setTitle(getString(R.string.SETTING_SIGNATURE_APPEARANCE_PAGE_SECTION_LABEL_TEXT_BASED_INITIALS).toUpperCase());
                break;
        }
        setShowHomeUp(true);
        setSupportActionBar(toolbar);
        styleToolbar(toolbar);
    }

    /**
     * Without camera access the chooser is not opened here; onRequestPermissionsResult opens it
     * once access is held.
     */
    private void onUploadClicked(View view) {
        if (hasCameraPermission()) {
            openImagePicker();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * The keyboard is hidden before the font screen opens; the chosen font comes back in the
     * font_selected extra read by applySelectedFont.
     */
    private void onChangeFontClicked(View view) {
        SdkUtils.hideKeyboard(this);
        startActivityForResult(new Intent(SignatureAppearanceEditor.this, ChangeFont.class), 96);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the image view's space in the layout while it shows nothing.
     */
    private void clearUploadedImage() {
        uploadView.setImageDrawable(null);
        uploadView.setVisibility(View.INVISIBLE);
    }

    /**
     * Request code 402 routes the chooser's result to the background processing step in
     * onActivityResult.
     */
    private void openImagePicker() {
        startActivityForResult(ImageFileUtils.createImageChooser(SignatureAppearanceEditor.this), 402);
    }

    /**
     * Shows a scaled bitmap of the cropped file's URI, marks an image as present and hides the
     * no-image hint.
     */
    private void showPickedImage(Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        final Uri resultUri = result.getUri();
        uploadView.setImageBitmap(SdkUtils.loadScaledBitmap(this, resultUri));
        uploadView.setVisibility(View.VISIBLE);
        imageMissing = false;
        TextView textView = findViewById(R.id.txtviewNoImage);
        textView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_appearance_editor);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        loadSavedSettings();
        initToolbar();

        // Used only when the saved settings hold an image URL but no inline image.
        final ImageLoader imageLoader = new ImageLoader(this);

        // Either outcome of the remote load clears imageMissing; on error the view is also
        // emptied, so saveAppearance then finds no drawable and shows the upload error.
        final ImageLoader.ImageLoadListener listener = new ImageLoader.ImageLoadListener() {
            @Override
            public void onError() {
                clearUploadedImage();
                imageMissing = false;
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                imageMissing = false;
            }
        };

        TextView label = ((TextView) findViewById(R.id.full_name_label));
        // Appends a colon and space to the label's own text, so a label X reads "X: ".
        label.setText(String.format("%s: ", label.getText()));

        textImageView = (AutoFitTextView) findViewById(R.id.image_text_view);
        textInput = findViewById(R.id.add_text_image);
        uploadView = findViewById(R.id.upload_view);

        // A field type other than the two known ones leaves both the input and the previews empty.
        switch (fieldType) {

            case "hand_signature":
                if (handSignatureSettings == null) {
                    break;
                }
                if (handSignatureSettings.getMobileApp().getTextValue() != null) {
                    textInput.append(handSignatureSettings.getMobileApp().getTextValue());
                }
                // An inline Base64 image takes precedence over a URL; an empty string counts as no
                // image, so the URL is tried instead.
                if (handSignatureSettings.getMobileApp().getUploadImage() != null && !handSignatureSettings.getMobileApp().getUploadImage().isEmpty()) {
                    uploadView.setImageBitmap(SdkUtils.decodeBase64Bitmap(handSignatureSettings.getMobileApp().getUploadImage()));
                    imageMissing = false;
                } else if (handSignatureSettings.getMobileApp().getUploadImageUrl() != null) {
                    imageLoader.displayImageWithListener(handSignatureSettings.getMobileApp().getUploadImageUrl(), uploadView, this, true, listener);
                }
                if (handSignatureSettings.getMobileApp().getTextValue() != null) {
                    textImageView.setText(handSignatureSettings.getMobileApp().getTextValue());
                }
                break;

            case "initials":
                // Each initials check repeats the null test, because this case has no early break
                // when nothing was stashed.
                if (initialsSettings != null && initialsSettings.getTextValue() != null) {
                    textInput.append(initialsSettings.getTextValue());
                }
                if (initialsSettings != null && initialsSettings.getUploadImage() != null && !initialsSettings.getUploadImage().isEmpty()) {
                    uploadView.setImageBitmap(SdkUtils.decodeBase64Bitmap(initialsSettings.getUploadImage()));
                    imageMissing = false;
                } else if (initialsSettings != null && initialsSettings.getUploadImageUrl() != null) {
                    imageLoader.displayImageWithListener(initialsSettings.getUploadImageUrl(), uploadView, this, true, listener);
                }
                if (initialsSettings != null && initialsSettings.getTextValue() != null) {
                    textImageView.setText(initialsSettings.getTextValue());
                }
                break;
        }

        // Attached only after the saved text is appended, so onTextChanged sees user edits alone;
        // that is why onCreate sets the preview text itself.
        textInput.addTextChangedListener(this);

        Typeface font;
        String defaultFont;

        // The account's first font name plus ".ttf" is the asset to load, so a first font named X
        // loads X.ttf; with no fonts listed the bundled phontphreaks.ttf is used.
        if (AppSettings2.getAccountDetails(this).getFonts() != null && AppSettings2.getAccountDetails(this).getFonts().length > 0) {
            defaultFont = AppSettings2.getAccountDetails(this).getFonts()[0].getName() + ".ttf";
        } else {
            defaultFont = "phontphreaks.ttf";
        }

        // createFromAsset throws when the named asset cannot be loaded, so any failure falls back
        // to the bundled font.
        try {
            font = Typeface.createFromAsset(getResources().getAssets(), defaultFont);
        } catch (Exception e) {
            font = Typeface.createFromAsset(getResources().getAssets(), "phontphreaks.ttf");
        }
        // When the font has no bold face, TextView applies a synthetic bold for the BOLD style.
        textImageView.setTypeface(font, Typeface.BOLD);

        Button imageUploadView = findViewById(R.id.upload);
        imageUploadView.setOnClickListener(this::onUploadClicked);
        imageUploadView.setBackgroundColor(getLevelOneColor());
        imageUploadView.setTextColor(getLevelFiveColor());

        TextView changeFont = findViewById(R.id.textvview_change_font);
        changeFont.setOnClickListener(this::onChangeFontClicked);

        // Runs last so that only the panel for defaultMethod is visible once every view is filled.
        updatePanels();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signature_appearance_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Save is the only item handled here; all items still go on to the base class.
        if (itemId == R.id.save) {
            saveAppearance();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItem(menu.findItem(R.id.save));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The outer switch is on resultCode: for RESULT_OK the request code picks the step, and a
     * resultCode of 96 applies the returned font.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {

            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        setResult(RESULT_OK);
                        finish();
                        break;

                    // 203 is the cropper library's request code; its result carries the URI of the
                    // cropped image.
                    case 203:
                        showPickedImage(data);
                        break;

                    // The chooser's result is turned into a file path off the main thread, with a
                    // progress dialog shown from onPreExecute until onPostExecute dismisses it and
                    // starts the cropper on that path; the crop result then returns here as 203.
                    case 402:
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                return ImageFileUtils.handleCropResult(SignatureAppearanceEditor.this, resultCode, data, null);
                            }

                            @Override
                            protected void onPostExecute(String sourcePath) {
                                super.onPostExecute(sourcePath);
                                dismissProgress();
                                ImageFileUtils.startCrop(sourcePath, SignatureAppearanceEditor.this);
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgress();
                            }
                        }.execute();
                        break;
                }
                break;

            // a font was picked
            case 96:
                applySelectedFont(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the asset file named by the font_selected extra and shows it bold in the preview.
     */
    private void applySelectedFont(Intent data) {
        Typeface font = Typeface.createFromAsset(getResources().getAssets(),
                data.getStringExtra("font_selected"));
        textImageView.setTypeface(font, Typeface.BOLD);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Copies every edit straight into the preview, which is the text TEXT mode saves.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textImageView.setText(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * The activity finishes only when the chosen mode validates; otherwise it stays open showing
     * an error.
     */
    public void saveAppearance() {

        Intent data = new Intent();
        switch (defaultMethod) {

            case "UPLOAD":

                boolean proceed = false;
                // Only a BitmapDrawable that holds a bitmap can be saved; any other drawable
                // leaves proceed false and leads to the error dialog.
                if (uploadView.getDrawable() != null) {
                    {
                        if (uploadView.getDrawable() instanceof BitmapDrawable &&
                                ((BitmapDrawable) uploadView.getDrawable()).getBitmap() != null) {
                            uploadView.setDrawingCacheEnabled(true);

                            Bitmap transBitmap = ((BitmapDrawable) uploadView.getDrawable()).getBitmap();


                            // The image is scaled to fit within 1000 by 1000 before it is written.
                            Bitmap scaledImage = SdkUtils.scaleBitmapToFit(transBitmap, 1000, 1000);

                            // Written under a fixed name; the result intent carries only a true
                            // flag, not the image itself.
                            String fileName = "signature_name";
                            SdkUtils.saveBitmap(scaledImage, this, fileName);
                            data.putExtra("hand_signature_image", true);
                            proceed = true;
                        }
                    }
                }

                // Needs both a saveable drawable and a cleared imageMissing; with a field type
                // other than the two known ones a failure shows no dialog.
                if (proceed && !imageMissing) {
                    setResult(RESULT_OK, data);
                    finish();
                } else if ("hand_signature".equals(fieldType)) {
                    DialogUtils.showErrorDialog(this, getResources().getString(R.string.VIEWER_SIGNATURE_OPTION_ERROR_UPLOAD));
                } else if ("initials".equals(fieldType)) {
                    DialogUtils.showErrorDialog(this, getResources().getString(R.string.SIGNATURE_SETTINGS_INITIALS_ERROR_UPLOAD));
                }
                break;

            case "TEXT":
                // Text that is only whitespace counts as empty and puts an error on the input; on
                // success the untrimmed text is returned.
                if (textImageView.getText().toString().trim().isEmpty()) {
                    if (fieldType.equals("initials")) {
                        textInput.setError(getString(R.string.VIEWER_LABEL_TEXT_INITIALS));

                    } else {
                        textInput.setError(getString(R.string.VIEWER_LABEL_TEXT_SIGNATURE));
                    }

                } else {
                    data.putExtra("signature_appearance_selected_text", textImageView.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    /**
     * TEXT mode also keeps the soft keyboard visible, so typing can start at once.
     */
    public void updatePanels() {
        switch (defaultMethod) {
            case "UPLOAD":
                findViewById(R.id.text_panel).setVisibility(View.GONE);
                findViewById(R.id.upload_panel).setVisibility(View.VISIBLE);
                break;
            case "TEXT":
                findViewById(R.id.text_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_panel).setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
        }
    }

    /**
     * The dialog is kept in a field so dismissProgress can close it after the background step.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show(SignatureAppearanceEditor.this, "",
                getString(R.string.COMMON_LOADER_LABEL_LOAD));
    }

    public void dismissProgress() {
        // Skips the dismiss once the activity is finishing or destroyed, when its dialog window is
        // being torn down.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks the current permission state rather than grantResults, so the chooser opens whenever
     * camera access is held after any request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (hasCameraPermission()) {
            openImagePicker();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
}
