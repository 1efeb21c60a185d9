/*
 * Shows recipient groups as a list that loads more pages as the user scrolls, 20 groups per
 * request. onCreateView shows a blocking progress dialog and requests page 1, refreshing the token
 * first when the stored expiry has passed. onGroupsLoaded takes each response, dismisses the
 * dialog, appends the groups and advances page. The scroll listener and onGroupsLoaded share the
 * loadingMore flag, so only one page request is in flight at a time. An empty page leaves the flag
 * set, which ends paging.
 */
package com.calrenor.sdk.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.adapters.GroupListAdapter;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.GetGroupList;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.GroupListTask;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends Fragment {
    /**
     * Sent with every page request; set it before onCreateView runs for it to affect the first
     * page.
     */
    private boolean includeArchived;
    private ListView listView;
    private TextView emptyView;
    private GroupListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Backing list shared with the adapter; later pages are appended here and then shown through
     * notifyDataSetChanged.
     */
    private ArrayList<GroupListResponse.Group> groups;
    public boolean loadingMore = false;
    /**
     * Next page to request, starting at 1; it goes up by one on every 200 response, even an empty
     * one.
     */
    private int page = 1;
    public ProgressBar footerProgress;

    private void showGroups(List<GroupListResponse.Group> groups){
        // The fragment owns this copy, so appending to it later does not touch the list the
        // response returned.
        this.groups = new ArrayList<>();
        this.groups.addAll(groups);
        adapter = new GroupListAdapter(getActivity(), this.groups);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        if(this.groups.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, e.g. first 15, visible 5, total 20; once
                // the footer is attached it counts in totalItemCount.
                if(firstVisibleItem+visibleItemCount == totalItemCount && !loadingMore){
                    loadingMore = true;
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage(){
        // page reaches 2 only after the first 200 response, so this blocks scroll-driven loads
        // before the initial page has arrived.
        if(page > 1){
            // A null parent means the footer is not yet attached, which keeps it from being added
            // twice.
            if(footerProgress.getParent() == null){
                listView.addFooterView(footerProgress);
            }
            footerProgress.setVisibility(View.VISIBLE);

            // A stored expiry of 0 (the default) is passed to isExpired; on expiry the token is
            // refreshed and the request is sent from the success callback.
            if(SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))){
                AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
                AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                    @Override
                    public void onSuccess(AuthenticationResponse response) {
                        // page is read when the callback runs, not when the refresh starts.
                        GetGroupList request = new GetGroupList(String.valueOf(page), String.valueOf(20), includeArchived);
                        new GroupListTask(GroupListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                    }

                    @Override
                    public void onFailure(AuthenticationResponse response) {
                        if(getActivity() != null){
                            ((AuthenticatedActivity)getActivity()).handleUnauthorized(response);
                        }
                    }
                });
            }
            else{
                GetGroupList request = new GetGroupList(String.valueOf(page), String.valueOf(20), includeArchived);
                new GroupListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        }
    }

    public void setEmptyVisible(boolean visible){
        if(visible){
            emptyView.setVisibility(View.GONE);
        }
        else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filtering goes through the adapter's Filter, does nothing before the first page arrives, and
     * the method always returns false.
     */
    public boolean filterGroups(String query){
        if(adapter != null){
            adapter.getFilter().filter(query);
        }
        return false;
    }

    public void clearSelection(){
        if(adapter != null){
            // Passes -1 as the selected position; this does nothing before an adapter exists.
            adapter.setSelectedPosition(-1);
        }
    }

    public void setIncludeArchived(boolean includeArchived){
        this.includeArchived = includeArchived;
    }

    public void onGroupsLoaded(GroupListResponse response){
        // Runs for every response, so later pages reach here with the dialog already hidden.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // On a null response the footer is hidden and loadingMore reset, so scrolling asks again.
        if(response == null){
            footerProgress.setVisibility(View.GONE);
            loadingMore = false;
            return;
        }

        if(response.getStatusCode() == 200){
            // Advanced before the empty check, so an empty page also moves the counter.
            page++;

            if(response.getGroupList().isEmpty()){
                // Leaving loadingMore true means the scroll listener never asks again, which is
                // how paging ends.
                loadingMore = true;
                footerProgress.setVisibility(View.GONE);
                // A null adapter means no group has ever arrived, so the empty text is shown.
                if(adapter == null) emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                // The first non-empty page creates the adapter and scroll listener; later pages
                // append to the shared list.
                if (adapter == null) {
                    showGroups(response.getGroupList());
                }
                else {
                    groups.addAll(response.getGroupList());
                    adapter.notifyDataSetChanged();
                }
                footerProgress.setVisibility(View.GONE);
                loadingMore = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentGroupList, container, false);
        listView = view.findViewById(ResourceIds.groupListView);
        emptyView = view.findViewById(ResourceIds.emptyGroupsText);

        // Built in code and kept hidden until loadNextPage attaches it as the list footer.
        footerProgress = new ProgressBar(getContext());
        footerProgress.setVisibility(View.GONE);

        // Stays up until the first onGroupsLoaded call dismisses it.
        progressDialog = ProgressDialog.show(getContext(), "", getString(StringIds.loadingMessage));
        if(SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))){
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    GetGroupList request = new GetGroupList(String.valueOf(page), String.valueOf(20), includeArchived);
                    new GroupListTask(GroupListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    if(getActivity() != null){
                        ((AuthenticatedActivity)getActivity()).handleUnauthorized(response);
                    }
                }
            });
        }
        else{
            // Requests page 1, since page still holds its initial value here.
            GetGroupList request = new GetGroupList(String.valueOf(page), String.valueOf(20), includeArchived);
            new GroupListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }

        return view;
    }
}
