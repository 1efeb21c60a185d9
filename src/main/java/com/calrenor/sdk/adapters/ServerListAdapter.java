/*
 * Lists signing servers in a selection dialog, with one row per server showing its name and a logo
 * decoded from base64. Tapping a row reports its position to the optional listener and then
 * cancels the dialog.
 */
package com.calrenor.sdk.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.R;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse.Server.SigningServer;
import com.calrenor.sdk.dialogs.ServerSelectDialog;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> {

    private final List<SigningServer> servers;
    private final Dialog dialog;
    private final Context context;
    private final ServerSelectDialog.ItemSelectListener listener;

    public ServerListAdapter(Context context, List<SigningServer> servers, Dialog dialog, ServerSelectDialog.ItemSelectListener listener) {
        this.servers = servers;
        this.dialog = dialog;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        SigningServer ss = servers.get(position);
        holder.getNameView().setText(ss.getInfo().getName());
        // The logo is decoded on every bind; if decoding yields null, a plain circle drawable is
        // shown instead.
        Bitmap bmp = SdkUtils.decodeBase64Bitmap(ss.getInfo().getLogo());
        if (bmp == null) {
            holder.getLogoView().setImageResource(R.drawable.circle);
        } else {
            holder.getLogoView().setImageBitmap(bmp);
        }
        // The click handler captures the position as it was at bind time.
        holder.itemView.setOnClickListener(v -> onServerClick(position, v));
    }

    private void onServerClick(int position, View v) {
        if (listener != null) {
            listener.onSelected(position);
        }
        // The dialog is cancelled after a tap even when no listener was supplied.
        dialog.cancel();
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.server_list_item, parent, false);
        return new ServerViewHolder(view);
    }

    /**
     * Caches the logo and name views of one server row.
     */
    static class ServerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView logoView;
        private final TextView nameView;

        public ServerViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.server_list_mini_logo);
            nameView = itemView.findViewById(R.id.server_list_signing_server_name);
        }

        public ImageView getLogoView() {
            return logoView;
        }

        public TextView getNameView() {
            return nameView;
        }

    }

    @Override
    public int getItemCount() {
        // A null server list shows as zero rows.
        if (servers != null) {
            return servers.size();
        }
        return 0;
    }

}
