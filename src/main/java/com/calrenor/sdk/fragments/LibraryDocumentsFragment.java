/*
 * Lists library documents 20 at a time, with an optional search query and an archived flag, and
 * loads further pages as the user scrolls. onCreateView requests currentPage behind a progress
 * dialog. searchDocuments and clearSearch reset the paging state through reload and request page 1
 * again. onDocumentsLoaded appends results, works out totalPages from the reported record count,
 * then either advances currentPage or sets lastPageReached. The scroll listener and
 * onDocumentsLoaded share loadingMore and lastPageReached as guards. Every request path first
 * refreshes the token when the stored expiry has passed.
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
import com.calrenor.sdk.activities.Library;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.adapters.LibraryDocumentAdapter;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.DocumentsFromLibrary;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;
import com.calrenor.sdk.asynctasks.v3.documents.DocumentsFromLibraryTask;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

public class LibraryDocumentsFragment extends Fragment {
    /**
     * Page size sent with every request and used to turn totalRecords into a page count.
     */
    private final int pageSize;

    private ListView listView;
    private TextView emptyView;

    private boolean includeArchived;
    public boolean loadingMore = false;
    public ProgressBar footerProgress;

    private String searchQuery;
    private ProgressDialog progressDialog;

    /**
     * Stays 1 until a response reports totalRecords; reload does not reset it.
     */
    private int totalPages = 1;
    /**
     * Page the next request asks for; it advances only after a 200 response when more pages
     * remain.
     */
    private int currentPage = 1;
    /**
     * Once set, the scroll listener stops requesting until reload clears it.
     */
    private boolean lastPageReached = false;

    private LibraryDocumentAdapter adapter;
    private ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> documents;

    public LibraryDocumentsFragment(){
        pageSize = 20;
    }

    private void showDocuments(List<DocumentsFromLibraryResponse.LibraryDocuments> documents){
        // The fragment owns this copy, and later pages are appended to it for the adapter to show.
        this.documents = new ArrayList<>();
        this.documents.addAll(documents);
        adapter = new LibraryDocumentAdapter(getContext(), this.documents);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // loadingMore is set even when the last page was reached. Once set, it is cleared
                // by a non-empty or a failed response, so an empty page stops the requests.
                if(firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore){
                    loadingMore = true;
                    // With lastPageReached set, loadingMore stays true and no request goes out, so
                    // later scrolls do nothing.
                    if(!lastPageReached){
                        loadPage(currentPage);
                    }
                }
            }
        });
    }

    private void loadPage(int page){
        // The first scroll-driven load is page 2, because page 1 came from onCreateView or reload,
        // so the footer is attached then; the parent check keeps a reload from adding it again.
        if(page == 2){
            if(footerProgress.getParent() == null){
                listView.addFooterView(footerProgress);
            }
        }
        footerProgress.setVisibility(View.VISIBLE);

        if(SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))){
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // page is the captured parameter, so the request keeps the page asked for even
                    // if currentPage changes before the refresh finishes.
                    DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(page), String.valueOf(pageSize), String.valueOf(getIncludeArchived()));
                    // On scroll loads the query is sent only while the hosting Library activity
                    // reports it is searching.
                    if((getActivity() instanceof Library) && ((Library)getActivity()).isSearching()){
                        request.setSearchQuery(searchQuery);
                    }
                    new DocumentsFromLibraryTask(LibraryDocumentsFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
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
            DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(page), String.valueOf(pageSize), String.valueOf(getIncludeArchived()));

            if((getActivity() instanceof Library) && ((Library)getActivity()).isSearching()){
                request.setSearchQuery(searchQuery);
            }

            new DocumentsFromLibraryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    private void reload(){
        // A null adapter makes the next non-empty response call showDocuments, which replaces the
        // list instead of appending to it.
        adapter = null;
        currentPage = 1;
        lastPageReached = false;
        progressDialog = ProgressDialog.show(getContext(), "", getString(StringIds.loadingMessage));
        DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(currentPage), String.valueOf(pageSize), String.valueOf(getIncludeArchived()));
        // reload always sends the query; clearSearch sends an empty string here.
        request.setSearchQuery(searchQuery);
        if(SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))){
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    new DocumentsFromLibraryTask(LibraryDocumentsFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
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
            new DocumentsFromLibraryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    public boolean getIncludeArchived(){
        return this.includeArchived;
    }

    public void searchDocuments(String query){
        // The stored query is also sent with later scroll pages while the activity is searching.
        searchQuery = query;
        reload();
    }

    public void clearSelection(){
        if(adapter != null){
            adapter.setSelectedPosition(-1);
        }
    }

    public void clearSearch(){
        searchQuery = "";
        reload();
    }

    public void setIncludeArchived(boolean includeArchived){
        this.includeArchived = includeArchived;
    }

    public void onDocumentsLoaded(DocumentsFromLibraryResponse response){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // A failed response clears loadingMore, so the next scroll to the bottom retries the same
        // currentPage.
        if(!SdkUtils.isSuccessResponse(response, getActivity())){
            footerProgress.setVisibility(View.GONE);
            loadingMore = false;
            return;
        }

        if(response.getStatusCode() == 200){
            if(response.getDocumentsList().isEmpty()){
                // An empty page keeps loadingMore set, so scrolling stops sending requests.
                loadingMore = true;
                footerProgress.setVisibility(View.GONE);
            }
            else {
                // A null adapter means this is the first non-empty page since onCreateView or
                // reload.
                if (adapter == null) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    showDocuments(response.getDocumentsList());
                }
                else {
                    documents.addAll(response.getDocumentsList());
                    adapter.notifyDataSetChanged();
                }
                footerProgress.setVisibility(View.GONE);
                loadingMore = false;
            }

            // Number of pages, rounded up
            if(response.getTotalRecords() != null){
                // totalRecords must be a decimal integer string, because parseInt throws on
                // anything else.
                int totalRecords = Integer.parseInt(response.getTotalRecords());
                // For example, 45 records give (45 + 19) / 20 = 3 pages, and 0 records give 19 /
                // 20 = 0 pages.
                totalPages = (totalRecords + pageSize - 1) / pageSize;
            }

            // With 3 pages, currentPage 3 sets lastPageReached, while currentPage 2 moves on to 3.
            if(totalPages <= currentPage){
                lastPageReached = true;
            }
            else{
                currentPage++;
            }

            // No documents have arrived since the last create or reload, so the empty message
            // replaces the list.
            if(adapter == null){
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(StringIds.emptyLibraryMessage);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentLibraryDocuments, container, false);
        listView = view.findViewById(ResourceIds.libraryListView);
        emptyView = view.findViewById(ResourceIds.emptyLibraryText);

        footerProgress = new ProgressBar(getContext());
        footerProgress.setVisibility(View.GONE);

        // Stays up until onDocumentsLoaded dismisses it, and the first request sends no search
        // query.
        progressDialog = ProgressDialog.show(getContext(), "", getString(StringIds.loadingMessage));

        if(SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))){
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // currentPage is read when the refresh succeeds.
                    DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(currentPage), String.valueOf(pageSize), String.valueOf(getIncludeArchived()));
                    new DocumentsFromLibraryTask(LibraryDocumentsFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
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
            DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(currentPage), String.valueOf(pageSize), String.valueOf(getIncludeArchived()));
            new DocumentsFromLibraryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }

        return view;
    }
}
