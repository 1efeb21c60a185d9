/*
 * Loads the contact list in the background for a fragment and hands the result to
 * ContactListFragment.onContactsLoaded. No progress dialog is shown. The response goes through
 * without a null or status check, so the fragment decides how to treat failures.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import androidx.fragment.app.Fragment;

import com.calrenor.sdk.apis.v3.recipients.GetContactList;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.fragments.ContactListFragment;
import com.calrenor.sdk.util.SdkUtils;

public class ContactListTask extends CommonAsyncTask<GetContactList, Void, ContactListResponse> {
    private final Fragment fragment;

    public ContactListTask(Fragment fragment) {
        // The base task receives the fragment's host activity, and the fragment itself is kept for
        // the callback.
        super(fragment.getActivity());
        this.fragment = fragment;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected ContactListResponse doInBackground(GetContactList... requests) {
        return (ContactListResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(ContactListResponse contactListResponse) {
        super.onPostExecute(contactListResponse);
        ((ContactListFragment) fragment).onContactsLoaded(contactListResponse);
    }
}
