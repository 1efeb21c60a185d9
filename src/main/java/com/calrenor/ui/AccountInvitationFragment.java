/*
 * Shows one enterprise invitation and acts on it when accept is tapped, choosing the action from
 * the source that the AccountInvitation activity reports. From Registration it builds a Register
 * request from the activity's form values and runs RegisterTask. From Login or Splash it runs
 * AcceptInvitationTask. Each path first checks a stored expiry. When the token has expired, it
 * authenticates through AuthenticationManager with the matching grant before running its task:
 * refresh_token for accepting, client_credentials for registering. Authentication failures go to
 * the activity's handleUnauthorized.
 */
package com.calrenor.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.invitation.AcceptInvitation;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.sdk.apis.v3.registration.Register;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.tasks.AcceptInvitationTask;
import com.calrenor.tasks.RegisterTask;

public class AccountInvitationFragment extends Fragment {
	/**
	 * Read from the arguments in onCreateView, so it stays null until the view has been created.
	 */
	private InvitationResponse invitation;


	public static AccountInvitationFragment newInstance(InvitationResponse invitation) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("single_invitation", invitation);

		AccountInvitationFragment fragment = new AccountInvitationFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public void acceptInvitation() {
		if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
			AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
			AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
				@Override
				public void onSuccess(AuthenticationResponse authenticationResponse) {
					// The callback may arrive after the fragment is detached, when getActivity is
					// null; the task is then skipped.
					if (getActivity() == null) return;
					new AcceptInvitationTask(getActivity()).execute(new AcceptInvitation(invitation));
				}

				@Override
				public void onFailure(AuthenticationResponse errorResponse) {
					if (getActivity() == null) return;
					((BaseActivity)getActivity()).handleUnauthorized(errorResponse);
				}
			});
		} else {
			new AcceptInvitationTask(getActivity()).execute(new AcceptInvitation(invitation));
		}
	}

	public void registerInvitee() {
		if (SdkUtils.isExpired(AppSettings2.getLong("client_credential_expires_in", 0L))) {
			AuthenticationManager.getInstance().initLogin(getActivity(), "client_credentials");
			AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
				@Override
				public void onSuccess(AuthenticationResponse authenticationResponse) {
					// Casting a null activity yields null, so the detached case is caught by the
					// check that follows.
					AccountInvitation activity = (AccountInvitation)getActivity();
					if (activity == null) return;
					Register register = new Register(activity.getEmail(), activity.getUserNameValue(), activity.isPrivacyPolicyAccepted(), activity.isEmailPromotionsAccepted(), invitation);

					register.setUserNID(activity.getNationalId());
					register.setMobileNumber(activity.getMobileNumber());
					register.setJobTitle(activity.getJobTitle());
					register.setCompanyName(activity.getCompanyName());

					new RegisterTask(getActivity()).execute(register);
				}

				@Override
				public void onFailure(AuthenticationResponse errorResponse) {
					if (getActivity() == null) return;
					((BaseActivity)getActivity()).handleUnauthorized(errorResponse);
				}
			});
		} else {
			// Builds the same request as the callback, right away, because the client-credentials
			// token has not expired.
			AccountInvitation activity = (AccountInvitation)getActivity();
			Register register = new Register(activity.getEmail(), activity.getUserNameValue(), activity.isPrivacyPolicyAccepted(), activity.isEmailPromotionsAccepted(), invitation);

			register.setUserNID(activity.getNationalId());
			register.setMobileNumber(activity.getMobileNumber());
			register.setJobTitle(activity.getJobTitle());
			register.setCompanyName(activity.getCompanyName());

			new RegisterTask(getActivity()).execute(register);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.account_invitation_page, null);
		this.invitation = (InvitationResponse) getArguments().getSerializable("single_invitation");

		((TextView) view.findViewById(R.id.enterprise_name)).setText(invitation.getEnterpriseName());
		((TextView) view.findViewById(R.id.invited_by)).setText(invitation.getInvitedBy());
		((TextView) view.findViewById(R.id.invited_role)).setText(invitation.getEnterpriseRole());

		Button acceptButton = view.findViewById(R.id.accept_invitation);

		// The host must extend BaseActivity for these colors, and onAcceptClicked further requires
		// an AccountInvitation.
		acceptButton.setBackgroundColor(((BaseActivity)getActivity()).getLevelTwoColor());
		acceptButton.setTextColor(((BaseActivity)getActivity()).getLevelFiveColor());

		acceptButton.setOnClickListener(this::onAcceptClicked);
		return view;
	}

	private void onAcceptClicked(View view) {
		AccountInvitation activity = (AccountInvitation)getActivity();
		// Matching ignores case, so "login" and "LOGIN" both lead to acceptInvitation. A null or
		// any other source value makes the tap do nothing.
		if (activity.getInvitationFrom() != null && activity.getInvitationFrom().equalsIgnoreCase("Registration")) {
			registerInvitee();
		} else if (activity.getInvitationFrom() != null && activity.getInvitationFrom().equalsIgnoreCase("Login")) {
			acceptInvitation();
		} else if (activity.getInvitationFrom() != null && activity.getInvitationFrom().equalsIgnoreCase("Splash")) {
			acceptInvitation();
		}
	}
}
