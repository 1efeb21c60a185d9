/*
 * Shows the user's signature methods, initials methods and appearance designs as three lists, and
 * writes each choice back to the server. loadSettings starts a settings task. onSettingsLoaded
 * keeps the response and rebuilds the lists through bindMethods or bindDesigns, and both of these
 * hand their rows to bindList. A tap either opens the editor, whose result reaches
 * onActivityResult and then saveMethod, or saves at once through saveMethod or saveDesign.
 * onSettingsSaved then shows a toast and loads the settings again. openEditor reads the stored
 * settings, so a load must have finished before any editor opens.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sh80.R;
import com.calrenor.adapters.SignatureSettingsAdapter;
import com.calrenor.model.DocumentFlags;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.SignatureSettings;
import com.calrenor.sdk.apis.v3.settings.UpdateInitialsAppearance;
import com.calrenor.sdk.apis.v3.settings.UpdateSignatureAppearance;
import com.calrenor.sdk.apis.v3.settings.UpdateSignatureAppearanceDesign;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.SignatureSettingsTask;
import com.calrenor.tasks.UpdateInitialsAppearanceTask;
import com.calrenor.tasks.UpdateSignatureAppearanceDesignTask;
import com.calrenor.tasks.UpdateSignatureAppearanceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's signature and initials appearance: the allowed methods of each (the default one
 * ticked) and the allowed appearance designs. A text or upload method opens
 * SignatureAppearanceEditor; its result is saved with the Update*AppearanceTask classes, and the
 * settings are read again after every save.
 */
public class SignatureAppearance extends BaseActivity {

    /**
     * Used both as the startActivityForResult request code and as the marker that saveMethod uses
     * to choose its update task; any code other than REQUEST_INITIALS is saved as a hand
     * signature.
     */
    private static final int REQUEST_HAND_SIGNATURE = 1;
    private static final int REQUEST_INITIALS = 2;

    /**
     * Latest settings response, null until the first load finishes; openEditor reads its
     * appearance, so it must be set before any editor opens.
     */
    private SignatureSettingsResponse settings;
    /**
     * Method codes in the same order as the signature rows, so the click listeners can look up a
     * tapped position here. The list is final and cleared in place, so listeners of an earlier
     * adapter also read the refreshed contents.
     */
    private final List<String> signatureMethods = new ArrayList<>();
    private final List<String> initialsMethods = new ArrayList<>();
    /**
     * Design names in the same order as the design rows, read by position when a design is tapped.
     */
    private final List<String> designs = new ArrayList<>();
    /** The method whose editor is open; saved as the default once the editor returns. */
    private String editedMethod;

