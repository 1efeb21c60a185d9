package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;

/**
 * Rows of the signature methods allowed by the settings ("DRAW", "TEXT", "UPLOAD"), each shown
 * under its label; getKey gives back the method itself.
 */
public class SignatureTypeAdapter extends ArrayAdapter<String> {

    private final int layoutId;

    public SignatureTypeAdapter(Activity activity, int layoutId, String[] methods) {
        super(activity, layoutId, methods == null ? new String[0] : methods);
        this.layoutId = layoutId;
    }

    public String getKey(int position) {
        return getItem(position);
    }

    private String getLabel(String method) {
        switch (method.toUpperCase()) {
            case "DRAW":
                return getContext().getString(StringIds.signatureTypeDraw);
            case "TEXT":
                return getContext().getString(StringIds.signatureTypeText);
            case "UPLOAD":
                return getContext().getString(StringIds.signatureTypeUpload);
            default:
                return method;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        TextView label = view.findViewById(ResourceIds.signatureTypeLabel);
        label.setText(getLabel(getItem(position)));
        return view;
    }
}
