/*
 * Lets the user give a signature or initials as typed text, a drawing, or an uploaded image, and
 * returns the result to the calling activity. The intent extras "signature_method" (TEXT, DRAW or
 * UPLOAD) and "field_type" must be present. The method picks the visible layout in
 * updateUiForMethod and the confirm path in confirmSignature. onCreate pre-fills text and image
 * from the base64 signature settings stored in AppSettings2, and uses the user role to decide
 * whether the text field may be edited. For uploads, a chooser leads to a crop step, then
 * onImagePicked, which shows the image and enables confirm. Confirm returns either the text in
 * "hand_signature_text" or the flag "hand_signature_image", with the image written elsewhere.
 */
package com.calrenor.sdk.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.helper.AutoFitTextView;
import com.calrenor.sdk.helper.ImageFileUtils;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.imageloader.ImageLoader;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.SignatureDrawView;
import com.theartofdev.edmodo.cropper.CropImage;

public class BulkSignatureEditor extends Activity implements TextWatcher {
	private AutoFitTextView textPreview;
    private EditText editText;
    private Button confirmButton;
    private ImageView signatureImageView;
    private String signatureMethod;
    private SignatureDrawView signatureView;
    private ProgressDialog progressDialog;
    private String fieldType;
    /**
     * Set from the user role in onCreate. When true, the pre-filled text cannot be edited, except
     * for "in_person", which never applies it.
     */
    private boolean disableTextField;


    private void disableConfirmButton() {
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(Color.GRAY);
    }

