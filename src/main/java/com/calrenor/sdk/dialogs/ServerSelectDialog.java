/*
 * Wraps a non-cancelable AlertDialog that lists signing servers in a RecyclerView and reports the
 * chosen row's position through ItemSelectListener. The constructor builds everything at once: it
 * inflates the layout, colours the title, creates the dialog, then gives the dialog, the servers
 * and the listener to ServerListAdapter, which handles row clicks. show() then displays it, and
 * the close icon cancels it.
 */
package com.calrenor.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.adapters.ServerListAdapter;
import com.calrenor.sdk.http.DocumentManager;

import java.util.List;

public class ServerSelectDialog {

    /**
     * Created in the constructor and final, so it is never null once the object exists.
     */
    private final Dialog dialog;
    private final List<SignatureSettingsResponse.Server.SigningServer> servers;
    private final ItemSelectListener listener;

    public interface ItemSelectListener {
        /**
         * position is an index into the servers list given to the constructor.
         */
        void onSelected(int position);
    }

    public ServerSelectDialog(AuthenticatedActivity ctx, List<SignatureSettingsResponse.Server.SigningServer> servers, ItemSelectListener l) {
        this.servers = servers;
        this.listener = l;

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(LayoutIds.dialogServerSelect, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        // Back presses and taps outside do not close the dialog, which is why the close icon needs
        // its own handler.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);

        ImageView cancelButton = dialogView.findViewById(ResourceIds.serverDialogClose);
        TextView title = dialogView.findViewById(ResourceIds.serverDialogTitle);
        RecyclerView list = dialogView.findViewById(ResourceIds.serverList);

        title.setTextColor(DocumentManager.getLevelOneColor());

        // The dialog must exist before the adapter is built, because the adapter receives it.
        dialog = dialogBuilder.create();

        ServerListAdapter adapter = new ServerListAdapter(ctx, servers, dialog, listener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);

        list.setAdapter(adapter);
        list.setLayoutManager(layoutManager);

        cancelButton.setOnClickListener(this::onCancelClicked);

    }

    private void onCancelClicked(View v) {
        // cancel() is used rather than dismiss(); no cancel listener is set here, so the listener
        // is not told about closing.
        dialog.cancel();
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }
}
