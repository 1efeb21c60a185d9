/*
 * Shows a list of contacts that is fetched 20 records per request, with the next page appended
 * when the list is scrolled to its end. onCreateView sends the first request, fetchContactPage
 * sends each later page and searchContacts restarts at page 1 with a query. Each path first
 * refreshes the login when the stored expiry reports expired, and only then runs a GetContactList
 * request through a ContactListTask built around this fragment. onContactsLoaded turns each
 * response into list state: the first page builds the adapter, later pages append to the shared
 * contacts list, and the total record count decides whether currentPage advances or
 * lastPageReached is set.
 */
package com.calrenor.sdk.fragments;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.adapters.ContactListAdapter;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.GetContactList;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.ContactListTask;
import com.calrenor.sdk.dialogs.AddContactDialog;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to load the contact list
 */
public class ContactListFragment extends Fragment {
    /**
     * Created in code rather than inflated, and attached as the list footer only once paging
     * reaches the second page.
     */
    public ProgressBar loadingBar;
    /**
     * Shown for the first load and for each search, and dismissed in onContactsLoaded; scroll
     * paging does not show it again.
     */
    private ProgressDialog progressDialog;
    private AddContactDialog addContactDialog;
    private TextView emptyView;
    private ListView listView;
    /**
     * List handed to the adapter; later pages are appended here and the adapter is told to
     * refresh, so this must stay the same instance the adapter holds.
     */
    private ArrayList<ContactListResponse.Contact> contacts;
    /**
     * Null means the next successful response builds a fresh list through setContacts instead of
     * appending; searchContacts nulls it for that reason.
     */
    private ContactListAdapter adapter;

    /**
     * Kept so that scroll paging sends the same query on later pages while the activity reports it
     * is searching.
     */
    private String searchQuery;

    /**
     * Set true by the scroll listener before a page is requested and back to false after a failed
     * or non-empty response; an empty page leaves it true, which stops further paging.
     */
    public boolean isLoading = false;
    private int totalPages = 1;
    /**
     * The next 1-based page to request; it only advances in onContactsLoaded when more pages
     * remain.
     */
    private int currentPage = 1;
    private boolean lastPageReached = false;
    /**
     * Read in onCreateView, so setShowAll has to be called before the view is created; it hides
     * the add-contact button and is sent with every request.
     */
    private boolean showAll;

    public ContactListFragment() {

    }

