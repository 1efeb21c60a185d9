/*
 * Browses a Dropbox account folder by folder and downloads one chosen file into a temp file,
 * returning its name to the caller. onCreate starts OAuth when no account is linked, and onResume
 * passes the auth result to DropboxAuthHelper. Listings are requested through DropBoxTask and
 * shown by onFolderListLoaded. Opening a folder pushes the current path on pathStack; Back or Up
 * pops it, and leaves only when the stack is empty. A file tap checks size and type, then
 * downloadFile runs on a new thread while progress callbacks replace a spinner with a
 * DownloadProgressDialog that can cancel the stream.
 */
package com.calrenor.sdk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.calrenor.sdk.R;
import com.calrenor.sdk.adapters.DropboxFileAdapter;
import com.calrenor.sdk.asynctasks.v3.documents.DropBoxTask;
import com.calrenor.sdk.dropbox.DropboxAuthHelper;
import com.calrenor.sdk.dropbox.DropboxClientHolder;
import com.calrenor.sdk.dropbox.ProgressOutputStream;
import com.calrenor.sdk.fragments.DownloadProgressDialog;
import com.calrenor.sdk.helper.ImageFileUtils;
import com.calrenor.sdk.http.KeystoreCipher;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

public class DropBox extends AuthenticatedActivity {

    private DownloadProgressDialog downloadNotifier;
    /**
     * The empty string is the starting path and the bottom value of pathStack.
     */
    private String currentPath = "";
    /**
     * Either "UNLIMITED" in any case or a decimal byte count, parsed on each file tap.
     */
    private String maxFileSize;
    /**
     * This one list is shared with the adapter and refilled in place, so notifyDataSetChanged sees
     * new entries.
     */
    private ArrayList<Metadata> entries;
    private DropboxFileAdapter entriesAdapter;
    private TextView emptyText;
    private Stack<String> pathStack;
    /**
     * Limits the OAuth start to one successful attempt per activity instance.
     */
    private boolean firstAuth = true;
    private ListView listView;
    private ProgressOutputStream downloader;
    private DropboxAuthHelper dropBoxAuth;
    /**
     * Set by the cancel button; it suppresses the error dialog and stops the progress dialog from
     * appearing.
     */
    private boolean cancelled;
    /**
     * Written on the download thread and read on the UI thread in finishDownloadProgress, hence
     * volatile.
     */
    private volatile boolean downloadEnded;

    private void showToastError() {
        DialogUtils.showErrorDialog(this, getString(R.string.download_failed));
    }

    /**
     * Runs on the worker thread started by startDownload. On success it returns the file name with
     * RESULT_OK and finishes. On any exception, including a cancelled stream, the partial file is
     * deleted and an error dialog is posted only if the user did not cancel.
     */
    private void downloadFile(File file, FileMetadata md, ProgressDialog progressDialog) {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            downloader = new ProgressOutputStream(md.getSize(), outputStream,
                    (bytesWritten, totalSize) -> onDownloadProgress(
                            progressDialog, bytesWritten, totalSize));
            // Download the file.
            DropboxClientHolder.getClient().files().download(md.getPathLower(), md.getRev())
                    .download(downloader);
            Intent intent = new Intent();
            intent.putExtra("file_name", file.getName());
            setResult(RESULT_OK, intent);
            downloadEnded = true;
            downloadNotifier.dismiss();
            finish();
        } catch (Exception e) {
            file.delete();
            if (!isDestroyed() && !isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Error downloading file
            if (!cancelled) {
                runOnUiThread(this::showToastError);
            }
        } finally {
            downloadEnded = true;
            downloadNotifier.dismiss();
        }
    }

