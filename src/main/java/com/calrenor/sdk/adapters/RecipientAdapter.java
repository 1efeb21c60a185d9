/*
 * Shows a workflow's recipients in order, each with a status icon, a name, group or placeholder
 * label, a role and, for custom workflows, an order number. The constructor sorts the users from
 * the workflow details by order. When the workflow does not continue on decline, it also marks the
 * first decliner and everyone after as declined, so getView only has to read each user's status.
 * getView decides per row whether the edit icon and a row click are offered, from the signed-in
 * user name stored in AppSettings2, the package owner, the package status and the user's
 * permissions. Clicking to edit launches the recipient editor for a result and records whether
 * that user sits at currentOrder, which hasCurrentOrder exposes afterwards.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.GroupMemberList;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.util.SdkUtils;

import java.util.Collections;
import java.util.List;

public class RecipientAdapter extends ArrayAdapter<GetWorkflowDetailsResponse.Users> {

	private final List<GetWorkflowDetailsResponse.Users> users;
	/**
	 * Set only by openRecipientEditor, so it stays false until some row has been opened for
	 * editing.
	 */
	private boolean isCurrentOrder;

	private final Activity activity;
	private final int layoutResId;
	private final GetWorkflowDetailsResponse details;
	/**
	 * Order value compared with a user's getOrder when that user is opened in the editor.
	 */
	private final int currentOrder;

	public RecipientAdapter(Activity context, int RecipientListLayout, GetWorkflowDetailsResponse details, int currentOrder) {
		super(context, RecipientListLayout);
		this.activity = context;
		this.details = details;
		this.users = details.getUsers();
		this.layoutResId = RecipientListLayout;
		this.currentOrder = currentOrder;
		// Sorting must come before the decline pass below, because that pass treats list position
		// as workflow order.
		Collections.sort(this.users, (o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()));

		// When the workflow stops on decline, the first decliner and everyone after are shown as declined
		if (!details.getWorkflow().isContinueOnDecline()) {
			// Worked: for orders 1 to 4 with order 2 DECLINED, the scan stops at index 1, sets the
			// flag, and indices 1 to 3 become DECLINED; with no decliner the flag stays false and
			// no status changes.
			int i = 0;
			boolean flag = false;
			while (true) {
				if (i >= this.users.size()) {
					break;
				}
				if (this.users.get(i).getProcessStatus().equalsIgnoreCase("DECLINED")) {
					flag = true;
					break;
				}
				i++;
			}
			if (flag) {
				while (i < this.users.size()) {
					this.users.get(i).setProcessStatus("DECLINED");
					i++;
				}
			}
		}
	}

	/**
	 * Maps a role code to its localized label; any other code yields an empty string, which leaves
	 * the role text blank.
	 */
	private String roleLabel(String role) {
		switch (role) {
			case "INPERSON_HOST":
				return activity.getString(StringIds.stringInPersonHost);
			case "EDITOR":
				return activity.getString(StringIds.stringEditor);
			case "CARBON_COPY":
				return activity.getString(StringIds.stringCarbonCopy);
			case "SIGNER":
				return activity.getString(StringIds.stringSigner);
			case "REVIEWER":
				return activity.getString(StringIds.stringReviewer);
			default:
				return "";
		}
	}

	private void openRecipientEditor(GetWorkflowDetailsResponse.Users user, View v) {
		// Recorded before launch, so hasCurrentOrder reflects the last user opened; for example, a
		// user with order 2 and currentOrder 2 gives true.
		this.isCurrentOrder = (user.getOrder() == currentOrder);
		// The editor receives only order and role as extras, so the package id is placed on the
		// PackageCreator instance before the activity starts.
		PackageCreator.getInstance(activity).setPackageId(details.getPackageId());
		Intent recipientEditor = new Intent(activity, RecipientEditor.class);
		recipientEditor.putExtra("order", user.getOrder());
		recipientEditor.putExtra("role", user.getRole());
		// The result comes back to the host activity's onActivityResult under request code 13.
		activity.startActivityForResult(recipientEditor, 13);
	}

	private void openGroupMembers(GetWorkflowDetailsResponse.Users user, View v) {
		Intent groupMemberList = new Intent(activity, GroupMemberList.class);
		groupMemberList.putExtra("group_name", user.getGroupName());
		groupMemberList.putExtra("members", user.getGroupMembers());
		activity.startActivity(groupMemberList);
	}

	/**
	 * Returns the first match in sorted order, or null when the signed-in user is none of the
	 * recipients.
	 */
	public GetWorkflowDetailsResponse.Users findCurrentUser() {
		for (int i = 0; i < users.size(); i++) {
			if (isCurrentUser(users.get(i))) {
				return users.get(i);
			}
		}
		return null;
	}

	public boolean isCurrentUser(GetWorkflowDetailsResponse.Users user) {
		// Every comparison is case-insensitive against the stored "user_name" setting, which
		// defaults to an empty string; a match on email, delegator or gatekeeper returns before
		// any group is checked.
		if ((user.getUserEmail() != null && user.getUserEmail().equalsIgnoreCase(AppSettings2.getString("user_name", "")))
				|| (user.getDelegator() != null && user.getDelegator().equalsIgnoreCase(AppSettings2.getString("user_name", "")))
				|| (user.getGateKeeperEmail() != null && user.getGateKeeperEmail().equalsIgnoreCase(AppSettings2.getString("user_name", "")))) {
			return true;
		} else if (user.getGroupName() != null && user.getGroupMembers() != null && user.getGroupMembers().length > 0) {
			for (int i = 0; i < user.getGroupMembers().length; i++) {
				// Each member entry is split on ':' and its second field, trimmed, is compared; an
				// entry "x : y" matches when y equals the stored user name.
				if (user.getGroupMembers()[i].split(":")[1].trim().equalsIgnoreCase(AppSettings2.getString("user_name", ""))) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasCurrentOrder() {
		return isCurrentOrder;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = mInflater.inflate(layoutResId, null);

		GetWorkflowDetailsResponse.Users user = users.get(position);
		ImageView statusView = rowView.findViewById(ResourceIds.recipientStatus);
		ImageView editView = rowView.findViewById(ResourceIds.recipientEdit);
		TextView orderView = rowView.findViewById(ResourceIds.recipientOrder);
		LinearLayout RecipientInfoContainer = rowView.findViewById(ResourceIds.recipientInfoContainer);

		String processStatus = user.getProcessStatus();
		// Status codes not listed here leave both icons as the layout defines them.
		switch (processStatus) {
			case "UN_PROCESSED":
			case "CARBON_COPIED":
			case "IN_PROGRESS":
				statusView.setBackgroundResource(DrawableIds.statusInProgress);

				// Edit rights come either from the signed-in recipient's change-recipients
				// permission or from being the package owner.
				GetWorkflowDetailsResponse.Users currentUser = findCurrentUser();
				if ((currentUser != null && currentUser.getPermission() != null && currentUser.getPermission().isChangeRecipients()) || details.getPackageOwner().equalsIgnoreCase(AppSettings2.getString("user_name", ""))) {
					editView.setVisibility(View.VISIBLE);
					switch (details.getPackageStatus()) {
						case "INPROGRESS":
						case "PENDING":
							// Even with rights, the icon is hidden in two cases: for an owner
							// barred by role settings on an in-progress package when the row has
							// no placeholder, and for a row whose gatekeeper is the signed-in
							// user. Only the last branch attaches the click that opens the editor.
							if ((!AppSettings2.getUserRole(activity).getUserSetting().isAllowOwnerChangeRecipient()) && details.getPackageOwner().equalsIgnoreCase(AppSettings2.getString("user_name", "")) && details.getPackageStatus().equalsIgnoreCase("INPROGRESS") && user.getPlaceholder() == null) {
								editView.setVisibility(View.GONE);
							} else if (user.getGateKeeperEmail() != null && user.getGateKeeperEmail().equalsIgnoreCase(AppSettings2.getString("user_name", ""))) {
								editView.setVisibility(View.GONE);
							} else {
								rowView.setOnClickListener((View v) -> openRecipientEditor(user, v));
							}
							break;
						default:
							// For any other package status editing is turned off, and
							// carbon-copied rows are drawn with the complete icon.
							if (user.getProcessStatus().equalsIgnoreCase("CARBON_COPIED")) {
								statusView.setBackgroundResource(DrawableIds.statusComplete);
							}
							editView.setVisibility(View.GONE);
							break;
					}
				} else {
					editView.setVisibility(View.GONE);
				}
				break;
			case "EDITED":
			case "REVIEWED":
			case "SIGNED":
				statusView.setBackgroundResource(DrawableIds.statusComplete);
				editView.setVisibility(View.GONE);
				break;
			case "DECLINED":
				statusView.setBackgroundResource(DrawableIds.statusDeclined);
				editView.setVisibility(View.GONE);
				break;
		}

		TextView nameView = rowView.findViewById(ResourceIds.recipientName);
		TextView emailView = rowView.findViewById(ResourceIds.recipientEmail);
		ImageView groupMembersView = rowView.findViewById(ResourceIds.groupMembersButton);
		// The group button's listener is set on every row, but the button is hidden below for
		// named and placeholder rows.
		groupMembersView.setOnClickListener((View v) -> openGroupMembers(user, v));

		if (user.getUserName() != null && !user.getUserName().isEmpty()) {
			String userName = user.getUserName();
			String email = user.getUserEmail();
			// When the signed-in user is this row's gatekeeper, the email line shows their own
			// user name with a "(GateKeeper)" suffix and the name line is hidden.
			if (user.getGateKeeperEmail() != null && user.getGateKeeperEmail().equalsIgnoreCase(AppSettings2.getString("user_name", ""))) {
				email = AppSettings2.getString("user_name", "") + "(GateKeeper)";
				nameView.setVisibility(View.GONE);
			}
			nameView.setText(userName);
			emailView.setText(email);
			groupMembersView.setVisibility(View.GONE);
		} else if (user.getGroupName() != null && !user.getGroupName().isEmpty()) {
			nameView.setText(user.getGroupName());
			emailView.setText("Group");
		} else {
			// With neither a user name nor a group name, the row is treated as a placeholder and
			// tinted with the level-twelve colour.
			rowView.setBackgroundColor(DocumentManager.getLevelTwelveColor());
			nameView.setText(user.getPlaceholder());
			emailView.setText("Placeholder");
			groupMembersView.setVisibility(View.GONE);
		}

		TextView roleView = rowView.findViewById(ResourceIds.recipientRole);
		roleView.setText(roleLabel(user.getRole()));

		SdkUtils.setImageColorFilter(statusView, DocumentManager.getLevelOneColor(), activity);
		SdkUtils.setImageColorFilter(editView, DocumentManager.getLevelOneColor(), activity);
		SdkUtils.setImageColorFilter(groupMembersView, DocumentManager.getLevelOneColor(), activity);

		// Only custom workflows show the order number, with the info container anchored after it;
		// other workflow types keep the layout's default positions.
		if (details.getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")) {
			orderView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) RecipientInfoContainer.getLayoutParams();
			params.addRule(RelativeLayout.END_OF, orderView.getId());
			// Shows getSigningOrder, a separate field from the getOrder value used for sorting and
			// for the currentOrder check.
			orderView.setText(String.valueOf(users.get(position).getSigningOrder()));
		}
		return rowView;
	}

}
