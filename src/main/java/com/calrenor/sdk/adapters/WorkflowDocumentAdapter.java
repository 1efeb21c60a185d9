/*
 * Shows the documents of the workflow held by the PackagePreparer activity as reorderable rows,
 * reading the activity's document list directly for both the item count and binding instead of
 * keeping its own copy. Each row's handle starts a drag through the ViewHolderListener, and its
 * menu button opens a popup that opens a details dialog, deletes, certifies or applies a template
 * to that document. As the PageActionListener, canChangePage swaps entries in the shared list
 * during a drag and records the destination, and onStart later sends that destination to the
 * server as the moved document's new order. Deletion and reordering run as background tasks on the
 * thread pool, with the activity passed to each task.
 */
package com.calrenor.sdk.adapters;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.R;
import com.calrenor.sdk.activities.CertifyDocument;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.apis.v3.documents.ChangeDocumentOrder;
import com.calrenor.sdk.apis.v3.documents.DeleteDocument;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.ChangeDocumentOrderTask;
import com.calrenor.sdk.asynctasks.v3.documents.DeleteDocumentTask;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.listeners.LoadListener;
import com.calrenor.sdk.listeners.PageActionListener;
import com.calrenor.sdk.listeners.ViewHolderListener;
import com.calrenor.sdk.dialogs.RenameDocumentDialog;
import com.calrenor.sdk.util.SdkUtils;

import java.util.Collections;

public class WorkflowDocumentAdapter extends RecyclerView.Adapter<WorkflowDocumentAdapter.DocumentViewHolder> implements PageActionListener {

    private final ViewHolderListener dragStartListener;
    private final PackagePreparer activity;
    /**
     * Zero-based destination index of the most recent canChangePage call, starting at 0; onStart
     * reads it, so it must still be a valid index into the document list when onStart runs.
     */
    private int lastMovedPosition;

    public WorkflowDocumentAdapter(PackagePreparer activity, ViewHolderListener dragStartListener) {
        this.dragStartListener = dragStartListener;
        this.activity = activity;
    }

