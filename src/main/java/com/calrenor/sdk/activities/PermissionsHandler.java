package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.calrenor.sdk.R;
import com.calrenor.sdk.adapters.PermissionAdapter;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowPermissions;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowPermissions;
import com.calrenor.sdk.apis.v3.recipients.requests.UpdateWorkflowPermissionsRequest;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowPermissionsResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.GetWorkflowPermissionsTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateWorkflowPermissionsTask;
import com.calrenor.sdk.models.PermissionItem;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What one recipient ("user") may do with the package: download, print, add text or attachments,
 * change recipients, and the legal notice to agree to (row 5, from the allowed notices). Saving may
 * apply them to all "recipient_count" recipients. A locked workflow is shown read-only.
 */
public class PermissionsHandler extends AuthenticatedActivity {
    private static final int LEGAL_NOTICE = 5;

    private GetWorkflowDetailsResponse.Users user;
    private boolean locked;
    private final ArrayList<PermissionItem> items = new ArrayList<>();
    private GetWorkflowPermissionsResponse.LegalNotice.AllowedNotice[] notices;
    private ListView listView;
    private Spinner noticeSpinner;
    private View noticeSection;
    private Switch applyToAllSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        setupToolbar(getString(R.string.menuPermissions), true);
        user = (GetWorkflowDetailsResponse.Users) getIntent().getSerializableExtra("user");
        locked = getIntent().getBooleanExtra("is_workflow_locked", false);
        ((TextView) findViewById(R.id.permissions_recipient)).setText(user.getUserName() != null ? user.getUserName()
                : user.getGroupName() != null ? user.getGroupName() : user.getPlaceholder());
        listView = findViewById(R.id.permissions_list);
        noticeSpinner = findViewById(R.id.permissions_notice);
        noticeSection = findViewById(R.id.permissions_notice_section);
        applyToAllSwitch = findViewById(R.id.permissions_apply_all);
        applyToAllSwitch.setVisibility(getIntent().getIntExtra("recipient_count", 1) > 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.permissions_notice_preview).setOnClickListener(v -> previewNotice());
        GetWorkflowPermissions request = new GetWorkflowPermissions(
                ((GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details")).getPackageId(),
                String.valueOf(user.getOrder()));
        new GetWorkflowPermissionsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /** The recipient whose permissions these are. */
    public GetWorkflowDetailsResponse.Users getSettings() {
        return user;
    }

    public void onPermissionsLoaded(GetWorkflowPermissionsResponse response) {
        items.clear();
        items.add(new PermissionItem(getString(R.string.permissionDownload), response.isDownload()));
        items.add(new PermissionItem(getString(R.string.permissionPrint), response.isPrint()));
        items.add(new PermissionItem(getString(R.string.permissionAddText), response.isAddText()));
        items.add(new PermissionItem(getString(R.string.permissionAddAttachment), response.isAddAttachment()));
        items.add(new PermissionItem(getString(R.string.permissionChangeRecipients),
                user.getPermission() != null && user.getPermission().isChangeRecipients()));
        GetWorkflowPermissionsResponse.LegalNotice notice = response.getLegalNotice();
        boolean noticeOn = notice != null && notice.isEnabled();
        items.add(new PermissionItem(getString(R.string.permissionLegalNotice), noticeOn));
        notices = notice != null ? notice.getAllowedNotices() : null;
        List<String> names = new ArrayList<>();
        int selected = 0;
        if (notices != null) {
            for (int i = 0; i < notices.length; i++) {
                names.add(notices[i].getLegalNoticeName());
                if (notice.getDefaultNotice() != null && notices[i].getLegalNoticeId() != null
                        && notices[i].getLegalNoticeId().equals(notice.getDefaultNotice().getLegalNoticeId())) {
                    selected = i;
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        noticeSpinner.setAdapter(adapter);
        noticeSpinner.setSelection(selected);
        onLegalNoticeChanged(noticeOn);
        listView.setAdapter(new PermissionAdapter(this, R.layout.permission_row, items));
        listView.setEnabled(!locked);
    }

    /** The notice chooser shows while the legal notice row is on and there are notices to choose from. */
    public void onLegalNoticeChanged(boolean enabled) {
        noticeSection.setVisibility(enabled && notices != null && notices.length > 0 ? View.VISIBLE : View.GONE);
    }

    private void previewNotice() {
        int i = noticeSpinner.getSelectedItemPosition();
        if (notices == null || i < 0 || i >= notices.length) {
            return;
        }
        Intent intent = new Intent(this, LegalNoticeViewer.class);
        intent.putExtra("legal_notice_content", notices[i].getLegalNoticeHtml());
        intent.putExtra("is_agree_hide", true);
        startActivity(intent);
    }

    private void save() {
        UpdateWorkflowPermissionsRequest.Permissions permissions = new UpdateWorkflowPermissionsRequest.Permissions();
        permissions.setDownload(items.get(0).isChecked());
        permissions.setPrint(items.get(1).isChecked());
        permissions.setAddText(items.get(2).isChecked());
        permissions.setAddAttachment(items.get(3).isChecked());
        permissions.setChangeRecipients(items.get(4).isChecked());
        UpdateWorkflowPermissionsRequest.Permissions.LegalNotice notice = new UpdateWorkflowPermissionsRequest.Permissions.LegalNotice();
        notice.setEnabled(items.get(LEGAL_NOTICE).isChecked());
        int i = noticeSpinner.getSelectedItemPosition();
        if (notice.isEnabled() && notices != null && i >= 0 && i < notices.length) {
            notice.setLegalNoticeName(notices[i].getLegalNoticeName());
        }
        permissions.setLegalNotice(notice);
        UpdateWorkflowPermissionsRequest request = new UpdateWorkflowPermissionsRequest();
        request.setPermissions(permissions);
        request.setApplyToAll(applyToAllSwitch.getVisibility() == View.VISIBLE && applyToAllSwitch.isChecked());
        String packageId = ((GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details")).getPackageId();
        new UpdateWorkflowPermissionsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new UpdateWorkflowPermissions(packageId, user.getOrder(), request));
    }

    public void onPermissionsUpdated(Response response) {
        if (SdkUtils.isSuccessResponse(response, this)) {
            setResult(RESULT_OK);
            finish();
        } else if (response != null) {
            DialogUtils.showErrorDialog(this, response.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!locked) {
            getMenuInflater().inflate(R.menu.email_language, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.actionDone && !items.isEmpty()) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