    /**
     * Runs the request on the thread pool executor, so it can run alongside other tasks; it is
     * called from onCreate and again from onSettingsSaved.
     */
    public void loadSettings() {
        whenAuthorized(() -> new SignatureSettingsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SignatureSettings()));
    }

    /**
     * The response is stored even when it has no appearance; in that case no list is rebuilt and
     * each one keeps its previous rows.
     */
    public void onSettingsLoaded(SignatureSettingsResponse response) {
        settings = response;
        SignatureSettingsResponse.Appearance appearance = response.getAppearance();
        if (appearance == null) {
            return;
        }
        // Hand signature methods come only from the mobile-app section; a missing hand signature
        // or mobile section leaves the signature list as it was.
        SignatureSettingsResponse.Appearance.HandSignature.Mobile mobile =
                appearance.getHandSignature() == null ? null : appearance.getHandSignature().getMobileApp();
        if (mobile != null) {
            bindMethods(R.id.signature_methods, signatureMethods, mobile.getAllowedMethods(), mobile.getDefaultMethod(),
                    mobile.getTextValue(), hasImage(mobile.getUploadImage(), mobile.getUploadImageUrl()), REQUEST_HAND_SIGNATURE);
        }
        SignatureSettingsResponse.Appearance.Initials initials = appearance.getInitials();
        if (initials != null) {
            bindMethods(R.id.initials_methods, initialsMethods, initials.getAllowedMethods(), initials.getDefaultMethod(),
                    initials.getTextValue(), hasImage(initials.getUploadImage(), initials.getUploadImageUrl()), REQUEST_INITIALS);
        }
        // Called even for a null design section; bindDesigns then binds an empty list and hides
        // the design title.
        bindDesigns(appearance.getAppearanceDesign());
    }

    /**
     * Each allowed method is a row: ticked when it is the default, with an edit icon for TEXT
     * and UPLOAD, and dimmed with a warning when that method has nothing saved yet.
     */
    private void bindMethods(int listId, final List<String> methods, String[] allowed, String defaultMethod,
                             String text, boolean hasImage, final int requestCode) {
        methods.clear();
        List<DocumentFlags> rows = new ArrayList<>();
        if (allowed != null) {
            for (String method : allowed) {
                boolean editable = "TEXT".equals(method) || "UPLOAD".equals(method);
                // Example: TEXT with text "" is missing, and so is UPLOAD when both image and URL
                // are empty; DRAW is never missing nor editable, so it gets no edit icon.
                boolean missing = ("TEXT".equals(method) && (text == null || text.isEmpty())) || ("UPLOAD".equals(method) && !hasImage);
                methods.add(method);
                // A null defaultMethod ticks no row, because equals against null is false.
                rows.add(new DocumentFlags(methodLabel(method), missing, method.equals(defaultMethod), editable));
            }
        }
        SignatureSettingsAdapter.ItemClickListener edit = (view, position) -> openEditor(methods.get(position), requestCode);
        // The select listener captures this call's own rows list, while methods is the shared
        // field; both are indexed by the tapped position.
        SignatureSettingsAdapter.ItemClickListener select = (view, position) -> onMethodSelected(rows.get(position), methods.get(position), requestCode);
        bindList(listId, rows, edit, select);
    }

    private void bindDesigns(SignatureSettingsResponse.AppearanceDesign design) {
        designs.clear();
        List<DocumentFlags> rows = new ArrayList<>();
        if (design != null && design.getAllowedDesign() != null) {
            // Without a default design, defaultName stays null and no design row is ticked.
            String defaultName = design.getDefaultDesign() == null ? null : design.getDefaultDesign().getDesignName();
            for (SignatureSettingsResponse.AppearanceDesign.AllowedDesign allowed : design.getAllowedDesign()) {
                designs.add(allowed.getDesignName());
                // Design rows are never flagged as missing or editable.
                rows.add(new DocumentFlags(allowed.getDesignName(), false, allowed.getDesignName().equals(defaultName), false));
            }
        }
        findViewById(R.id.design_title).setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        // The edit listener does nothing because designs have no editor; a tap saves the design by
        // its name.
        bindList(R.id.design_list, rows, (view, position) -> { }, (view, position) -> saveDesign(designs.get(position)));
    }

    private void bindList(int listId, List<DocumentFlags> rows, SignatureSettingsAdapter.ItemClickListener edit,
                          SignatureSettingsAdapter.ItemClickListener select) {
        RecyclerView list = findViewById(listId);
        // A new layout manager and a new adapter are set on every bind, replacing the previous
        // rows as a whole.
        list.setLayoutManager(new LinearLayoutManager(this));
        // The third listener shows the missing-appearance message; SignatureSettingsAdapter
        // decides which tap fires it.
        list.setAdapter(new SignatureSettingsAdapter(this, rows, edit, select,
                (view, position) -> showToastText(getString(R.string.SIGNATURE_APPEARANCE_MISSING_MSG)),
                getLevelOneColor(), getLevelOneColor()));
    }

    /**
     * Known method codes get a translated label; any other code, such as "STAMP", is shown as the
     * raw string.
     */
    private String methodLabel(String method) {
        switch (method) {
            case "DRAW":
                return getString(R.string.SIGNATURE_APPEARANCE_METHOD_DRAW);
            case "TEXT":
                return getString(R.string.SIGNATURE_APPEARANCE_METHOD_TEXT);
            case "UPLOAD":
                return getString(R.string.SIGNATURE_APPEARANCE_METHOD_UPLOAD);
            default:
                return method;
        }
    }

    /**
     * True when either the inline image or its URL is non-empty: a null image with URL "a" gives
     * true, and both null or empty gives false.
     */
    private static boolean hasImage(String image, String imageUrl) {
        return (image != null && !image.isEmpty()) || (imageUrl != null && !imageUrl.isEmpty());
    }

    /**
     * A method with nothing saved opens its editor first; any other becomes the default at once.
     */
    private void onMethodSelected(DocumentFlags row, String method, int requestCode) {
        // When neither branch matches, the tap does nothing. The else branch saves only the
        // method, passing a null image and null text.
        if (row.isVisible()) {
            openEditor(method, requestCode);
        } else if (!row.isEnabled()) {
            saveMethod(requestCode, method, null, null);
        }
    }

    private void openEditor(String method, int requestCode) {
        SignatureSettingsResponse.Appearance appearance = settings.getAppearance();
        // Both sections go into the ObjectStash singleton under fixed keys, whichever list was
        // tapped; the intent carries only the method and the field type.
        ObjectStash.getInstance().put("signature_settings_hand signature", appearance.getHandSignature());
        ObjectStash.getInstance().put("signature_settings_initials", appearance.getInitials());
        // Kept because the editor's result carries no method; onActivityResult saves the result
        // under this value.
        editedMethod = method;
        Intent intent = new Intent(this, SignatureAppearanceEditor.class);
        intent.putExtra("default_method", method);
        intent.putExtra("field_type", requestCode == REQUEST_INITIALS ? "initials" : "hand_signature");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, results without data and any other request code are ignored.
        if (resultCode != RESULT_OK || data == null || (requestCode != REQUEST_HAND_SIGNATURE && requestCode != REQUEST_INITIALS)) {
            return;
        }
        // An image result wins over text: the bitmap is loaded from the file named signature_name
        // and sent as Base64 with null text.
        if (data.getBooleanExtra("hand_signature_image", false)) {
            Bitmap image = SdkUtils.loadBitmapFromFile(this, "signature_name");
            saveMethod(requestCode, editedMethod, SdkUtils.bitmapToBase64(image), null);
        } else if (data.getStringExtra("signature_appearance_selected_text") != null) {
            saveMethod(requestCode, editedMethod, null, data.getStringExtra("signature_appearance_selected_text"));
        }
    }

    private void saveMethod(final int requestCode, final String method, final String image, final String text) {
        // The method and its content go in one request; for a plain change of default, image and
        // text are both null.
        whenAuthorized(() -> {
            if (requestCode == REQUEST_INITIALS) {
                new UpdateInitialsAppearanceTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpdateInitialsAppearance(method, image, text));
            } else {
                new UpdateSignatureAppearanceTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpdateSignatureAppearance(method, image, text));
            }
        });
    }

    private void saveDesign(final String designName) {
        whenAuthorized(() -> new UpdateSignatureAppearanceDesignTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new UpdateSignatureAppearanceDesign(designName)));
    }


    /**
     * The response is not inspected; after the toast, the settings are fetched again so the ticks
     * and warnings are rebuilt from the server's reply.
     */
    public void onSettingsSaved(Response response) {
        showToastText(getString(R.string.SIGNATURE_APPEARANCE_UPDATED));
        loadSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_appearance);
        // The title is the label upper-cased in the device's default locale.
        setupToolbar(getString(R.string.SETTING_SIGNATURE_LABEL_SIGNATURES_APPEARANCE).toUpperCase(), true, true);
        // Until this first load returns, no list has an adapter or rows, so no tap can reach
        // openEditor.
        loadSettings();
    }
}