    private void enableConfirmButton() {
        // The guard skips re-setting the colour on every stroke, since the draw view's touch
        // listener calls this repeatedly.
        if (!confirmButton.isEnabled()) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(DocumentManager.getLevelFiveColor());
        }
    }

    private void requestCameraPermission() {
        // Request code 1 is the only one asked for. onRequestPermissionsResult does not check the
        // code; it just re-checks the permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    private boolean hasCameraPermission() {
        // Before Marshmallow, permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void onConfirmClicked(View view) {
        confirmSignature();
    }

    private void onCancelClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onClearClicked(View view) {
        signatureView.clear();
        disableConfirmButton();
    }

    private void onCaptureClicked(View view) {
        if (hasCameraPermission()) {
            openImagePicker();
        } else {
            requestCameraPermission();
        }
    }

    private void openImagePicker() {
        Intent imagePickerIntent = ImageFileUtils.createImageChooser(this);
        // Request 402 is handled in onActivityResult, which turns the chooser result into a crop
        // step.
        startActivityForResult(imagePickerIntent, 402);
    }

    private void onImagePicked(Intent result) {
        CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);
        // The cropped image is loaded scaled through SdkUtils rather than decoded at full size
        // before it is shown.
        Uri resultUri = cropResult.getUri();
        Bitmap bitmap = SdkUtils.loadScaledBitmap(this, resultUri);
        signatureImageView.setImageBitmap(bitmap);
        TextView textDraw = findViewById(ResourceIds.noImageLabel);
        textDraw.setVisibility(View.GONE);
        enableConfirmButton();
    }

    @SuppressWarnings("WeakerAccess")
	public Drawable createDashedBorder() {
		// The dashed outline uses an 8-pixel stroke in 10-pixel dashes with 20-pixel gaps.
		ShapeDrawable dashed = new ShapeDrawable(new RectShape());
		Paint paint = dashed.getPaint();
		
		paint.setColor(DocumentManager.getLevelEightColor());
		paint.setStrokeWidth(8);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
	    return dashed;
	}
    
    @SuppressWarnings("WeakerAccess")
	public void confirmSignature() {
		Intent intent;
		
		// The method is uppercased, so "draw" and "DRAW" behave the same. An unknown method does
		// nothing and the editor stays open.
		switch (signatureMethod.toUpperCase()) {
		case "TEXT": 
			// The check reads the preview, which onTextChanged keeps in step with the edit field,
			// and trims it, so whitespace alone counts as empty.
			if (textPreview.getText().toString().trim().isEmpty()) {
				if (fieldType.equals("initial"))
					editText.setError(getString(StringIds.enterInitials));
				else
					editText.setError(getString(StringIds.enterSignature));
			} else {
				intent = new Intent();
				intent.putExtra("hand_signature_text", textPreview.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		case "DRAW":
			if (signatureView.isEmpty()) {
				DialogUtils.showErrorDialog(this, getResources().getString(StringIds.emptySignatureMessage));
			} else {
				View view = signatureView;
				view.setDrawingCacheEnabled(true);
				intent = new Intent();
				intent.putExtra("hand_signature_image", true);
				// The drawing is saved by captureSignature and not passed in the intent. The
				// caller only gets the "hand_signature_image" flag and must read the image from
				// where it was saved.
				signatureView.captureSignature(view);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		case "UPLOAD":
	    	signatureImageView.setDrawingCacheEnabled(true);
	    	// The cast needs a BitmapDrawable. Confirm is only enabled for uploads once a bitmap
	    	// is present, through updateUiForMethod, onImagePicked or the image loader listener.
	    	Bitmap bitmap = ((BitmapDrawable) signatureImageView.getDrawable()).getBitmap();
			// The image is scaled to fit within 1000 by 1000 before being saved as "temp_sign",
			// the file the caller reads back.
			bitmap = SdkUtils.scaleBitmapToFit(bitmap, 1000, 1000);
			SdkUtils.saveBitmap(bitmap, this, "temp_sign");
			
			intent = new Intent();
			intent.putExtra("hand_signature_image", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	public void dismissProgress() {
        // Dismissing a dialog whose activity is finishing or destroyed can throw, so those states
        // and a missing or hidden dialog are skipped.
        if (!isFinishing() && !isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		// Cancelled or failed results are ignored here, but super is still called for every
		// result.
		if (resultCode == RESULT_OK) {
	    	switch(requestCode){
	    		case 1:
	    			// A result for request code 1 closes the editor with RESULT_OK and no extras.
	    			setResult(RESULT_OK);
	                finish();
	                break;
	    		case 203:
	    			// Code 203 results are treated as crop results and passed to onImagePicked.
	    			onImagePicked(data);
	    			break;
			case 402:
						// Handling the chooser result may involve file work, so it runs off the
						// main thread with a progress dialog. The crop only starts after the path
						// is back.
						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... params) {
								return ImageFileUtils.handleCropResult(BulkSignatureEditor.this, resultCode, data, null);
							}

							@Override
							protected void onPostExecute(String imagePath) {
								super.onPostExecute(imagePath);
								dismissProgress();
								ImageFileUtils.startCrop(imagePath, BulkSignatureEditor.this);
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
    public void onBackPressed() {
    	super.onBackPressed();
    	setResult(Activity.RESULT_CANCELED);
    	finish();    	
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
        setContentView(LayoutIds.bulkSignatureEditor);
        
        Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(DocumentManager.getLevelOneColor());

        ImageLoader.ImageLoadListener listener = new ImageLoader.ImageLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                TextView textDraw = findViewById(ResourceIds.noImageLabel);
                textDraw.setVisibility(View.GONE);
                enableConfirmButton();
            }

            @Override
            public void onError() {

            }
        };
        ImageLoader imageLoader = new ImageLoader(this);

		TextView textView = this.findViewById(ResourceIds.captionLabel);
		String defaultText = textView.getText().toString();
		textView.setText(String.format("%s: ", defaultText));

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(DocumentManager.getLevelOneColor()));

		LayoutInflater inflator = getLayoutInflater();
		int layoutID = LayoutIds.confirmCancelActionBar;
		View v = inflator.inflate(layoutID, null);
		v.setBackgroundColor(DocumentManager.getLevelOneColor());
		SdkUtils.setImageColorFilter((ImageView)v.findViewById(ResourceIds.actionBarFirstIcon), DocumentManager.getLevelFiveColor(), this);
		SdkUtils.setImageColorFilter((ImageView)v.findViewById(ResourceIds.actionBarSecondIcon), DocumentManager.getLevelFiveColor(), this);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, lp);
		actionBar.setDisplayShowCustomEnabled(true);
		
        confirmButton = v.findViewById(ResourceIds.confirmButton);
        confirmButton.setTextColor(DocumentManager.getLevelNineColor());
        confirmButton.setOnClickListener(this::onConfirmClicked);
        disableConfirmButton();

		Button cancelButton = v.findViewById(ResourceIds.cancelButton);
		cancelButton.setTextColor(DocumentManager.getLevelFiveColor());
		cancelButton.setOnClickListener(this::onCancelClicked);

        // The dashed border goes on a container view behind the draw, text or upload area.
        findViewById(ResourceIds.dashedBorderArea).setBackground(createDashedBorder());
        
		signatureView = findViewById(ResourceIds.signatureDrawView);
		textPreview = findViewById(ResourceIds.textPreview);
		editText = findViewById(ResourceIds.signatureEditText);
		signatureImageView =  findViewById(ResourceIds.signatureImageView);
		
		// Signature settings are stored as a base64-serialised object under "signature_settings"
		// and are null-checked before use below.
		SignatureSettingsResponse signatureSettings = (SignatureSettingsResponse) SdkUtils.deserializeFromBase64(AppSettings2.getString("signature_settings", ""));
		signatureMethod = getIntent().getStringExtra("signature_method");
		fieldType = getIntent().getStringExtra("field_type");
        String signatureText = getIntent().getStringExtra("signature_text");
        BulkSignatureEditor _this = this;
		// Drawing leaves confirm disabled until the first touch on the draw view.
		signatureView.setOnSignViewTouchListener(() -> _this.enableConfirmButton());

        GetUserRoleResponse getUserRoleResponse = AccountHelper.getUserRoleResponse(this);
        // The field type must not be null, since equals is called on it here.
        if (fieldType.equals("initial")) {
            if (getUserRoleResponse != null && getUserRoleResponse.getAccessControl() != null) {
                if (getUserRoleResponse.getAccessControl().getAppearance() != null) {
                    // Initials take their text-field lock from the initials appearance. Every
                    // other field type uses the mobile hand-signature appearance.
                    disableTextField = getUserRoleResponse.getAccessControl().getAppearance().getInitials().getDisableTextField();
                }
            }
        } else {
            if (getUserRoleResponse != null && getUserRoleResponse.getAccessControl() != null) {
                if (getUserRoleResponse.getAccessControl().getAppearance() != null) {
                    disableTextField = getUserRoleResponse.getAccessControl().getAppearance().getHandSignature().getMobile().isDisableTextField();
                }
            }
        }
		if (signatureSettings != null) {
			switch (fieldType) {
				case "signature":
					if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null)
						imageLoader.displayImageWithListener(
								signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(),
								signatureImageView, this, false, listener);

					// Text from the intent wins over the settings' default text value. The same
					// text is written to both the preview and the edit field so they start in
					// step.
					if (signatureText != null && !signatureText.isEmpty()) {
						textPreview.setText(signatureText);
						editText.setText(signatureText);
					} else if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue() != null) {
						textPreview.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
						editText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
					}

					if (disableTextField)
						editText.setEnabled(false);
					break;
				case "initial":
					if (signatureSettings.getAppearance().getInitials().getUploadImageUrl() != null)
						imageLoader.displayImageWithListener(
								signatureSettings.getAppearance().getInitials().getUploadImageUrl(),
								signatureImageView, this, false, listener);

					if (signatureText != null && !signatureText.isEmpty()) {
						textPreview.setText(signatureText);
						editText.setText(signatureText);
					} else if (signatureSettings.getAppearance().getInitials().getTextValue() != null) {
						textPreview.setText(signatureSettings.getAppearance().getInitials().getTextValue());
						editText.setText(signatureSettings.getAppearance().getInitials().getTextValue());
					}

					if (disableTextField)
						editText.setEnabled(false);
					break;
				// In-person signing only pre-fills text. It neither loads a stored image nor
				// applies disableTextField.
				case "in_person":
					if (signatureText != null && !signatureText.isEmpty()) {
						textPreview.setText(signatureText);
						editText.setText(signatureText);
					} else if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue() != null) {
						textPreview.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
						editText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
					}
					break;
				case "hand_signature":
					// Only the hand-signature type relabels the confirm button, using the sign
					// text.
					confirmButton.setText(getString(StringIds.signButtonText));
				if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null)
					imageLoader.displayImageWithListener(
							signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(),
							signatureImageView, this, false, listener);
                    if (signatureText != null && !signatureText.isEmpty()) {
                        textPreview.setText(signatureText);
                        editText.setText(signatureText);
                    } else if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue() != null) {
                        textPreview.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                        editText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    }
                    if (disableTextField)
                        editText.setEnabled(false);
					break;
			}
		}
        // Puts the cursor after any pre-filled text.
        editText.setSelection(editText.getText().length());

		// The image loader listener hides the label later if a remote image arrives. Here it is
		// shown only when no bitmap is in place yet.
		if (signatureImageView.getDrawable() == null || ((BitmapDrawable) signatureImageView.getDrawable()).getBitmap() == null) {
			TextView textDraw = findViewById(ResourceIds.noImageLabel);
			textDraw.setVisibility(View.VISIBLE);
		}

		// The watcher is added after pre-filling, so only later typing goes through onTextChanged.
		editText.addTextChangedListener(this);

		String fontName = "phontphreaks.ttf";
		GetAccountDetailResponse accountDetails = AppSettings2.getAccountDetails(this);
		if (accountDetails != null) {
            // The font is the account's first font, else the service plan's first font, else the
            // built-in default, with ".ttf" appended to the name.
            if (accountDetails.getFonts() != null && accountDetails.getFonts().length > 0)
                fontName = accountDetails.getFonts()[0].getName() + ".ttf";
            else if (accountDetails.getServicePlan().getFonts() != null && accountDetails.getServicePlan().getFonts().length > 0)
                fontName = accountDetails.getServicePlan().getFonts()[0].getName() + ".ttf";
        }

		Typeface tf = SdkUtils.loadTypeface(this, fontName);
        textPreview.setTypeface(tf, Typeface.BOLD);

		TextView clear =  findViewById(ResourceIds.clearButton);
		clear.setOnClickListener(this::onClearClicked);

		Button pick =  findViewById(ResourceIds.pickImageButton);
		pick.setBackgroundColor(DocumentManager.getLevelOneColor());
		pick.setTextColor(DocumentManager.getLevelFiveColor());
		pick.setOnClickListener(this::onCaptureClicked);

		// This must run last, since it reads the confirm button and the image view set up above.
		updateUiForMethod();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (hasCameraPermission()) {
            openImagePicker();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
	public void updateUiForMethod() {
        switch (signatureMethod.toUpperCase()) {
        case "TEXT":
        	findViewById(ResourceIds.drawLayout).setVisibility(View.GONE);
        	findViewById(ResourceIds.textLayout).setVisibility(View.VISIBLE);
        	findViewById(ResourceIds.uploadLayout).setVisibility(View.GONE);
        	TextView tv = findViewById(ResourceIds.methodTitle);
			AccountHelper.getUserRoleResponse(this);
        	if (fieldType.equals("initial")) {
        		tv.setText(getString(StringIds.enterInitials));
        	} else
        		tv.setText(getString(StringIds.enterSignature));
            // The keyboard is forced open for typed signatures. Confirm is enabled at once because
            // emptiness is checked only when confirm is pressed.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        	enableConfirmButton();
        	break;
        case "DRAW":
        	// Drawing is locked to landscape to give a wider surface.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	findViewById(ResourceIds.drawLayout).setVisibility(View.VISIBLE);
        	findViewById(ResourceIds.textLayout).setVisibility(View.GONE);
        	findViewById(ResourceIds.uploadLayout).setVisibility(View.GONE);
        	disableConfirmButton();
        	break;
        case "UPLOAD":
        	findViewById(ResourceIds.drawLayout).setVisibility(View.GONE);
        	findViewById(ResourceIds.textLayout).setVisibility(View.GONE);
        	findViewById(ResourceIds.uploadLayout).setVisibility(View.VISIBLE);
        	TextView tv1 = findViewById(ResourceIds.methodTitle);
			if (fieldType.equals("initial"))
				tv1.setText(getString(StringIds.uploadInitials));
			else
				tv1.setText(getString(StringIds.uploadSignature));
        	// The same BitmapDrawable check as in onCreate decides whether an already loaded image
        	// can be confirmed straight away.
        	if (signatureImageView.getDrawable() != null && (((BitmapDrawable) signatureImageView.getDrawable()).getBitmap() != null)) enableConfirmButton();
        	else disableConfirmButton();
        	break;
        }
    }
    
	public void showProgress() {
		progressDialog = ProgressDialog.show(this, "", getString(StringIds.progressMessage));
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Copies each edit into the preview. confirmSignature returns the preview's text, so this
		// keeps what is returned the same as what was typed.
		textPreview.setText(s);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
