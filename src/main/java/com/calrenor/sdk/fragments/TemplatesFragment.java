/*
 * Lists templates in pages of 20 and loads the next page when the list is scrolled to its end.
 * onCreateView shows a progress dialog and requests page 1. onTemplatesLoaded either builds the
 * adapter through showTemplates or appends to the existing list, then recomputes the page count
 * and advances currentPage. The scroll listener calls loadPage, and refreshTemplates restarts at
 * page 1 with the current search query. Every request refreshes an expired token first and routes
 * a failed refresh to the activity's handleUnauthorized.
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
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.adapters.TemplateAdapter;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.GetTemplates;
import com.calrenor.sdk.apis.v3.recipients.responses.GetTemplateResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.GetTemplatesTask;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplatesFragment extends Fragment {
    private ListView listView;
    private TextView emptyView;
    public ProgressBar progressBar;
    /**
     * Keeps the scroll listener from sending overlapping requests. An empty page leaves it true,
     * and from then on scrolling sends no further requests.
     */
    public boolean loading = false;
    private ProgressDialog progressDialog;
    private TemplateAdapter adapter;
    /**
     * Backs the adapter and stays null until the first non-empty response arrives.
     */
    private ArrayList<GetWorkflowDetailsResponse.Documents.Template> templates;
    /**
     * After each page arrives, currentPage holds the next page to request unless all pages are
     * loaded.
     */
    private int totalPages = 1;
    private int currentPage = 1;
    private boolean allPagesLoaded = false;
    private boolean includeHidden;
    /**
     * Always sent by refreshTemplates, but loadPage sends it only while the Templates activity
     * reports an active search.
     */
    private String searchQuery;

    public boolean getIncludeHidden() {
        return includeHidden;
    }

    public void searchTemplates(String s) {
        searchQuery = s;
        refreshTemplates();
    }

    public void clearSelection() {
        if (adapter != null)
            adapter.setSelectedPosition(-1);
    }

    public void clearSearch() {
        // Clears to an empty string rather than null, then reloads from page 1.
        searchQuery = "";
        refreshTemplates();
    }

    public void setIncludeHidden(boolean includeHidden) {
        // Only stored here; it takes effect on the next request, not on the list already shown.
        this.includeHidden = includeHidden;
    }

    public void onTemplatesLoaded(GetTemplateResponse response) {
        // onCreateView and refreshTemplates open the progress dialog, so it exists by the time a
        // response arrives.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A failed response hides the spinner and clears loading, so the next scroll to the end
        // retries the same page.
        if (!SdkUtils.isSuccessResponse(response, getActivity())) {
            progressBar.setVisibility(View.GONE);
            loading = false;
            return;
        }

        if (response.getStatusCode() == 200) {
            if (response.getTemplatesList().isEmpty()) {
                loading = true;
                progressBar.setVisibility(View.GONE);
            } else {
                // A null adapter means this is the first page after creation or a refresh, so the
                // list is rebuilt instead of appended to.
                if (adapter == null) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    showTemplates(response.getTemplatesList());
                } else {
                    templates.addAll(response.getTemplatesList());
                    adapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
                loading = false;
            }

            // Number of pages of 20 records, rounded up
            if (response.getTotalRecords() != null) {
                // Ceiling division: 41 records gives (41 + 19) / 20 = 3 pages, 40 gives 2, and 0
                // gives 0, which counts as all loaded. A non-numeric count makes parseInt throw
                // NumberFormatException.
                totalPages = (int) (((Integer.parseInt(response.getTotalRecords()) + 20) - 1) / 20);
            }
            // With 3 pages, page 1 moves currentPage to 2 and page 2 moves it to 3; page 3 then
            // sets allPagesLoaded, and currentPage stays 3.
            if (totalPages <= currentPage) {
                allPagesLoaded = true;
            } else {
                currentPage++;
            }

            // The adapter is still null only when no non-empty page has arrived, so the empty text
            // is shown instead of the list.
            if (adapter == null) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentTemplates, container, false);
        listView = rootView.findViewById(ResourceIds.templatesList);
        emptyView = rootView.findViewById(ResourceIds.emptyTemplatesText);
        // Created in code and added as a list footer only once page 2 is requested.
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        // Dismissed in onTemplatesLoaded when the first response arrives.
        progressDialog = ProgressDialog.show(getContext(), "", getString(StringIds.loadingMessage));

        // Refresh the access token first when it has expired
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // The first load sends no search query, whatever searchQuery holds.
                    GetTemplates templates = new GetTemplates(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeHidden()));
                    new GetTemplatesTask(TemplatesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, templates);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    if (getActivity() != null) {
                        ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                    }
                }
            });

        } else {
            GetTemplates templates = new GetTemplates(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeHidden()));
            new GetTemplatesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, templates);
        }
        return rootView;
    }

    private void showTemplates(List<GetWorkflowDetailsResponse.Documents.Template> templates) {
        // Copies the templates into a list that this fragment and the adapter share, so later
        // pages can be appended and announced with notifyDataSetChanged.
        this.templates = new ArrayList<>();
        this.templates.addAll(templates);
        adapter = new TemplateAdapter(getContext(), this.templates);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // The end test passes whenever the last row is visible, including on lists
                    // shorter than the screen, so loading alone stops repeat requests.
                    if (!loading) {
                        // Set before the request so repeated scroll callbacks send no duplicate
                        // request. A non-empty or a failed response clears it.
                        loading = true;
                        // Once every page is loaded, loading stays true and no more requests are
                        // made.
                        if (!allPagesLoaded) {
                            loadPage(currentPage);
                        }
                    }
                }
            }
        });
    }

    private void loadPage(int page) {
        // The footer is added on the first extra page only; the getParent check stops a second
        // add.
        if (page == 2) {
            if (progressBar.getParent() == null) {
                listView.addFooterView(progressBar);
            }
        }
        progressBar.setVisibility(View.VISIBLE);

        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // page is the value passed to loadPage, so a refresh that finishes later still
                    // requests that same page.
                    GetTemplates templates = new GetTemplates(String.valueOf(page), String.valueOf(20), String.valueOf(getIncludeHidden()));
                    if (getActivity() instanceof Templates) {
                        if (((Templates) getActivity()).isSearchActive()) {
                            templates.setSearchQuery(searchQuery);
                        }
                    }
                    new GetTemplatesTask(TemplatesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, templates);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    if (getActivity() != null) {
                        ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                    }
                }
            });
        } else {
            GetTemplates templates = new GetTemplates(String.valueOf(page), String.valueOf(20), String.valueOf(getIncludeHidden()));
            if (getActivity() instanceof Templates) {
                if (((Templates) getActivity()).isSearchActive()) {
                    templates.setSearchQuery(searchQuery);
                }
            }
            new GetTemplatesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, templates);
        }
    }

    private void refreshTemplates() {
        // Resetting adapter, page and completion makes onTemplatesLoaded treat the next response
        // as a fresh first page.
        adapter = null;
        currentPage = 1;
        allPagesLoaded = false;
        // Opens a new progress dialog, which the next response dismisses.
        progressDialog = ProgressDialog.show(getContext(), "", getString(StringIds.loadingMessage));

        final GetTemplates templates = new GetTemplates(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeHidden()));
        // The query is always sent here, so the value left by searchTemplates or clearSearch goes
        // out with page 1.
        templates.setSearchQuery(searchQuery);

        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    new GetTemplatesTask(TemplatesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, templates);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    if (getActivity() != null) {
                        ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                    }
                }
            });
        } else {
            new GetTemplatesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, templates);
        }

    }
}
