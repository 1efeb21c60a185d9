/*
 * Wraps a non-cancelable AlertDialog that lists the authentication profiles for the Login activity
 * in a vertical RecyclerView. The constructor builds the whole view at once and colors the title
 * with the activity's level-one color. It also passes the created dialog to LoginOptionsAdapter
 * together with the profiles. show displays the dialog, and the close label cancels it.
 */
package com.calrenor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sh80.R;
import com.calrenor.activities.Login;
import com.calrenor.adapters.LoginOptionsAdapter;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;

import java.util.List;

public class LoginOptionsDialog {
   /**
    * Assigned once in the constructor, before the adapter receives it.
    */
   private final Dialog dialog;

   public LoginOptionsDialog(Login login, List<AuthProfilesResponse> authProfiles) {
      LayoutInflater inflater = (LayoutInflater) login.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.login_options_dialog_layout, null);

      AlertDialog.Builder builder = new AlertDialog.Builder(login);
      builder.setCancelable(false);
      builder.setView(view);
      // referencing elements
      TextView tvClose = view.findViewById(R.id.tv_close);
      TextView tvTitle = view.findViewById(R.id.tv_title_login_options);
      RecyclerView loginOptionsRV = view.findViewById(R.id.rv_login_options);
      // title color
      tvTitle.setTextColor(login.getLevelOneColor());
      dialog = builder.create();
      // here we set up the on click listener for the close button
      tvClose.setOnClickListener(this::onCloseClicked);
      // building the recycler view
      LoginOptionsAdapter loginOptionsAdapter = new LoginOptionsAdapter(login, authProfiles, dialog);
      RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(login);
      loginOptionsRV.setAdapter(loginOptionsAdapter);
      loginOptionsRV.setLayoutManager(layoutManager);
   }

   private void onCloseClicked(View view) {
      // setCancelable(false) only blocks back presses and outside taps, so this explicit cancel
      // still closes the dialog.
      dialog.cancel();
   }

   public void show() {
      if (dialog != null) dialog.show();
   }
}