    /**
     * Copies the first page into a new list owned by the adapter and installs the scroll listener
     * that drives paging; a later call replaces both the adapter and the listener.
     */
    private void setContacts(List<ContactListResponse
            .Contact> contacts) {
        this.contacts = new ArrayList<>();
        this.contacts.addAll(contacts);

        adapter = new ContactListAdapter(getActivity(), this.contacts);

        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // ignore
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


                // Fires when the last row is on screen, e.g. 20 rows with first visible 12 and 8
                // visible gives 12 + 8 == 20.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoading) {

                    isLoading = true;
                    // After the last page, isLoading stays true here, so later scrolls to the end
                    // do nothing.
                    if (!lastPageReached) {
                        fetchContactPage(currentPage);
                    }
                }

            }

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View selectContactView = inflater.inflate(LayoutIds.contactList, container, false);
        listView = selectContactView.findViewById(ResourceIds.contactListView);
        emptyView = selectContactView.findViewById(ResourceIds.emptyText);

        // Kept hidden until fetchContactPage shows it as the footer.
        loadingBar = new ProgressBar(getContext());
        loadingBar.setVisibility(View.GONE);

        ImageView profileImage = selectContactView.findViewById(ResourceIds.profileImage);
        SdkUtils.loadImage(profileImage, DocumentManager.getUserImage(), getContext());

        // In show-all mode the add-contact button is hidden; otherwise it opens the add-contact
        // dialog.
        if (showAll)
            selectContactView.findViewById(ResourceIds.addContactButton).setVisibility(View.GONE);
        else {
            selectContactView.findViewById(ResourceIds.addContactButton).setVisibility(View.VISIBLE);
            selectContactView.findViewById(ResourceIds.addContactButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddContactDialog(view);
                }
            });
        }
        progressDialog = ProgressDialog.show(getContext(), "", getString(StringIds.loadingMessage));
        // The expiry is read with 0 as the fallback when none is stored; when isExpired reports
        // true, the request is sent only from the refresh callback's onSuccess.
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse token) {
                    // currentPage is still 1 here, so this asks for the first 20 records.
                    GetContactList contactListTask = new GetContactList(String.valueOf(currentPage),
                            String.valueOf(20),
                            showAll);
                    new ContactListTask(ContactListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactListTask);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    // The callback can arrive after the fragment is detached, hence the null
                    // check; the cast assumes the host is an AuthenticatedActivity.
                    if (getActivity() != null)
                        ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                }
            });
        } else {
            GetContactList contactListTask = new GetContactList(String.valueOf(currentPage), String.valueOf(20),
                    showAll);

            new ContactListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactListTask);
        }
        return selectContactView;
    }

    /**
     * Uses the platform FragmentManager and removes any dialog already shown under the same tag,
     * so only one add-contact dialog is on screen; the back stack entry lets Back close it.
     */
    private void showAddContactDialog(View view) {

        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        addContactDialog = new AddContactDialog();

        android.app.Fragment oldFragment = getActivity().getFragmentManager().findFragmentByTag(addContactDialog
                .getClass().getCanonicalName());

        if (oldFragment != null) {
            // Remove old fragment if exist
            fragmentTransaction.remove(oldFragment);
        }

        fragmentTransaction
                .addToBackStack(null);

        // Show the dialog
        addContactDialog.show(fragmentTransaction, addContactDialog.getClass().getCanonicalName());

    }

    public AddContactDialog getAddContactDialog() {
        return addContactDialog;
    }

    /**
     * The parameter shadows the field and is only used for the footer check; the request itself
     * uses this.currentPage.
     */
    private void fetchContactPage(int currentPage) {

        // Page 2 is the first page fetched by scrolling, so the footer is attached then; the
        // parent check stops a second attach when a search restarts paging.
        if (currentPage == 2 && loadingBar.getParent() == null)
            listView.addFooterView(loadingBar);
        loadingBar.setVisibility(View.VISIBLE);

        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse token) {
                    GetContactList contactListTask = new GetContactList(String.valueOf(ContactListFragment
                            .this.currentPage),
                            String.valueOf(20),
                            showAll);
                    // The saved query is added only while the host is a ContactList that reports
                    // it is searching, so plain paging fetches unfiltered pages.
                    if (getActivity() instanceof ContactList && ((ContactList) getActivity())
                            .isSearching()) {
                        contactListTask.setSearchQuery(searchQuery);
                    }
                    new ContactListTask(ContactListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            contactListTask);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    if (getActivity() != null)
                        ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                }
            });
        } else {
            GetContactList contactListTask = new GetContactList(String.valueOf(this.currentPage),
                    String.valueOf(20),
                    showAll);

            if (getActivity() instanceof ContactList && ((ContactList) getActivity())
                    .isSearching()) {
                contactListTask.setSearchQuery(searchQuery);
            }
            new ContactListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactListTask);
        }


    }

    /**
     * Starts a new result set: with the adapter dropped and paging reset, the first response
     * replaces the shown list instead of appending to it.
     */
    private void searchContacts(final String searchQuery2) {
        adapter = null;
        currentPage = 1;
        lastPageReached = false;
        progressDialog = ProgressDialog.show(getContext(), "", getString(StringIds.loadingMessage));
        final GetContactList contactListTask = new GetContactList(String.valueOf(currentPage), String.valueOf
                (20), showAll);
        // The query is set before the refresh check so both branches send the same request.
        contactListTask.setSearchQuery(searchQuery2);
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse token) {
                    new ContactListTask(ContactListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            contactListTask);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    if (getActivity() != null)
                        ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                }
            });
        } else {
            new ContactListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactListTask);
        }
    }


    /**
     * Stores the query first so later scroll pages repeat it, then starts the search; it always
     * returns false.
     */
    public boolean onSearchSubmit(String query) {
        searchQuery = query;
        searchContacts(query);

        return false;
    }

    public void clearSelection() {
        // Passes -1 as the selected position; before the first page has built the adapter this
        // does nothing.
        if (adapter != null)
            adapter.setSelectedPosition(-1);
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void onContactsLoaded(ContactListResponse response) {


        // Paging responses arrive after the dialog was already dismissed, so it is dismissed only
        // while still showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // On failure the footer is hidden and paging is unlocked, so the next scroll to the end
        // retries the same page.
        if (!SdkUtils.isSuccessResponse(response, getActivity())) {
            loadingBar.setVisibility(View.GONE);
            isLoading = false;
            return;
        }


        if (response.getStatusCode() == 200) {
            // An empty page leaves isLoading true, which stops further scroll requests.
            if (response.getContactList().isEmpty()) {
                isLoading = true;
                loadingBar.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);

                // The first page of a load or search builds the adapter; later pages append to the
                // shared list.
                if (adapter == null) {
                    setContacts(response.getContactList());
                    listView.setVisibility(View.VISIBLE);
                } else {
                    contacts.addAll(response.getContactList());
                    adapter.notifyDataSetChanged();
                }
                loadingBar.setVisibility(View.GONE);
                isLoading = false;
            }
            // Rounds up to whole pages of 20, e.g. 45 records gives (45 + 19) / 20 = 3 pages.
            if (response.getTotalRecords() != null)
                totalPages = (Integer.parseInt(response.getTotalRecords()) + 20 - 1) /
                        20;
            // With currentPage 3 of 3 paging stops; with 2 of 3 the next request asks for page 3.
            if (totalPages <= currentPage) {
                lastPageReached = true;
            } else {
                currentPage = currentPage + 1;
            }

            // The adapter is still null only when the first page came back empty, so the empty
            // text replaces the list.
            if (adapter == null) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }


    }

}
