/*
 * Lets the user sign in to OneDrive, browse its folders and pick one file, which is downloaded to
 * a temp file whose name is returned as the "file_name" extra. onCreate starts login in
 * connectOneDrive, whose success callback keeps the client and lists the root; later folder loads
 * go through loadFolder. items holds the current page and is shared by the list adapter and the
 * click handler, while folderStack holds the folder ids to go back to. A file click checks the
 * size limit and the file type, then startDownload runs a download task with a progress dialog.
 * onDownloadProgress and onDownloadFinished update that dialog and set the result.
 */
package com.calrenor.sdk.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;
import com.onedrive.sdk.extensions.OneDriveClient;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.adapters.FileListAdapter;
import com.calrenor.sdk.fragments.DownloadProgressDialog;
import com.calrenor.sdk.helper.ImageFileUtils;
import com.calrenor.sdk.onedrive.OneDriveDownloadTask;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class OneDrive extends AuthenticatedActivity {

    /**
     * Set only in the login success callback; folder loads and the root listing go through it.
     */
    private IOneDriveClient oneDriveClient;

    private FileListAdapter adapter;

    private ListView fileList;
    private ProgressDialog progressDialog;
    private TextView emptyView;
    /**
     * Ids of folders to return to. Each folder click pushes the id of the folder being left, and
     * back pops one and reloads it.
     */
    private Stack<String> folderStack;

    private List<Item> items;

    private DownloadProgressDialog downloadDialog;

    /**
     * Temp file of the current download; its name becomes the result once the download succeeds.
     */
    private File downloadFile;

    /**
     * Set by cancelDownload so onDownloadFinished does not return a result for a cancelled
     * download.
     */
    private boolean downloadCancelled;

    /**
     * Raw "max_file_size" extra: either "UNLIMITED" (any case) or a number, parsed on each file
     * click.
     */
    private String maxFileSize;

    /**
     * Last byte count posted to the dialog, used to skip repeated progress reports.
     */
    private Long lastBytesTransferred = 0L;

    /**
     * Lists a folder's children by id. On failure it shows an error and closes; on success it
     * replaces items and shows the empty view instead of the list when the page is empty.
     */
    private void loadFolder(String folderId) {
        showProgress();

        oneDriveClient.getDrive().getItems(folderId).getChildren().buildRequest().get(new ICallback<IItemCollectionPage>() {
            @Override
            public void failure(ClientException ex) {
                ex.printStackTrace();
                dismissProgress();
                DialogUtils.showErrorDialog(OneDrive.this, getString(StringIds.genericError), (d, w) -> {
                    finish();
                });
            }

            @Override
            public void success(IItemCollectionPage result) {
                // Only the current page of children is shown.
                items = result.getCurrentPage();

                if (items == null || items.isEmpty()) {
                    fileList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    fileList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // The adapter gets the same list as items, so a click position indexes both alike.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                dismissProgress();
            }
        });
    }

    private void setupFileList() {
        fileList = findViewById(ResourceIds.listView);
        // items is still null here; the adapter receives the real list in the load callbacks.
        adapter = new FileListAdapter(this, items);
        fileList.setAdapter(adapter);

        fileList.setOnItemClickListener((parent, view, i, i2) -> {
            onFileItemClick(parent, view, i, i2);
        });
    }

    private void cancelDownload(OneDriveDownloadTask task, View view) {
        try {
            // The flag is set before cancelling so onDownloadFinished sees it. Exceptions from
            // cancel or dismiss are ignored.
            downloadCancelled = true;
            task.cancel(true);
            downloadDialog.dismiss();
        } catch (Exception e) {

        }
    }

    private void onFileItemClick(AdapterView parent, View view, int i, long id) {
        // A non-null folder facet marks a folder. The clicked item's parent is the folder now on
        // screen, so its id is pushed. Example: at root R, clicking folder A pushes R and lists A;
        // back then reloads R by its id.
        if (items.get(i).folder != null) {
            ItemReference ref = items.get(i).parentReference;
            folderStack.push(ref.id);
            loadFolder(items.get(i).id);
        } else {
            final Item fileItem = items.get(i);

            // Example: "UNLIMITED" lets any size through, while "2048" admits only sizes strictly
            // below 2048. An accepted file of an unsupported type is ignored with no message; a
            // file that is too large closes the picker with RESULT_CANCELED.
            long maxFileSizeKb = maxFileSize.equalsIgnoreCase("UNLIMITED") ? Long.MAX_VALUE : Long.parseLong(maxFileSize);

            if (fileItem.size < maxFileSizeKb) {
                if (SdkUtils.isSupportedFileType(fileItem.name))
                    startDownload(fileItem, ImageFileUtils.getTempFile(this, fileItem.name));
            } else {
                showMessage(getString(StringIds.fileSizeExceeded));
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    private void connectOneDrive() {

        // This loading dialog stays up through login and the root listing, and loadRootItems
        // dismisses it.
        progressDialog = ProgressDialog.show(OneDrive.this, "", getString(StringIds.loading));

        com.onedrive.sdk.core.IClientConfig client = com.onedrive.sdk.core.DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readwrite", "wl.offline_access"};
            }
        });

        ICallback<IOneDriveClient> callback = new ICallback<IOneDriveClient>() {
            @Override
            public void failure(ClientException ex) {
                // Only a failure whose message mentions "Code Connection is not available" shows
                // an error before closing. Every other failure, including a null exception, closes
                // without a message.
                if (ex != null && ex.getMessage().contains("Code Connection is not available")) {
                    dismissProgress();
                    DialogUtils.showErrorDialog(OneDrive.this, getString(StringIds.genericError), (d, w) -> {
                        finish();
                    });
                } else {
                    dismissProgress();
                    finish();
                }
            }

            @Override
            public void success(IOneDriveClient client) {
                oneDriveClient = client;
                loadRootItems();

                // Records that a OneDrive login has succeeded; it is set after the root request
                // has been started.
                AppSettings2.saveBoolean("key_one_drive_login", true);
            }

        };

        new OneDriveClient.Builder().fromConfig(client).loginAndBuildClient(OneDrive.this, callback);
    }

    /**
     * Replaces the field with a new dialog on each folder load; dismissProgress closes whichever
     * dialog is current.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.show(OneDrive.this, "", getString(StringIds.loading));
    }

    private void startDownload(Item fileItem, File file) {
        downloadFile = file;
        downloadCancelled = false;

        // toString on the raw JSON value keeps its surrounding quotes, so they are stripped to
        // leave a plain URL.
        String downloadUrl = fileItem.getRawObject().get("@content.downloadUrl").toString().replace("\"", "");
        // The task receives the same fileItem.size value that was checked against the limit.
        final OneDriveDownloadTask task = new OneDriveDownloadTask(OneDrive.this, downloadUrl, file, fileItem.size);

        // Cancelling from the dialog goes through cancelDownload, which needs this task.
        downloadDialog = new DownloadProgressDialog(this, file.getName(), (view) -> {
            cancelDownload(task, view);
        });

        downloadDialog.show();
        task.execute();
    }

    private void loadRootItems() {
        // Same handling as loadFolder, but it starts from the drive root instead of an item id.
        oneDriveClient.getDrive().getRoot().getChildren().buildRequest().get(new ICallback<IItemCollectionPage>() {
            @Override
            public void failure(ClientException ex) {
                Log.d("tag", "Failure ");

                dismissProgress();
                DialogUtils.showErrorDialog(OneDrive.this, getString(StringIds.genericError), (d, w) -> {
                    finish();
                });
            }

            @Override
            public void success(IItemCollectionPage result) {
                Log.d("tag", "Success ");

                items = result.getCurrentPage();

                if (items == null || items.isEmpty()) {
                    fileList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    fileList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                dismissProgress();
            }
        });
    }

    /**
     * Skips the dismiss once the activity is finishing or destroyed, since its window may already
     * be gone.
     */
    public void dismissProgress() {
        if (!this.isFinishing() && !this.isDestroyed())
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
    }

    public void onDownloadProgress(Long aLong, Long aLong2, Long aLong3) {
        // Repeated reports with the same first value are dropped. Because the field starts at 0,
        // an initial report of 0 is dropped too.
        if (!lastBytesTransferred.equals(aLong)) {
            downloadDialog.postProgress(aLong, aLong2, aLong3);
            lastBytesTransferred = aLong;
        }
    }

    /**
     * Success returns the temp file's name with RESULT_OK and closes. Failure shows an error and
     * keeps the activity open, and a cancelled download only closes the dialog.
     */
    public void onDownloadFinished(boolean downloadFailed) {
        downloadDialog.dismiss();
        if (!downloadCancelled && !downloadFailed) {
            final Intent intent = new Intent();
            intent.putExtra("file_name", downloadFile.getName());
            setResult(RESULT_OK, intent);
            finish();
        }

        if (downloadFailed) {
            DialogUtils.showErrorDialog(this, getString(StringIds.genericError));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first walks up the folder stack, reloading each stored id; only when the stack is
        // empty does it leave the activity.
        if (!folderStack.empty()) {
            String folderName = folderStack.pop();
            loadFolder(folderName);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityOneDrive);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setupToolbar(getString(StringIds.oneDriveTitle), false);

        folderStack = new Stack<>();

        emptyView = findViewById(ResourceIds.emptyView);
        maxFileSize = getIntent().getStringExtra("max_file_size");

        // Login is started before the list is set up; the list fills only once a load callback
        // succeeds.
        connectOneDrive();
        setupFileList();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.search, menu);
        // The search action from the shared menu is hidden, so this screen offers no search.
        menu.findItem(ResourceIds.actionSearch).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onSupportNavigateUp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
