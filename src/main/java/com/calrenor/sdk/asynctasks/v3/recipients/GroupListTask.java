/*
 * Loads the group list in the background for a fragment and passes the result, with no null or
 * status check, to GroupListFragment.onGroupsLoaded. No progress dialog is shown.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import androidx.fragment.app.Fragment;

import com.calrenor.sdk.apis.v3.recipients.GetGroupList;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.fragments.GroupListFragment;
import com.calrenor.sdk.util.SdkUtils;

public class GroupListTask extends CommonAsyncTask<GetGroupList, Void, GroupListResponse> {
    private final Fragment fragment;

    public GroupListTask(Fragment fragment) {
        // The base task receives the fragment's host activity. The fragment is kept for the
        // callback, whose cast requires it to be a GroupListFragment.
        super(fragment.getActivity());
        this.fragment = fragment;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected GroupListResponse doInBackground(GetGroupList... requests) {
        return (GroupListResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(GroupListResponse groupListResponse) {
        super.onPostExecute(groupListResponse);
        ((GroupListFragment) fragment).onGroupsLoaded(groupListResponse);
    }
}
