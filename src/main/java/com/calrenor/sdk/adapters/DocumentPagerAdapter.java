/*
 * Flattens several documents into one run of pages for a view pager. The constructor maps each
 * zero-based pager position to a one-based page number and its document id, and sums the page
 * counts. getItem builds an editable field page when the activity is a DraftViewer and a read-only
 * page when it is a PendingViewer. It also records each fragment weakly, so that getFragment can
 * find a live page by position.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse.Documents;
import com.calrenor.sdk.fragments.DocumentFieldFragment;
import com.calrenor.sdk.fragments.ReadOnlyDocumentPageFragment;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

public class DocumentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The references are weak, so a page the pager has dropped can be garbage-collected, and
     * getFragment then returns null for it.
     */
    protected Hashtable<Integer, WeakReference<Fragment>> fragmentCache;
    private final Activity activity;
    private final List<Documents> documents;
    private final String workflowId;
    private final LinkedHashMap<Integer, PageInfo> pageMap;
    private int totalPages;

    public DocumentPagerAdapter(FragmentManager frag, Activity activity, List<Documents> documents, String workflowId) {
        super(frag);
        totalPages = 0;
        fragmentCache = new Hashtable<Integer, WeakReference<Fragment>>();
        this.activity = activity;
        this.documents = documents;
        this.workflowId = workflowId;
        pageMap = new LinkedHashMap<>();
        for (Documents d : documents) {
            for (int pg = 0; pg < d.getDocumentPages(); ) {
                // The key uses pg before the increment and PageInfo gets it after, which makes
                // page numbers one-based. For example, documents A with 2 pages and B with 3 give
                // positions 0 and 1 as A pages 1 and 2, positions 2 to 4 as B pages 1 to 3, and a
                // total of 5.
                pageMap.put((totalPages + (pg++)), new PageInfo(pg, d.getDocumentId()));
            }
            // The offset for the next document grows only after all of this document's pages are
            // mapped.
            totalPages += d.getDocumentPages();
        }
    }

    @Override
    public int getCount() {
        return totalPages;
    }

    @Override
    public Fragment getItem(int position) {
        // For any activity other than DraftViewer or PendingViewer, no fragment is built and null
        // is returned.
        Fragment frag = null;
        if (activity instanceof DraftViewer) {
            frag = DocumentFieldFragment.newInstance(position, workflowId, pageMap.get(position).getDocumentId(), pageMap.get(position).getPageNumber());
            fragmentCache.put(position, new WeakReference<>(frag));
        } else if (activity instanceof PendingViewer) {
            frag = ReadOnlyDocumentPageFragment.newInstance(position, workflowId, pageMap.get(position).getDocumentId(), pageMap.get(position).getPageNumber());
            fragmentCache.put(position, new WeakReference<>(frag));
        }
        return frag;
    }

    /**
     * Returns null both for a position never built and for one whose fragment was collected.
     */
    public Fragment getFragment(int index) {
        WeakReference<Fragment> wrf = fragmentCache.get(index);
        if(wrf == null) return null;
        else
        {
            return wrf.get();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // position none: pages are always recreated
        return -2;
    }

    /**
     * Immutable pair of a one-based page number within a document and that document's id.
     */
    public static class PageInfo {
        private final int pageNumber;
        private final String documentId;

        public PageInfo(int page, String doc) {
            pageNumber = page;
            documentId = doc;
        }

        public String getDocumentId() {
            return documentId;
        }

        public int getPageNumber() {
            return pageNumber;
        }
    }
}
