/*
 * Lists library documents with name filtering and a single highlighted selection. allDocuments
 * always keeps the full list, while filteredDocuments is the list that count, item lookup and rows
 * read. DocumentFilter rebuilds the filtered list from the full one by a case-insensitive match on
 * the name and swaps it in. Clicking a row reports the document to the Library activity, then
 * stores its index and redraws so that row is highlighted.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calrenor.sdk.R;
import com.calrenor.sdk.activities.Library;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse.LibraryDocuments;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class LibraryDocumentAdapter extends ArrayAdapter<LibraryDocuments> implements Filterable {

    private final ArrayList<LibraryDocuments> allDocuments;
    private ArrayList<LibraryDocuments> filteredDocuments;
    private DocumentFilter filter;
    private final Activity activity;
    /**
     * -1 means nothing is selected. The value is an index into the current filtered list, not tied
     * to a particular document.
     */
    private int selectedPosition = -1;

    public LibraryDocumentAdapter(Context cntx, ArrayList<LibraryDocuments> objects) {
        // The superclass gets no objects, so getItem, getCount and getView are all overridden to
        // read filteredDocuments.
        super(cntx, R.layout.document_library_raw_item);
        this.allDocuments = objects;
        // Until the first filter is published, both fields refer to the same list instance.
        this.filteredDocuments = objects;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) cntx;
    }

    @Override
    public LibraryDocuments getItem(int position) {
        return filteredDocuments.get(position);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredDocuments.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and reused afterwards.
        if (filter == null) {
            filter = new DocumentFilter();
        }
        return filter;
    }

    @Override
    @NonNull
    public View getView(final int documentIndex, View convertView, @NonNull ViewGroup parent) {
        View documentLayout = null;
        final LibraryDocuments document = filteredDocuments.get(documentIndex);
        DocumentViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DocumentViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            documentLayout = inflater.inflate(R.layout.document_library_raw_item, parent, false);
            viewHolder.nameView = documentLayout.findViewById(R.id.library_raw_item_name);
            viewHolder.templateView = documentLayout.findViewById(R.id.library_raw_item_template);
            viewHolder.selectedIcon = documentLayout.findViewById(R.id.library_item_selected_icon);
            viewHolder.background = documentLayout.findViewById(R.id.library_item_layout);
            documentLayout.setTag(viewHolder);
        } else {
            viewHolder = (DocumentViewHolder) convertView.getTag();
            documentLayout = convertView;
        }
        viewHolder.nameView.setText(document.getDocumentName());
        // The template line is shown only for a non-null, non-empty template name; otherwise it is
        // removed from the layout.
        if (document.getTemplateName() != null && !document.getTemplateName().isEmpty()) {
            viewHolder.templateView.setText(document.getTemplateName());
            viewHolder.templateView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.templateView.setVisibility(View.GONE);
        }
        // The listener is set again on each bind so it captures this row's current document and
        // index.
        documentLayout.setOnClickListener(v -> onDocumentClick(document, documentIndex, v));
        // Both branches reset the icon tint, check icon and background, so a reused row never
        // keeps a highlight it no longer has.
        if (documentIndex == selectedPosition) {
            ImageView iconView = documentLayout.findViewById(R.id.library_item_icon);
            SdkUtils.setImageColorFilter(iconView, DocumentManager.getLevelTwoColor(), activity);
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            viewHolder.background.setBackgroundColor(DocumentManager.getLevelTwelveColor());
        } else {
            ImageView iconView = documentLayout.findViewById(R.id.library_item_icon);
            // Clears the tint on the icon's drawable that the selected branch applies.
            iconView.getDrawable().clearColorFilter();
            viewHolder.selectedIcon.setVisibility(View.GONE);
            viewHolder.background.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
        return documentLayout;
    }

    private void onDocumentClick(LibraryDocuments document, int documentIndex, View v) {
        ((Library) activity).onDocumentSelected(document);
        setSelectedPosition(documentIndex);
    }

    private class DocumentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android's Filter runs performFiltering on a worker thread and publishResults on the
            // UI thread. An empty constraint matches every name, because contains("") is always
            // true, so it restores the full list.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Every pass starts from the full list, so a shorter query can widen the results
            // again. For example, the query "EA" becomes "ea" and matches "Lease" but not
            // "Invoice".
            final ArrayList<LibraryDocuments> list = allDocuments;
            int count = list.size();

            final ArrayList<LibraryDocuments> nlist = new ArrayList<>();
            String filterableString;
            for (int i = 0; i < count; i++) {
                LibraryDocuments doc = list.get(i);
                filterableString = doc.getDocumentName();
                // Each document name must be non-null, because it is lowercased here.
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(doc);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is replaced on the UI thread and the rows are redrawn from it.
            filteredDocuments = (ArrayList<LibraryDocuments>) results.values;
            notifyDataSetChanged();
        }

    }

    public static class DocumentViewHolder {
        private TextView nameView;
        private TextView templateView;
        private View selectedIcon;
        private View background;
    }
}
