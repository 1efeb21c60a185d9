/*
 * Fetches workflow templates in the background and passes the result, unchecked and possibly null,
 * to TemplatesFragment.onTemplatesLoaded. The field named activity holds the fragment, and only
 * the base task receives the fragment's host activity. No progress dialog is shown.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import androidx.fragment.app.Fragment;

import com.calrenor.sdk.apis.v3.recipients.GetTemplates;
import com.calrenor.sdk.apis.v3.recipients.responses.GetTemplateResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.fragments.TemplatesFragment;
import com.calrenor.sdk.util.SdkUtils;

public class GetTemplatesTask extends CommonAsyncTask<GetTemplates, Void, GetTemplateResponse> {
    private final Fragment activity;

    public GetTemplatesTask(Fragment activity) {
        super(activity.getActivity());
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected GetTemplateResponse doInBackground(GetTemplates... requests) {
        // The cast gives the result the type the fragment callback takes.
        return (GetTemplateResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(GetTemplateResponse response) {
        super.onPostExecute(response);
        ((TemplatesFragment) activity).onTemplatesLoaded(response);
    }
}