    private void onEntryClicked(AdapterView<?> adapterView, View view, int index, long id) {
        if (entries.get(index) instanceof FolderMetadata) {
            pathStack.push(currentPath);
            currentPath = entries.get(index).getPathLower();
            loadFolder(currentPath);
        } else {
            FileMetadata dropboxFile = (FileMetadata) entries.get(index);
            // Examples: "unlimited" gives Long.MAX_VALUE, "10485760" gives that many bytes, and a
            // file must be strictly smaller; any other non-numeric text throws
            // NumberFormatException here.
            long maxSize = maxFileSize.equalsIgnoreCase("UNLIMITED") ? Long.MAX_VALUE :
                    Long.parseLong(maxFileSize);
            if (dropboxFile.getSize() < maxSize) {
                // An unsupported type makes the tap do nothing.
                if (SdkUtils.isSupportedFileType(dropboxFile.getName())) {
                    File file = ImageFileUtils.getTempFile(DropBox.this,
                            dropboxFile.getName());
                    Objects.requireNonNull(file);
                    startDownload(dropboxFile, file);
                }
            } else {
                showMessage(getString(R.string.file_size_exceeded));
                // An oversized file ends the whole screen with RESULT_CANCELED rather than letting
                // the user pick again.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    private void startDownload(FileMetadata dropboxFile, File file) {
        // Flags are reset per download so a cancel from an earlier attempt does not hide this
        // one's progress or errors.
        cancelled = false;
        downloadEnded = false;
        ProgressDialog progressDialog =
                ProgressDialog.show(DropBox.this, "", getString(R.string.please_wait));
        downloadNotifier = new DownloadProgressDialog(DropBox.this, file.getName(),
                this::onCancelDownload);
        // The transfer runs off the main thread; results reach the UI through runOnUiThread or by
        // finishing.
        new Thread(() -> downloadFile(file, dropboxFile, progressDialog)).start();
    }

    private void setupList() {
        listView = findViewById(R.id.dropbox_list);
        entriesAdapter = new DropboxFileAdapter(this, entries);
        listView.setAdapter(entriesAdapter);
        listView.setOnItemClickListener(
                (adapterView, view, index, id) ->
                        onEntryClicked(adapterView, view, index, id));
    }

    private void onCancelDownload(View v) {
        try {
            cancelled = true;
            // Cancelling the stream makes the download throw, which sends downloadFile to its
            // catch with cancelled already true; errors from these calls are ignored.
            downloader.cancel();
            downloadNotifier.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * The first progress callback swaps the spinner for the progress dialog, unless the download
     * has already ended or was cancelled.
     */
    private void finishDownloadProgress(ProgressDialog progressDialog) {
        progressDialog.dismiss();
        if (!downloadEnded && !cancelled) {
            downloadNotifier.show();
        }
    }

    private void onDownloadProgress(ProgressDialog progressDialog, long progress, long size) {
        // Percentage example: 512 of 2048 bytes gives 0.25, so 25.
        downloadNotifier.postProgress((int) (100.0 * ((double) progress / size)),
                progress, size);
        // The spinner is swapped only when the total size is known to be positive.
        if (size > 0) {
            runOnUiThread(() -> finishDownloadProgress(progressDialog));
        }
    }

    public void loadFolder(String path) {
        DropBoxTask dropBoxTask = new DropBoxTask(DropBox.this, DropboxClientHolder.getClient());
        // THREAD_POOL_EXECUTOR lets the listing run alongside other AsyncTasks instead of queueing
        // behind them.
        dropBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    public void onDropboxSessionInvalid() {
        try {
            if (firstAuth) {
                // firstAuth changes only after this call returns, so a throw leaves it true and a
                // later call can try again; exceptions are swallowed.
                Auth.startOAuth2Authentication(DropBox.this, KeystoreCipher.getInstance().decryptDefault("0Wr1f7NN/apfErJ+yWuB2X4eYN3Cd8AnRR7CMWjeFw=="));
                firstAuth = false;
            }
        } catch (Exception e) {
        }
    }

    public void onFolderListLoaded(ListFolderResult result) {
        // For a null or empty listing only the empty text is shown; the previous entries stay in
        // the hidden list.
        if ((result == null) || (result.getEntries() == null) || result.getEntries().isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            entries.clear();
            entries.addAll(result.getEntries());
            entriesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Example: from "" open /a (push ""), then /a/b (push "/a"); Back loads "/a", Back loads
        // "", and a third Back leaves.
        if (!pathStack.empty()) {
            currentPath = pathStack.pop();
            loadFolder(currentPath);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dropBoxAuth = new DropboxAuthHelper(this);
        setContentView(R.layout.activity_drop_box);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setupToolbar(getString(R.string.dropbox), false);

        maxFileSize = getIntent().getStringExtra("max_file_size");
        entries = new ArrayList<>();
        pathStack = new Stack<>();
        emptyText = findViewById(R.id.empty_text);

        // When not linked, OAuth is started here; onResume later passes the outcome to
        // handleAuthResult.
        if (!dropBoxAuth.isLinked()) {
            onDropboxSessionInvalid();
        }

        setupList();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_drop_box, menu);
        menu.findItem(R.id.action_search).setVisible(false);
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

    @Override
    protected void onResume() {
        super.onResume();
        // A finishing activity skips auth handling, such as after a finished download or an
        // oversized file.
        if (!isFinishing()) {
            dropBoxAuth.handleAuthResult();
        }
    }
}
