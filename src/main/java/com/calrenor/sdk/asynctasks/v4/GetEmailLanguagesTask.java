/*
 * Loads the list of email languages in the background and returns it to the EmailLanguage
 * activity, which serves as both the task's context and its listener.
 */
package com.calrenor.sdk.asynctasks.v4;

import com.calrenor.sdk.activities.EmailLanguage;
import com.calrenor.sdk.apis.v4.request.GetEmailLanguages;
import com.calrenor.sdk.apis.v4.responses.GetEmailLanguagesResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class GetEmailLanguagesTask extends CommonAsyncTask<GetEmailLanguages, Void, GetEmailLanguagesResponse> {
    private final EmailLanguage emailLanguage;

    public GetEmailLanguagesTask(EmailLanguage emailLanguage) {
        super(emailLanguage);
        this.emailLanguage = emailLanguage;
        setLogMsg("Get Email languages Task");
    }

    @Override
    protected GetEmailLanguagesResponse doInBackground(GetEmailLanguages... getEmailLanguages) {
        GetEmailLanguages request = getEmailLanguages[0];
        return (GetEmailLanguagesResponse) request.send();
    }

    @Override
    protected void onPostExecute(GetEmailLanguagesResponse getEmailLanguagesResponse) {
        super.onPostExecute(getEmailLanguagesResponse);
        // The activity gets the result only when the base class lets processing continue;
        // otherwise it receives nothing.
        if (isProcessWillContinue)
            emailLanguage.onEmailLanguagesLoaded(getEmailLanguagesResponse);
    }
}
