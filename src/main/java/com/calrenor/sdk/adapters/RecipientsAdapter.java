/*
 * Binds the activity's workflow recipient list to RecyclerView rows, each with a name, a contact
 * line, an order or signing-order number, a drag handle, an options menu and a role spinner. The
 * adapter keeps no copy of the recipients: every read and change goes through
 * activity.getWorkflowDetails().getUsers(), so swaps, removals and role edits change the
 * activity's list directly. A drag begins with an ACTION_DOWN on a handle, which records
 * fromOrder. canChangePage then swaps rows and advances toOrder, and onStart sends the net move to
 * the server. Role changes, signing-order edits and deletions go out through async tasks, while
 * menu items open other activities or a dialog for the chosen recipient.
 */
package com.calrenor.sdk.adapters;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android.annotation.SuppressLint;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.EmailLanguage;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.PermissionsHandler;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.activities.SecurityAccessController;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.documents.ChangeRecipientOrder;
import com.calrenor.sdk.apis.v3.documents.DeleteWorkflowUser;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.ChangeRecipientOrderTask;
import com.calrenor.sdk.asynctasks.v3.documents.DeleteWorkflowUserTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientSigningOrderTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientTask;
import com.calrenor.sdk.dialogs.AddRecipientDialog;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.listeners.LoadListener;
import com.calrenor.sdk.listeners.PageActionListener;
import com.calrenor.sdk.listeners.ViewHolderListener;
import com.calrenor.sdk.models.AccountSettings;
import com.calrenor.sdk.models.Recipient;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Also acts as the PageActionListener for row drags: canChangePage is called for each step of a
 * move, onPageSelected for a removal and onStart to commit a finished reorder.
 */
public class RecipientsAdapter extends RecyclerView.Adapter<RecipientsAdapter.RecipientViewHolder> implements PageActionListener {
    /**
     * Maps each localized role label to its spinner index. Insertion order matters, because
     * onBindViewHolder builds the spinner items from keySet(), so the Nth key must carry index N.
     */
    private final LinkedHashMap<String, Integer> displayRoleIndexes;
    /**
     * Maps server role codes such as "SIGNER" to the same indexes as displayRoleIndexes. It
     * converts a user's role into a spinner selection.
     */
    private final LinkedHashMap<String, Integer> roleIndexes;
    private final PackagePreparer activity;
    private final RecyclerView recyclerView;
    private final ViewHolderListener selectionListener;
    /**
     * Set by startReorder and cleared by onStart. While it is true, a role change picked in the
     * spinner is also sent to the server.
     */
    private  boolean isReorderPending = false;
    /**
     * One-based list positions of a drag. Both are set to the touched row on ACTION_DOWN, toOrder
     * follows each canChangePage step, and onStart compares them to decide whether anything moved.
     */
    private int fromOrder, toOrder;




    /**
     * The anchor carries the user as its tag because showRecipientMenu reads the user back from
     * the view tag, so the tag must be set before the menu is built.
     */
    private void onRecipientMenuClick(final GetWorkflowDetailsResponse.Users user, final View anchor)
    {
        anchor.setTag(user);
        showRecipientMenu(anchor);
    }

