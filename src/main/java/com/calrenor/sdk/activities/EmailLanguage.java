package com.calrenor.sdk.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.adapters.SpinnerTextAdapter;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v4.request.GetEmailLanguages;
import com.calrenor.sdk.apis.v4.responses.GetEmailLanguagesResponse;
import com.calrenor.sdk.asynctasks.v4.GetEmailLanguagesTask;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.models.Recipient;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick the email language of a workflow recipient.
 *
 * <p>Fetches the supported email languages (via
 * {@link GetEmailLanguagesTask}) and shows them in a spinner. The current
 * language is pre-selected by mapping the recipient's
 * {@code emailLanguageCode} back to the spinner index; on save the chosen
 * language's code replaces the one on the local {@link GetWorkflowDetailsResponse.Users}
 * model and an updated {@link Recipient} is stashed under
 * {@code "key_guest_user_updated_lang"}.
 */
public class EmailLanguage extends AuthenticatedActivity {

    /**
     * Read from the "user" extra in onCreate and must be present, since its name is shown right
     * away. Its language code is overwritten on save.
     */
    private GetWorkflowDetailsResponse.Users user;           // recipient whose language is being edited

    /**
     * Null until onEmailLanguagesLoaded runs. getSelectedLanguageCode reads it, so Done only works
     * after the languages have arrived.
     */
    GetEmailLanguagesResponse languagesResponse;             // language map {code -> name} from the server
    private Spinner languageSpinner;                         // dropdown of available languages
    /**
     * Built from the map's values in the map's own iteration order. Spinner positions index this
     * list, not any fixed order of language codes.
     */
    private List<String> languageNames;                      // names shown in the spinner

    /** Starts the background fetch of the supported email languages. */
    private void fetchLanguages() {
        GetEmailLanguages params = new GetEmailLanguages();
        GetEmailLanguagesTask task = new GetEmailLanguagesTask(this);
        task.execute(params);
    }

    /**
     * Resolves the language code chosen in the spinner.
     *
     * @param selectedIndex position of the chosen language in the spinner
     * @return the matching key from the language map, or {@code ""} if none
     *         matches
     */
    private String getSelectedLanguageCode(int selectedIndex) {
        // Reverse lookup by display name. The first entry whose name equals the chosen name wins,
        // so two codes sharing one name resolve to whichever the map iterates first.
        for (Map.Entry<String, String> next : languagesResponse.getSupportedLanguages().entrySet()) {
            if (next.getValue().equals(languageNames.get(selectedIndex)))
                return next.getKey();
        }
        // When no name matches, the empty string goes straight into the recipient's language code.
        return "";
    }

    /**
     * Finds where the recipient's current language sits in the spinner list so
     * it can be pre-selected. Falls back to index 0 if not found, which keeps
     * the spinner on a valid selection.
     */
    private int indexOfLanguage(List<String> languages, String language) {
        // The default of 0 also covers a null language, since equals(null) is false for every
        // entry. With duplicate names, the first match wins.
        int index = 0;
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).equals(language)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.emailLanguage);

        setupToolbar(getString(StringIds.emailLanguageTitle), true);

        TextView userName = findViewById(ResourceIds.userNameText);
        languageSpinner = findViewById(ResourceIds.languageSpinner);

        this.user = (GetWorkflowDetailsResponse.Users) getIntent().getSerializableExtra("user");

        // If the access token has expired, refresh it first; the language
        // fetch must run with a valid token.
        long expires = AppSettings2.getLong("expires_in", 0L);
        // Both paths end in fetchLanguages. If the refresh fails, handleUnauthorized runs instead
        // and the spinner is never populated.
        if (SdkUtils.isExpired(expires)) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    fetchLanguages();
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            fetchLanguages();
        }

        // This is set without waiting for the language fetch, because it needs only the recipient.
        userName.setText(user.getUserName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.emailLanguage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == ResourceIds.actionDone && languagesResponse != null) {
            // Save: write the selected code back to the model, signal callers
            // via RESULT_OK, and stash the updated recipient.
            user.setEmailLanguageCode(getSelectedLanguageCode(languageSpinner.getSelectedItemPosition()));
            setResult(RESULT_OK);
            // Only these fields are copied. Any other field stays as a fresh Recipient has it.
            Recipient recipient = new Recipient();
            recipient.setUserType(user.getUserType());
            recipient.setUserName(user.getUserName());
            recipient.setUserEmail(user.getUserEmail());
            recipient.setOrder(user.getOrder());
            recipient.setSigningOrder(user.getSigningOrder());
            recipient.setRole(user.getRole());
            recipient.setEmailLanguageCode(user.getEmailLanguageCode());
            // Whoever reads the updated recipient must use this exact key.
            ObjectStash.getInstance().put("key_guest_user_updated_lang", recipient);
            finish();
        }

        // After Done, the call still falls through to super even though finish() has already been
        // requested.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem doneItem = menu.findItem(ResourceIds.actionDone);
        tintMenuItemTitle(doneItem);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Callback (from {@link GetEmailLanguagesTask}) once languages load:
     * populates the spinner and pre-selects the recipient's current language.
     */
    public void onEmailLanguagesLoaded(GetEmailLanguagesResponse languagesResponse) {
        this.languagesResponse = languagesResponse;

        // Copying the values fixes one order, which both the adapter and indexOfLanguage rely on.
        languageNames = new ArrayList<>(languagesResponse.getSupportedLanguages().values());

        SpinnerTextAdapter adapter = new SpinnerTextAdapter(this, LayoutIds.spinnerItem, languageNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);

        // Tag the spinner with an initial position of 0.
        languageSpinner.setTag(0);

        // Resolve the recipient's current language code to an index using the
        // fetched map, then select it so the spinner opens on the right value.
        String codeName = languagesResponse.getSupportedLanguages().get(user.getEmailLanguageCode());
        // If the recipient's code is not in the map, codeName is null and index 0 is chosen. The
        // first language is then saved unless the user changes it.
        int userLangIndex = indexOfLanguage(languageNames, codeName);
        languageSpinner.setSelection(userLangIndex);
    }
}