    // Starts dragging the row as soon as the handle is pressed.
    private boolean onDragTouch(DocumentViewHolder holder, View v, MotionEvent event) {
        // Only ACTION_DOWN notifies the listener, so moves and releases on the handle do not start
        // further drags.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            dragStartListener.onHolderClicked(holder);
        }
        // Returning false leaves the touch event unconsumed, so the handle view's own handling
        // still receives it.
        return false;
    }

    private void onMenuButtonClick(GetWorkflowDetailsResponse.Documents documents, View v) {
        showPopupMenu(v, documents);
    }

    /**
     * The dialog and button arguments are not used; the package id is read from the PackageCreator
     * singleton when the user confirms, and the progress dialog is shown before the delete task is
     * queued.
     */
    private void deleteDocumentConfirmed(String documentId, DialogInterface d, int i) {
        activity.showProgressDialog();
        DeleteDocument deleteDocumentAPI = new DeleteDocument(PackageCreator.getInstance(activity).getPackageId(), documentId);
        new DeleteDocumentTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteDocumentAPI);
    }

    /**
     * Returns true for the four handled menu ids and false for any other item, so the popup treats
     * that item as unhandled.
     */
    private boolean onPopupMenuItemClick(GetWorkflowDetailsResponse.Documents documents, MenuItem item) {
        if (item.getItemId() == R.id.menu_item__details) {
            showDetailsDialog(documents.getDocumentId(), documents.getDocumentName());
            return true;
        } else if (item.getItemId() == R.id.menu_item__delete) {
            showDeleteConfirmDialog(documents.getDocumentId(), documents.getDocumentName());
            return true;
        } else if (item.getItemId() == R.id.menu_item__certify_document) {
            Intent intent = new Intent(activity, CertifyDocument.class);
            // The whole document object goes into the intent, which requires its type to be
            // Serializable or Parcelable for putExtra to accept it.
            intent.putExtra("document_object", documents);
            intent.putExtra("is_workflow_locked", activity.isWorkflowLocked());
            // Request codes 97 here and 96 below let the activity's result handling tell the
            // certify and template screens apart.
            activity.startActivityForResult(intent, 97);
            return true;
        } else if (item.getItemId() == R.id.menu_item__apply_template) {
            Intent intent = new Intent(activity, Templates.class);
            intent.putExtra("document_ID", documents.getDocumentId());
            intent.putExtra("show_apply_all", true);
            activity.startActivityForResult(intent, 96);
            return true;
        }
        return false;
    }

    private void showDeleteConfirmDialog(String documentId, String documentName) {
        String msgRaw = activity.getString(R.string.delete_document_named_message);
        // Keeps the text before the first "$", inserts the HTML-escaped name in bold, and skips
        // the "$" plus the one character after it; for example, "Delete $s now?" with the name
        // "A&B" becomes "Delete <b>A&amp;B</b> now?". The string resource must contain a "$", or
        // indexOf returns -1 and substring throws.
        String formatedMessage = msgRaw.substring(0, msgRaw.indexOf("$")) + "<b>" + TextUtils.htmlEncode(documentName) + "</b>" + msgRaw.substring(msgRaw.indexOf("$") + 2, msgRaw.length());

        // Confirming starts the deletion; the negative button only closes the dialog.
        SdkUtils.showConfirmationDialog(activity, Html.fromHtml(formatedMessage), (d, i) -> deleteDocumentConfirmed(documentId, d, i), (d, i) -> {
            d.dismiss();
            d.cancel();
        });
    }

    private void showDetailsDialog(String documentId, String documentName) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        DialogFragment newFragment = new RenameDocumentDialog();
        // Any dialog already shown under the same tag is removed in the same transaction, so at
        // most one of these dialogs is open; adding to the back stack lets Back undo the
        // transaction.
        Fragment prev = activity.getFragmentManager().findFragmentByTag(RenameDocumentDialog.class.getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle mBundle = new Bundle();
        mBundle.putString("document_ID", documentId);
        mBundle.putString("document_name", documentName);
        newFragment.setArguments(mBundle);
        newFragment.show(ft, RenameDocumentDialog.class.getCanonicalName());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        // Position indexes straight into the activity's shared list, so any change to that list
        // must be followed by a matching notify call before the next bind.
        GetWorkflowDetailsResponse.Documents documents = activity.getWorkflowDetails().getDocuments().get(position);
        holder.documentNameView.setText(documents.getDocumentName());

        if (documents.getTemplate() != null && documents.getTemplate().getTemplateName() != null) {
            holder.templateNameView.setText(documents.getTemplate().getTemplateName());
            holder.templateNameView.setVisibility(View.VISIBLE);
        } else {
            holder.templateNameView.setVisibility(View.GONE);
        }

        // The displayed number is one-based, so the row at index 0 shows "1".
        holder.positionView.setText(String.valueOf(position + 1));

        SdkUtils.setImageColorFilter(holder.dragHandle, DocumentManager.getLevelOneColor(), activity);
        // Listeners are set again on every bind so that a recycled row acts on its current holder
        // and document, not on the ones it showed before.
        holder.dragHandle.setOnTouchListener((v, event) -> onDragTouch(holder, v, event));
        SdkUtils.setImageColorFilter(holder.menuButton, DocumentManager.getLevelOneColor(), activity);
        holder.menuButton.setOnClickListener((v) -> onMenuButtonClick(documents, v));
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.document_row_2, parent, false);
        return new DocumentViewHolder(rowView);
    }

    public void showPopupMenu(View view, GetWorkflowDetailsResponse.Documents documents) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.document_menu, popup.getMenu());
        popup.setOnMenuItemClickListener((item) -> onPopupMenuItemClick(documents, item));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return activity.getWorkflowDetails().getDocuments().size();
    }

    @Override
    public void onStart() {
        // The server receives a one-based order: a document dropped at index 2 is sent with order
        // 3. notifyDataSetChanged then rebinds every row so the displayed position numbers match
        // the new list order.
        ChangeDocumentOrder changeDocumentOrder = new ChangeDocumentOrder(PackageCreator.getInstance(activity).getPackageId(), activity.getWorkflowDetails().getDocuments().get(lastMovedPosition).getDocumentId(), lastMovedPosition + 1);
        new ChangeDocumentOrderTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changeDocumentOrder);
        notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(int position) {
        // Removes the entry from the activity's shared list itself; notifyItemRemoved keeps the
        // adapter's view of the list in step with that removal.
        activity.getWorkflowDetails().getDocuments().remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean canChangePage(int fromPosition, int toPosition) {
        lastMovedPosition = toPosition;
        Collections.swap(activity.getWorkflowDetails().getDocuments(), fromPosition, toPosition);
        // These reads happen after the swap. For a move from 1 to 2, the document now at index 1
        // receives the order string of the document now at index 2, and the reverse.
        String fromPositionOrder = activity.getWorkflowDetails().getDocuments().get(fromPosition).getDocumentOrder();
        String toPositionOrder = activity.getWorkflowDetails().getDocuments().get(toPosition).getDocumentOrder();

        activity.getWorkflowDetails().getDocuments().get(fromPosition).setDocumentOrder(toPositionOrder);
        activity.getWorkflowDetails().getDocuments().get(toPosition).setDocumentOrder(fromPositionOrder);

        notifyItemMoved(fromPosition, toPosition);
        // Always returns true, so every requested move is accepted.
        return true;
    }

    /**
     * A row is given a transparent background when a load starts and light gray when it finishes.
     */
    public static class DocumentViewHolder extends RecyclerView.ViewHolder implements LoadListener {
        public final TextView documentNameView;
        public final TextView templateNameView;
        public final ImageView dragHandle;
        public final TextView positionView;
        public final ImageView menuButton;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            documentNameView = itemView.findViewById(R.id.id_v3_documentName);
            templateNameView = itemView.findViewById(R.id.id_v3_templateName);
            dragHandle = itemView.findViewById(R.id.id_v3_drag_handle);
            positionView = itemView.findViewById(R.id.id_v3_position);
            menuButton = itemView.findViewById(R.id.id_v2_menu_button);
        }

        @Override
        public void onLoadStarted() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onLoadFinished() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }
}