    /**
     * RecyclerView throws IllegalStateException if notified while it is computing a layout. In
     * that case the call is re-posted through notifyAfterPost and checked again on a later loop
     * until the layout pass is over.
     */
    private void notifyWhenIdle(final RecyclerView recyclerView, final RecyclerView.Adapter adapter, Handler handler)
    {
        if (!recyclerView.isComputingLayout())
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            notifyAfterPost(handler, recyclerView, adapter);
        }
    }




    /**
     * Builds the two role maps in the same order, so a label and its code share one index. For
     * example, if the allowed features are only REVIEWER and CARBON_COPY, the result is signer 0,
     * reviewer 1, carbon copy 2.
     */
    public RecipientsAdapter(PackagePreparer activity, ViewHolderListener selectionListener, RecyclerView recyclerView)
    {
        this.selectionListener = selectionListener;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.displayRoleIndexes = new LinkedHashMap<>();
        roleIndexes = new LinkedHashMap<>();
        // always add signer option
        displayRoleIndexes.put(activity.getString(StringIds.role_signer), 0);
        // always add signer option
        roleIndexes.put("SIGNER", 0);
        // Next free index. Signer always takes 0, and each role added below takes the current
        // value and then increments it.
        int roleIndex = 1;
        AccountSettings accountSettings = AccountHelper.loadAccountSettings(activity);
        // Without stored account settings only the signer role is offered.
        if (accountSettings == null)
        {
            return;
        }
        // add reviewer role if allowed
        if (accountSettings.getAllowedFeatures().contains("REVIEWER"))
        {
            displayRoleIndexes.put(activity.getString(StringIds.role_reviewer), roleIndex);
            roleIndexes.put("REVIEWER", roleIndex);
            roleIndex++;
        }
        // add editor role if allowed and the form fields or initial fields setting is turned on
        if (accountSettings.getAllowedFeatures().contains("EDITOR") && (accountSettings.getAllowedFeatures().contains("FORM_FIELDS") || accountSettings.getAllowedFeatures().contains("INITIALS_FIELDS")))
        {
            displayRoleIndexes.put(activity.getString(StringIds.role_editor), roleIndex);
            roleIndexes.put("EDITOR", roleIndex);
            roleIndex++;
        }
        // add inperson role if the inperson fields setting is turned on
        if (accountSettings.getAllowedFeatures().contains("IN_PERSON_FIELDS"))
        {
            displayRoleIndexes.put(activity.getString(StringIds.role_in_person_host), roleIndex);
            roleIndexes.put("INPERSON_HOST", roleIndex);
            roleIndex++;
        }
        // add carbon copy role if the carbon copy settings is allowed
        if (accountSettings.getAllowedFeatures().contains("CARBON_COPY"))
        {
            displayRoleIndexes.put(activity.getString(StringIds.role_carbon_copy), roleIndex);
            // No increment here because carbon copy is the last role added.
            roleIndexes.put("CARBON_COPY", roleIndex);
        }
    }


    /**
     * Handle touch of the drag handle which happens before any drag events
     *
     * @param position the recipient row position
     * @return always false so the touch is not consumed
     */
    private boolean onDragHandleTouch(final int position, final RecipientViewHolder holder, final View v, MotionEvent event)
    {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
        {
            // Rows are numbered from one, so the row at position 0 records order 1. Setting both
            // values equal means onStart sends nothing unless canChangePage later moves toOrder.
            fromOrder = toOrder = position + 1;
            // notify the listener of the touched row
            selectionListener.onHolderClicked(holder);
        }
        // Returning false leaves the touch unconsumed, so the same event can still reach other
        // handling such as drag detection.
        return false;
    }

    /**
     * Records the start of a possible drag from the order area, like onDragHandleTouch, but
     * without notifying selectionListener.
     */
    private boolean onOrderHandleTouch(final int position, final View v, MotionEvent event)
    {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
        {
            fromOrder = toOrder = position + 1;
        }
        return false;
    }

    /**
     * Used in CUSTOM workflows. It records the drag start and reports the touched row, the same
     * way the drag handle does in other workflow types.
     */
    private boolean onSigningOrderTouch(final int position, final RecipientViewHolder holder, final View v, MotionEvent event)
    {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
        {
            fromOrder = toOrder = position + 1;
            // notify the listener of the touched row
            selectionListener.onHolderClicked(holder);
        }
        return false;
    }


    /**
     * Integer.parseInt throws NumberFormatException on empty or non-numeric input, and such input
     * is ignored.
     */
    private void applySigningOrderText(final int position, final String signingOrder)
    {
        try
        {
            updateSigningOrder(position, Integer.parseInt(signingOrder));
        }
        catch (NumberFormatException e)
        {
            // not a number, nothing to send
        }
    }


    /**
     * Opens an input dialog pre-filled with the shown signing order. The entered text goes to
     * applySigningOrderText for the row's position.
     */
    private void promptSigningOrder(final RecipientViewHolder holder, final int position, final View view)
    {
        DialogUtils.showInputDialog(activity, holder.orderText.getText().toString(), signingOrder -> applySigningOrderText(position, signingOrder));
    }


    /**
     * Handles a chosen recipient menu item. The edit, security and permissions screens are started
     * with request code 95 and email language with 100, so their results come back to the
     * activity's onActivityResult under those codes. Only edit and access_security return true.
     */
    private boolean onRecipientMenuItemSelected(final GetWorkflowDetailsResponse.Users user, final MenuItem item)
    {
        if (item.getItemId() == ResourceIds.edit_recipient)
        {
            Intent intent = new Intent(activity, RecipientEditor.class);
            intent.putExtra("order", user.getOrder());
            // The signing order is passed to the editor only for CUSTOM workflows, the same type
            // that shows signing orders in bindCustomSigningOrderRow.
            if (activity.getWorkflowDetails() != null)
            {
                if (activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM"))
                {
                    intent.putExtra("signing_order", user.getSigningOrder());
                }
            }
            intent.putExtra("role", user.getRole());
            activity.startActivityForResult(intent, 95);
            return true;
        }
        else if (item.getItemId() == ResourceIds.access_security)
        {
            Intent intent = new Intent(activity, SecurityAccessController.class);
            intent.putExtra("user", user);
            intent.putExtra("recipient_count", activity.getWorkflowDetails().getUsers().size());
            intent.putExtra("workflow_details", activity.getWorkflowDetails());
            intent.putExtra("is_workflow_locked", activity.isWorkflowLocked());
            activity.startActivityForResult(intent, 95);
            return true;
        }
        else if (item.getItemId() == ResourceIds.permissions)
        {
            Intent intent = new Intent(activity, PermissionsHandler.class);
            intent.putExtra("user", user);
            intent.putExtra("recipient_count", activity.getWorkflowDetails().getUsers().size());
            intent.putExtra("workflow_details", activity.getWorkflowDetails());
            intent.putExtra("is_workflow_locked", activity.isWorkflowLocked());
            activity.startActivityForResult(intent, 95);
        }
        else if (item.getItemId() == ResourceIds.delete_recipient)
        {
            // Deletes by the recipient's server order, not its adapter position, within the
            // package held by PackageCreator.
            DeleteWorkflowUser workflowUser = new DeleteWorkflowUser(PackageCreator.getInstance(activity).getPackageId(), user.getOrder());
            DeleteWorkflowUserTask task = new DeleteWorkflowUserTask(activity);
            task.execute(workflowUser);
        }
        else if (item.getItemId() == ResourceIds.replace_placeholder)
        {
            // Any dialog already registered under the same tag is removed in the same transaction,
            // so repeated taps do not stack two dialogs.
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            DialogFragment fragment = AddRecipientDialog.newInstance(user.getOrder(), user.getSigningOrder(), user.getRole(), user.getPlaceholder());
            Fragment prev = activity.getFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());
            if (prev != null)
            {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            fragment.show(ft, AddRecipientDialog.class.getCanonicalName());
        }
        else if (item.getItemId() == ResourceIds.email_language)
        {
            Intent intent = new Intent(activity, EmailLanguage.class);
            intent.putExtra("user", user);
            activity.startActivityForResult(intent, 100);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindUnorderedRow(final RecipientViewHolder holder, final int position)
    {
        // In a locked workflow the number and the handle are hidden, and the rest of this method's
        // setup is skipped, including listeners and colors.
        if (activity.isWorkflowLocked())
        {
            holder.orderText.setVisibility(View.GONE);
            holder.dragHandle.setVisibility(View.GONE);
        }
        else
        {
            holder.orderText.setVisibility(View.VISIBLE);
            holder.dragHandle.setVisibility(View.VISIBLE);
            // show the recipients current number
            holder.orderText.setText(String.valueOf(position + 1));
            // setup drag and drop on the handle
            holder.dragHandle.setOnTouchListener((v1, event) -> onDragHandleTouch(position, holder, v1, event));
            // If the user-role setting forbids the owner from changing recipients, the listener
            // set just above is removed again, so the handle can no longer start a drag. If no
            // role response is stored, the listener stays.
            GetUserRoleResponse getUserRoleResponse = AppSettings2.getUserRole(activity);
            if (getUserRoleResponse != null && getUserRoleResponse.getUserSetting() != null)
            {
                if (!getUserRoleResponse.getUserSetting().isAllowOwnerChangeRecipient())
                {
                    holder.dragHandle.setOnTouchListener(null);
                }
            }
            // setup row clicks
            holder.orderTouchArea.setOnTouchListener((v, event) -> onOrderHandleTouch(position, v, event));
            // Rows of this kind are not clickable, and the background is cleared. This undoes any
            // state a recycled holder kept from a CUSTOM-workflow binding.
            holder.rowContainer.setClickable(false);
            holder.orderText.setTextColor(activity.getResources().getColor(ColorIds.order_number));
            holder.orderText.setTextSize(14f);
            holder.rowContainer.setBackground(null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindCustomSigningOrderRow(final RecipientViewHolder holder, final int position)
    {
        holder.orderText.setVisibility(View.VISIBLE);
        // Shows the recipient's stored signing order, not its position. Only unlocked, unprocessed
        // rows are clickable and open the signing-order prompt.
        final GetWorkflowDetailsResponse.Users user = activity.getWorkflowDetails().getUsers().get(position);
        // The drag listener is set before the permission check so it can be removed again when
        // owners may not change recipients.
        holder.dragHandle.setOnTouchListener((v1, event) -> onSigningOrderTouch(position, holder, v1, event));
        GetUserRoleResponse getUserRoleResponse = AppSettings2.getUserRole(activity);
        if (getUserRoleResponse != null && getUserRoleResponse.getUserSetting() != null)
        {
            if (!getUserRoleResponse.getUserSetting().isAllowOwnerChangeRecipient())
            {
                holder.dragHandle.setOnTouchListener(null);
            }
        }
        // show the recipients current number
        String text = Integer.toString(activity.getWorkflowDetails().getUsers().get(position).getSigningOrder());
        // A shorter font keeps wider numbers inside the badge. "100" has three characters and gets
        // 10f, while "12" or "-5" has two or fewer and gets 15f.
        if (text.length() > 2)
        {
            // smaller font
            holder.orderText.setTextSize(10f);
        }
        else
        {
            holder.orderText.setTextSize(15f);
        }
        holder.orderText.setText(text);
        // Locked workflows show a disabled badge and hide the handle. Rows whose processStatus is
        // not "UN_PROCESSED" show the disabled badge but keep the handle's visibility unchanged.
        if (activity.isWorkflowLocked())
        {

            holder.orderText.setTextColor(activity.getResources().getColor(ColorIds.order_disabled));
            holder.rowContainer.setBackground(ResourcesCompat.getDrawable(activity.getResources(), DrawableIds.order_background_disabled, activity.getTheme()));

            holder.rowContainer.setClickable(false);
            holder.dragHandle.setVisibility(View.GONE);
        }
        else if (!user.getProcessStatus().equals("UN_PROCESSED"))
        {
            holder.orderText.setTextColor(activity.getResources().getColor(ColorIds.order_disabled));
            holder.rowContainer.setBackground(ResourcesCompat.getDrawable(activity.getResources(), DrawableIds.order_background_disabled, activity.getTheme()));
            // The click listener from an earlier binding is not removed here, and
            // setClickable(false) does not clear it. Only the permission branch below removes it.
            holder.rowContainer.setClickable(false);
        }
        else
        {
            holder.dragHandle.setVisibility(View.VISIBLE);
            holder.orderText.setTextColor(activity.getResources().getColor(ColorIds.order_enabled));
            holder.rowContainer.setBackground(ResourcesCompat.getDrawable(activity.getResources(), DrawableIds.order_background_enabled, activity.getTheme()));
            holder.rowContainer.setClickable(true);
            holder.rowContainer.setOnClickListener(v2 -> promptSigningOrder(holder, position, v2));

        }
        // Runs after the branches above, so a permission denial overrides even an enabled row: the
        // badge turns disabled and the click listener is removed.
        if (getUserRoleResponse != null && getUserRoleResponse.getUserSetting() != null)
        {
            if (!getUserRoleResponse.getUserSetting().isAllowOwnerChangeRecipient())
            {
                holder.orderText.setTextColor(activity.getResources().getColor(ColorIds.order_disabled));
                holder.rowContainer.setBackground(ResourcesCompat.getDrawable(activity.getResources(), DrawableIds.order_background_disabled, activity.getTheme()));
                holder.rowContainer.setClickable(false);
                holder.rowContainer.setOnClickListener(null);
            }
        }
    }


    /**
     * True only when details exist and the workflow type equals "INDIVIDUAL", ignoring case.
     * Missing details count as not individual.
     */
    public boolean isIndividualWorkflow()
    {
        if (activity.getWorkflowDetails() != null)
        {
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public boolean isReorderPending()
    {
        return isReorderPending;
    }


    @Override
    public void onBindViewHolder(RecipientViewHolder holder, int position)
    {
        // The adapter position indexes the activity's user list directly. onBindViewHolder relies
        // on canChangePage and onPageSelected keeping that list and the rows in step.
        final GetWorkflowDetailsResponse.Users user = activity.getWorkflowDetails().getUsers().get(position);
        // fill in text values
        if (user.getUserName() != null)
        {
            holder.nameText.setText(user.getUserName());
            holder.emailText.setText(user.getUserEmail());
        }
        else if (user.getGroupName() != null)
        {
            holder.nameText.setText(user.getGroupName());
            holder.emailText.setText(activity.getString(StringIds.recipient_group));
        }
        else if (user.getPlaceholder() != null)
        {
            holder.nameText.setText(user.getPlaceholder());
            holder.emailText.setText(activity.getString(StringIds.recipient_placeholder));
        }
        if (activity.getWorkflowDetails() != null)
        {
            // PARALLEL and INDIVIDUAL workflows show no numbers or handles. CUSTOM shows signing
            // orders, and every other type, or missing details, shows one-based positions.
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("PARALLEL") || activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL"))
            {
                holder.orderText.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.rowContainer.setBackground(null);

            }
            else if (activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM"))
            {
                bindCustomSigningOrderRow(holder, position);
            }
            else
            {
                bindUnorderedRow(holder, position);
            }
        }
        else
        {
            bindUnorderedRow(holder, position);
        }
        // Rows already processed get disabled menu and handle images and lose the menu click. Only
        // unprocessed rows are tinted with the level-one color and open the menu.
        if (!user.getProcessStatus().equals("UN_PROCESSED"))
        {
            holder.menuButton.setBackgroundResource(DrawableIds.menu_button_disabled);
            holder.dragHandle.setBackgroundResource(DrawableIds.drag_handle_disabled);
            holder.menuButton.setOnClickListener(null);
        }
        else
        {
            SdkUtils.setImageColorFilter(holder.dragHandle, DocumentManager.getLevelOneColor(), activity);
            SdkUtils.setImageColorFilter(holder.menuButton, DocumentManager.getLevelOneColor(), activity);
            holder.menuButton.setOnClickListener(v2 -> onRecipientMenuClick(user, v2));
        }
        // Every user's role must be a key in roleIndexes, because a missing key returns null and
        // unboxing it into an int throws.
        int roleIndex = roleIndexes.get(user.getRole());
        // in an individual workflow every recipient after the first shows the first recipient's role
        if ((position != 0) && isIndividualWorkflow())
        {
            holder.roleSpinner.setEnabled(false);
            roleIndex = roleIndexes.get(activity.getWorkflowDetails().getUsers().get(0).getRole());
        }
        else
        {
            holder.roleSpinner.setEnabled(true);
        }
        // The checks below can only disable the spinner, never enable it. The enabled state is
        // final once the permission check has run.
        if (!user.getProcessStatus().equals("UN_PROCESSED"))
        {
            holder.roleSpinner.setEnabled(false);
        }
        if (activity.isWorkflowLocked())
        {
            holder.roleSpinner.setEnabled(false);
        }
        // In "ONLY_ME" mode the menu button is hidden as well as the role spinner being disabled.
        if (activity.getWorkflowDetails().getWorkflow().getWorkflowMode() != null)
        {
            // if only me then don't allow a change
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowMode().equalsIgnoreCase("ONLY_ME"))
            {
                holder.menuButton.setVisibility(View.GONE);
                holder.roleSpinner.setEnabled(false);
            }
        }

        GetUserRoleResponse getUserRoleResponse = AppSettings2.getUserRole(activity);
        if (getUserRoleResponse != null && getUserRoleResponse.getUserSetting() != null)
        {
            if (!getUserRoleResponse.getUserSetting().isAllowOwnerChangeRecipient())
            {
                holder.roleSpinner.setEnabled(false);
                holder.dragHandle.setBackground(null);
                holder.dragHandle.setBackgroundResource(DrawableIds.drag_handle_disabled);
            }
        }
        List<String> roles = new ArrayList<>(displayRoleIndexes.keySet());
        // The spinner's final enabled state is passed into the item adapter together with the role
        // labels, which are in index order.
        ArrayAdapter<String> roleAdapter = new StringSpinnerAdapter(activity, LayoutIds.spinner_role_item, roles, holder.roleSpinner.isEnabled());
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.roleSpinner.setAdapter(roleAdapter);
        // A tag of 0 marks the programmatic selection that follows, so onItemSelected ignores it.
        // Only a touch, which sets the tag to 1, lets a selection be treated as a user change.
        holder.roleSpinner.setTag(0);
        holder.roleSpinner.setSelection(roleIndex);
        holder.roleSpinner.setOnTouchListener((v1, event) -> {
            v1.setTag(1);
            return false;
        });
        holder.roleSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id)
            {
                // Labels are matched back to role codes by comparing them with the localized
                // strings, and the new role is written into the activity's user list before
                // anything is sent.
                if (((int) parent.getTag()) == 1)
                {
                    view.setTag(0);
                    Recipient recipient = new Recipient();
                    if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(StringIds.role_in_person_host)))
                    {
                        recipient.setRole("INPERSON_HOST");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("INPERSON_HOST");
                    }
                    else if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(StringIds.role_carbon_copy)))
                    {
                        recipient.setRole("CARBON_COPY");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("CARBON_COPY");
                    }
                    else if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(StringIds.role_editor)))
                    {
                        recipient.setRole("EDITOR");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("EDITOR");
                    }
                    else if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(StringIds.role_reviewer)))
                    {

                        recipient.setRole("REVIEWER");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("REVIEWER");
                    }
                    else if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(StringIds.role_signer)))
                    {
                        recipient.setRole("SIGNER");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("SIGNER");
                    }

                    recipient.setRoleChanged(true);
                    // always use the recipients order not the position
                    recipient.setOrder(user.getOrder());
                    // The user type is chosen by which field is non-empty: an email means "user",
                    // then a group name means "group", otherwise "placeholder".
                    if (user.getUserEmail() != null && !user.getUserEmail().isEmpty())
                    {
                        recipient.setName(user.getUserName());
                        recipient.setEmail(user.getUserEmail());
                        recipient.setUserType("user");
                    }
                    else if (user.getGroupName() != null && !user.getGroupName().isEmpty())
                    {
                        recipient.setName(user.getGroupName());
                        recipient.setUserType("group");
                    }
                    else
                    {
                        recipient.setName(user.getPlaceholder());
                        recipient.setUserType("placeholder");
                    }
                    if (activity.getWorkflowDetails() != null)
                    {
                        if (activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM"))
                        {
                            recipient.setSigningOrder(user.getSigningOrder());
                        }
                    }

                    // The update is sent to the server only while a reorder is pending. In either
                    // case the rows are rebound so the new role shows at once.
                    if (isReorderPending())
                    {
                        UpdateRecipient updateRecipient = new UpdateRecipient(PackageCreator.getInstance(activity).getPackageId(), recipient);
                        UpdateRecipientTask task = new UpdateRecipientTask(activity);
                        task.setHideDialog(true);
                        task.execute(updateRecipient);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.recipient_row, parent, false);
        return new RecipientViewHolder(v);
    }


    /**
     * Marks the list as being reordered until onStart clears the flag.
     */
    public void startReorder()
    {
        setReorderPending(true);
    }

    /**
     * Posting defers the notification until the current call stack and layout have finished.
     * notifyWhenIdle re-posts through this method while a layout is still running.
     */
    protected void notifyAfterPost(Handler handler, RecyclerView recyclerView, RecyclerView.Adapter adapter)
    {
        handler.post(() -> notifyWhenIdle(recyclerView, adapter, handler));
    }

    /**
     * Commits a finished drag. For example, dragging the first row down two places gives fromOrder
     * 1 and toOrder 3. Orders 1 and 3 are then re-applied to list indexes 0 and 2, the move is
     * sent as (1, 3), and a full refresh is posted.
     */
    @Override
    public void onStart()
    {

        setReorderPending(false);

        // Equal values mean the row was touched but never moved, so no request is made.
        if (fromOrder != toOrder)
        {
            activity.getWorkflowDetails().getUsers().get(fromOrder - 1).setOrder(fromOrder);
            activity.getWorkflowDetails().getUsers().get(toOrder - 1).setOrder(toOrder);
            ChangeRecipientOrder order = new ChangeRecipientOrder(PackageCreator.getInstance(activity).getPackageId(), fromOrder, toOrder);
            ChangeRecipientOrderTask changeRecipientOrderTask = new ChangeRecipientOrderTask(activity);
            // The thread-pool executor lets this request run in parallel with other AsyncTasks,
            // which otherwise run one at a time.
            changeRecipientOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, order);
            notifyAfterPost(new Handler(), recyclerView, RecipientsAdapter.this);
        }
    }


    public void setReorderPending(final boolean reorderPending)
    {
        this.isReorderPending = reorderPending;
    }

    /**
     * The argument is the list index to remove. The user is removed from the activity's list
     * before notifyItemRemoved so the count and the rows agree.
     */
    @Override
    public void onPageSelected(int positionToDelete)
    {
        activity.getWorkflowDetails().getUsers().remove(positionToDelete);
        notifyItemRemoved(positionToDelete);
    }


    /**
     * Builds the options menu for the user stored in the anchor's tag. Each rule below only shows,
     * hides, enables or disables items, and later rules override earlier ones.
     */
    public void showRecipientMenu(final View anchorView)
    {
        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        popupMenu.getMenuInflater().inflate(MenuIds.recipient_options, popupMenu.getMenu());
        final GetWorkflowDetailsResponse.Users user = (GetWorkflowDetailsResponse.Users) anchorView.getTag();
        boolean isAllowed = false;
        if (AppSettings2.getSystemSettings(activity) != null)
        {
            isAllowed = AppSettings2.getSystemSettings(activity).isAllowChangingLanguage();
        }
        // Email language is made visible only for guest users, and only when system settings exist
        // and allow changing the language.
        if (user.isGuestUser() && isAllowed)
        {
            popupMenu.getMenu().findItem(ResourceIds.email_language).setVisible(true);
        }
        if (user.getPlaceholder() != null && !user.getPlaceholder().isEmpty())
        {
            popupMenu.getMenu().findItem(ResourceIds.replace_placeholder).setVisible(true);
        }
        // In an individual workflow only the recipient with order 1 can change security and
        // permissions, matching the shared role shown in onBindViewHolder.
        if (isIndividualWorkflow() && user.getOrder() != 1)
        {
            popupMenu.getMenu().findItem(ResourceIds.access_security).setEnabled(false);
            popupMenu.getMenu().findItem(ResourceIds.permissions).setEnabled(false);
        }
        if (user.getRole().equalsIgnoreCase("CARBON_COPY"))
        {
            popupMenu.getMenu().findItem(ResourceIds.access_security).setEnabled(false);
            popupMenu.getMenu().findItem(ResourceIds.permissions).setEnabled(false);
        }
        // When the workflow is locked, delete is always disabled, while edit stays enabled only
        // for placeholders.
        if (activity.isWorkflowLocked())
        {
            if (user.getPlaceholder() == null || user.getPlaceholder().isEmpty())
            {
                popupMenu.getMenu().findItem(ResourceIds.edit_recipient).setEnabled(false);
            }
            popupMenu.getMenu().findItem(ResourceIds.delete_recipient).setEnabled(false);

        }
        GetUserRoleResponse getUserRoleResponse = AppSettings2.getUserRole(activity);
        if (getUserRoleResponse != null && getUserRoleResponse.getUserSetting() != null)
        {
            // When owners may not change recipients, replace, edit and delete are hidden whatever
            // the checks above decided.
            if (!getUserRoleResponse.getUserSetting().isAllowOwnerChangeRecipient())
            {
                if (popupMenu.getMenu().findItem(ResourceIds.replace_placeholder).isVisible())
                {
                    popupMenu.getMenu().findItem(ResourceIds.replace_placeholder).setVisible(false);
                }
                popupMenu.getMenu().findItem(ResourceIds.edit_recipient).setVisible(false);
                popupMenu.getMenu().findItem(ResourceIds.delete_recipient).setVisible(false);
            }
        }
        popupMenu.setOnMenuItemClickListener(item -> onRecipientMenuItemSelected(user, item));
        popupMenu.show();
    }


    /**
     * Called for each one-row step of a drag. The two users swap their orders and then their list
     * slots, and toOrder tracks the moving row. For example, moving from 0 to 1 sets toOrder to 2,
     * gives the old position 0 order 2 and position 1 order 1, then swaps them.
     */
    @Override
    public boolean canChangePage(int oldPosition, int newPosition)
    {
        toOrder = newPosition + 1;
        activity.getWorkflowDetails().getUsers().get(oldPosition).setOrder(toOrder);
        activity.getWorkflowDetails().getUsers().get(newPosition).setOrder(oldPosition + 1);
        Collections.swap(activity.getWorkflowDetails().getUsers(), oldPosition, newPosition);
        notifyItemMoved(oldPosition, newPosition);
        return true;
    }

    /**
     * Sends a new signing order for the row's recipient. It builds the request from the stored
     * user, using the user type to pick name and email, and refreshes the login first if the
     * stored expiry has passed.
     */
    public void updateSigningOrder(int position, int signingOrder)
    {
        final GetWorkflowDetailsResponse.Users user = activity.getWorkflowDetails().getUsers().get(position);

        Recipient recipient = new Recipient();
        recipient.setOrder(user.getOrder());
        recipient.setSigningOrder(signingOrder);
        recipient.setRole(user.getRole());
        recipient.setUserType(user.getUserType());
        if (TextUtils.equals(user.getUserType(), "user"))
        {

            recipient.setName(user.getUserName());
            recipient.setEmail(user.getUserEmail());
        }
        else if (TextUtils.equals(user.getUserType(), "group"))
        {
            recipient.setName(user.getGroupName());
        }
        else
        {
            recipient.setName(user.getPlaceholder());
        }
        // The expiry is read from app settings under "expires_in", with a default of 0 when
        // nothing is stored.
        long timeInSeconds = AppSettings2.getLong("expires_in", 0L);
        // On an expired session the update is sent only from onSuccess, after re-authentication. A
        // failed refresh goes to the activity's unauthorized handling and nothing is sent.
        if ((SdkUtils.isExpired(timeInSeconds)))
        {
            // login again
            AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback()
            {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse)
                {
                    UpdateRecipient updateRecipient = new UpdateRecipient(PackageCreator.getInstance(activity).getPackageId(), recipient);
                    UpdateRecipientSigningOrderTask updateRecipientSigningOrderTask = new UpdateRecipientSigningOrderTask(activity);
                    updateRecipientSigningOrderTask.execute(updateRecipient);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse)
                {
                    activity.handleUnauthorized(authenticationResponse);
                }
            });
        }
        else
        {
            UpdateRecipient updateRecipient = new UpdateRecipient(PackageCreator.getInstance(activity).getPackageId(), recipient);
            UpdateRecipientSigningOrderTask updateRecipientSigningOrderTask = new UpdateRecipientSigningOrderTask(activity);
            updateRecipientSigningOrderTask.execute(updateRecipient);
        }
    }


    /**
     * Counts the activity's user list directly, so the count follows any change made to that list
     * elsewhere.
     */
    @Override
    public int getItemCount()
    {
        return activity.getWorkflowDetails().getUsers().size();
    }


    /**
     * Caches the row's views once per inflated layout so binding does not look them up again. The
     * load callbacks switch the row background between transparent and light gray.
     */
    public static class RecipientViewHolder extends RecyclerView.ViewHolder implements LoadListener
    {
        public final TextView nameText;
        public final TextView emailText;
        public final TextView orderText;
        public final ImageView dragHandle;
        public final ImageView menuButton;
        public final Spinner roleSpinner;
        public final View orderTouchArea;
        /**
         * Not final, unlike the other view fields.
         */
        public RelativeLayout rowContainer;

        public RecipientViewHolder(final View rootView)
        {
            super(rootView);
            nameText = rootView.findViewById(ResourceIds.recipient_name);
            emailText = rootView.findViewById(ResourceIds.recipient_email);
            orderText = rootView.findViewById(ResourceIds.recipient_order);
            dragHandle = rootView.findViewById(ResourceIds.drag_handle);
            menuButton = rootView.findViewById(ResourceIds.recipient_menu);
            roleSpinner = rootView.findViewById(ResourceIds.role_spinner);
            rowContainer = rootView.findViewById(ResourceIds.order_container);
            orderTouchArea = rootView.findViewById(ResourceIds.order_touch_area);
        }

        @Override
        public void onLoadStarted()
        {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onLoadFinished()
        {
            itemView.setBackgroundColor(Color.LTGRAY);
        }



    }
}
