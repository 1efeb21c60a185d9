/*
 * Lets the user pick a package's workflow type with a radio group and set the continue-on-decline
 * switch, then saves both. onCreate reads the workflow, the lock flag and the recipient count from
 * the intent extras, checks the matching radio button, tints the controls and disables them when
 * the workflow is locked. selectedRadio is the shared state: selectWorkflowType and onTypeChanged
 * set it, and getSelectedWorkflowType maps its label back to a type string. The save item may
 * first ask for confirmation, then saveWorkflow refreshes an expired login if needed before
 * starting UpdateWorkflowDetailsTask.
 */
package com.calrenor.sdk.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.core.graphics.drawable.DrawableCompat;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateWorkflowDetailsTask;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.util.SdkUtils;

public class WorkflowSelector extends AuthenticatedActivity {

  private GetWorkflowDetailsResponse.Workflow workflow;
  /**
   * When true, the radio buttons and switch are disabled and the save item is hidden.
   */
  private boolean workflowLocked = false;
  private RadioGroup typeGroup;
  /**
   * Read by getSelectedWorkflowType; it stays null when nothing is checked.
   */
  private RadioButton selectedRadio;
  private Switch continueSwitch;

  private void showConfirmDialog() {
    SdkUtils.showConfirmationDialog(
        this,
        getString(StringIds.workflowChangeConfirmation),
        (dialogInterface, i) -> onConfirmClicked(dialogInterface, i),
        (dialogInterface, i) -> {
          // The negative button only closes the dialog; nothing is saved.
          dialogInterface.dismiss();
          dialogInterface.cancel();
        });
  }

  private void disableIfLocked() {
    if (workflowLocked) {
      for (int i = 0; i < typeGroup.getChildCount(); i++) {
        typeGroup.getChildAt(i).setEnabled(false);
      }

      continueSwitch.setEnabled(false);
    }
  }


  private void onTypeChanged(RadioGroup radioGroup, int i) {
    // Reads the checked id from the group instead of the callback arguments. Choosing the
    // individual type hides the continue-on-decline option, and any other type shows it.
    int selectedRadioId = typeGroup.getCheckedRadioButtonId();
    this.selectedRadio = findViewById(selectedRadioId);

    if (selectedRadioId == ResourceIds.radioIndividual) {
      findViewById(ResourceIds.continueOnDeclineLayout).setVisibility(View.GONE);
    } else {
      findViewById(ResourceIds.continueOnDeclineLayout).setVisibility(View.VISIBLE);
    }
  }

  private void onConfirmClicked(DialogInterface dialog, int id) {
    saveWorkflow();
  }

  public void selectWorkflowType(String workflowType) {
    // A type outside these four, including "SEQUENTIAL", leaves the current selection unchanged.
    switch (workflowType) {
      case "PARALLEL":
        selectedRadio = findViewById(ResourceIds.radioParallel);
        selectedRadio.setChecked(true);
        break;
      case "CUSTOM":
        selectedRadio = findViewById(ResourceIds.radioCustom);
        selectedRadio.setChecked(true);
        break;
      case "SERIAL":
        selectedRadio = findViewById(ResourceIds.radioSerial);
        selectedRadio.setChecked(true);
        break;
      case "INDIVIDUAL":
        selectedRadio = findViewById(ResourceIds.radioIndividual);
        selectedRadio.setChecked(true);
        break;
    }
  }

