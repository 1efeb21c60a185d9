/*
 * Lists AuthProfilesResponse login profiles inside a dialog, with each row showing the profile
 * name and a logo chosen by the profile's method. Tapping a row hands that profile to the Login
 * activity and then cancels the dialog. Logos that come from URLs go through loadLogo.
 */
package com.calrenor.adapters;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sh80.R;
import com.calrenor.activities.Login;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;
import com.calrenor.sdk.imageloader.ImageLoader;

import java.util.List;

public class LoginOptionsAdapter extends RecyclerView.Adapter<LoginOptionsAdapter.LoginOptionViewHolder> {

    private final Login login;
    private final List<AuthProfilesResponse> profiles;
    private final Dialog dialog;

    public LoginOptionsAdapter(Login login, List<AuthProfilesResponse> profileResponseList, Dialog dialog) {
        this.login = login;
        this.profiles = profileResponseList;
        this.dialog = dialog;
    }

    @Override
    public LoginOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(login).inflate(R.layout.vh_login_options, parent, false);
        return new LoginOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LoginOptionViewHolder holder, int position) {
        AuthProfilesResponse item = profiles.get(position);
        holder.getTitleView().setText(item.getProfileName());
        String logoUrl = item.getLogoUrl();
        // The method string picks the logo. Most methods use the profile's own logo URL when it is
        // non-null and non-empty, and otherwise fall back to a bundled icon; the match is exact
        // and case-sensitive.
        switch (item.getMethod()) {
            case "OFFICE_365":
                if (logoUrl != null && !logoUrl.isEmpty()) {
                    loadLogo(logoUrl, holder.getLogoView());
                } else {
                    holder.getLogoView().setImageResource(R.drawable.ic_office_365);
                }
                break;
            case "OAUTH2":
            case "ACTIVE_DIRECTORY":
            case "OIDC":
                if (logoUrl != null && !logoUrl.isEmpty()) {
                    loadLogo(logoUrl, holder.getLogoView());
                } else {
                    holder.getLogoView().setImageResource(R.drawable.ic_active_directory);
                }
                break;
            // PASSWORD ignores the profile's logo URL and always loads the branding logo path
            // appended to the stored "url" setting.
            case "PASSWORD":
                String url = AppSettings2.getString("url", "");
                loadLogo(url + "/v4/system/configurations/branding/logo", holder.getLogoView());
                break;
            case "AZURE_ACTIVE_DIRECTORY":
                if (logoUrl != null && !logoUrl.isEmpty()) {
                    loadLogo(logoUrl, holder.getLogoView());
                } else {
                    holder.getLogoView().setImageResource(R.drawable.ic_azure_ad);
                }
                break;
            // Any other method sets no logo here.
            default:
                break;
        }


        // position is captured at bind time, so the click uses the index the row had when it was
        // bound.
        holder.itemView.setOnClickListener(v -> onProfileClick(position, v));
    }


    private void onProfileClick(int position, View v) {
        login.loginWithProfile(profiles.get(position), null, true);
        // The dialog is cancelled only after loginWithProfile returns.
        dialog.cancel();
    }

    private void loadLogo(String logoUrl, ImageView imageView) {
        logoUrl=logoUrl.replace("https://qa.example:882","http://qa.example:82");
        // Each logo load builds its own ImageLoader on the Login activity, which then displays the
        // URL into the row's view.
        ImageLoader imageLoader = new ImageLoader(login);
        imageLoader.displayImage(logoUrl, imageView, login, true);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (profiles != null)
            return profiles.size();
        return 0;
    }

    static class LoginOptionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView logoView;
        private final TextView titleView;

        public LoginOptionViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_icon_login);
            titleView = itemView.findViewById(R.id.tv_title_login);
        }

        public ImageView getLogoView() {
            return logoView;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