  public void saveWorkflow() {
    // When the stored expiry has passed, the token is refreshed first and the same request is sent
    // only after authentication succeeds. The request carries the package id, the selected type
    // (null when no label matches), the switch state and null.
    if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
      AuthenticationManager.getInstance().initLogin(WorkflowSelector.this,"refresh_token");
      AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
        @Override
        public void onSuccess(AuthenticationResponse authenticationResponse) {
          UpdateWorkflowDetails updateWorkflowDetails = new UpdateWorkflowDetails(
                  PackageCreator.getInstance(WorkflowSelector.this).getPackageId(),
                  getSelectedWorkflowType(), continueSwitch.isChecked(), null);

          new UpdateWorkflowDetailsTask(WorkflowSelector.this).execute(updateWorkflowDetails);
        }

        @Override
        public void onFailure(AuthenticationResponse authenticationResponse) {
          // handleUnauthorized finishes the screen only on a 401; other failures leave it open
          // without saving.
          handleUnauthorized(authenticationResponse);
        }
      });
    } else {
      UpdateWorkflowDetails updateWorkflowDetails = new UpdateWorkflowDetails(
              PackageCreator.getInstance(this).getPackageId(),
              getSelectedWorkflowType(), continueSwitch.isChecked(), null);

      new UpdateWorkflowDetailsTask(WorkflowSelector.this).execute(updateWorkflowDetails);
    }
  }

  @Override
  public void applyThemeTints() {
    super.applyThemeTints();

    ((RadioButton) findViewById(ResourceIds.radioSerial))
        .setButtonTintList(createButtonTintList());
    ((RadioButton) findViewById(ResourceIds.radioParallel))
        .setButtonTintList(createButtonTintList());
    ((RadioButton) findViewById(ResourceIds.radioIndividual))
        .setButtonTintList(createButtonTintList());
    ((RadioButton) findViewById(ResourceIds.radioCustom))
        .setButtonTintList(createButtonTintList());

    // Uses the inherited list built in super.onCreate, so checked thumbs take the level-two color
    // and others the disabled color.
    DrawableCompat.setTintList(continueSwitch.getThumbDrawable(),
        this.buttonTintList);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activityWorkflowSelector);

    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    setupToolbar(getString(StringIds.workflowTypeTitle), true);

    // Both extras are optional; without a workflow, no radio button is pre-checked and the switch
    // keeps its layout default.
    workflow = (GetWorkflowDetailsResponse.Workflow) getIntent().getSerializableExtra("workflow");
    workflowLocked = getIntent().getBooleanExtra("is_workflow_locked", false);

    typeGroup = findViewById(ResourceIds.workflowTypeGroup);

    if (workflow != null) {
      selectWorkflowType(workflow.getWorkflowType());
    }

    // Registered after the initial selection, so the check made by selectWorkflowType does not run
    // onTypeChanged.
    typeGroup.setOnCheckedChangeListener(
        (radioGroup, i) -> onTypeChanged(radioGroup, i));

    continueSwitch = findViewById(ResourceIds.continueOnDeclineSwitch);

    if (workflow != null) {
      continueSwitch.setChecked(workflow.isContinueOnDecline());
    }

    // Must follow the lookup of continueSwitch, which applyThemeTints and disableIfLocked both
    // use.
    applyThemeTints();

    disableIfLocked();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuIds.saveMenu, menu);

    // Inflated before super so the base class also tints this item's icon.
    menu.findItem(ResourceIds.actionSave).setVisible(!workflowLocked);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == ResourceIds.actionSave) {

      final String workflowType = getSelectedWorkflowType();

      // For example, with 3 recipients, changing SERIAL to INDIVIDUAL asks for confirmation, while
      // SERIAL to PARALLEL, or any change with no recipients or no original workflow, saves at
      // once.
      if (getIntent().getIntExtra("recipient_count", 0) > 0 && workflow != null
          && isTransitionAllowed(workflow.getWorkflowType(), workflowType)) {
        showConfirmDialog();
      } else {
        saveWorkflow();
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    tintMenuItemTitle(menu.findItem(ResourceIds.actionSave));

    return super.onPrepareOptionsMenu(menu);
  }

  public String getSelectedWorkflowType() {
    if (selectedRadio == null) {
      return null;
    }
    // Matches the checked button's label case-insensitively against the localized names, so labels
    // must equal those strings.
    if (selectedRadio.getText().toString()
        .equalsIgnoreCase(getString(StringIds.workflowSerial))) {
      return "SERIAL";
    } else if (selectedRadio.getText().toString()
        .equalsIgnoreCase(getString(StringIds.workflowParallel))) {
      return "PARALLEL";
    } else if (selectedRadio.getText().toString()
        .equalsIgnoreCase(getString(StringIds.workflowIndividual))) {
      return "INDIVIDUAL";
    } else if (selectedRadio.getText().toString()
        .equalsIgnoreCase(getString(StringIds.workflowCustom))) {
      return "CUSTOM";
    } else {
      return null;
    }
  }

  // True when the change crosses between an individual workflow and a shared one,
  // which has to be confirmed before saving.
  public boolean isTransitionAllowed(String oldWorkflowType, String newWorkflowType) {
    boolean transitionAllowed = true;

    // For example, PARALLEL to INDIVIDUAL and INDIVIDUAL to CUSTOM return true; PARALLEL to
    // SERIAL, INDIVIDUAL to INDIVIDUAL and an old type not listed here return false.
    if (oldWorkflowType.equals("SERIAL")
        || oldWorkflowType.equals("SEQUENTIAL")
        || oldWorkflowType.equals("PARALLEL")
        || oldWorkflowType.equals("CUSTOM")) {
      if ("INDIVIDUAL".equals(newWorkflowType)) {
        transitionAllowed = true;
      } else{
        transitionAllowed=false;
      }
    } else if (oldWorkflowType.equals("INDIVIDUAL")) {
      if (newWorkflowType.equals("SERIAL")
          || newWorkflowType.equals("SEQUENTIAL")
          || newWorkflowType.equals("PARALLEL")
          || newWorkflowType.equals("CUSTOM")) {
        transitionAllowed = true;
      } else{
        transitionAllowed=false;
      }
    }
    else{
      transitionAllowed=false;
    }

    return transitionAllowed;
  }
}
