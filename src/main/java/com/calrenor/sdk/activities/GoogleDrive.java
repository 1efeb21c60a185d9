/*
 * Lets the user pick a document or image from Google Drive and hands it back to the caller as a
 * temporary file. A code-built screen shows a spinner while onResume connects a Drive client. On
 * connection the activity requests new Drive contents and, if that succeeds, opens the Drive
 * picker. A picked file's metadata is fetched, and its size is checked against the "max_file_size"
 * extra. The download reports progress, and the saved file's name is returned under "file_name".
 * startDownloadDialog must run before any progress or save callback, because those use
 * progressDialog and downloadView.
 */
package com.calrenor.sdk.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.fragments.DownloadProgressDialog;
import com.calrenor.sdk.helper.ImageFileUtils;
import com.calrenor.sdk.util.DialogUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a file from Google Drive and downloads it.
 */
public class GoogleDrive extends AuthenticatedActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once in onResume and reused afterwards. The cancel and retry paths call disconnect() and then
     * connect() on this same instance.
     */
    private GoogleApiClient driveClient;
    /**
     * Set in onActivityResult from the picked DriveId and opened by onMetadataRetrieved once the
     * size check passes.
     */
    private DriveFile driveFile;
    /**
     * Guards onConnected so a reconnect after a pick, such as the onResume that follows the
     * picker, does not open the picker again; the cancel and retry paths reset it to false so the
     * next connection restarts the picker.
     */
    private boolean filePicked;

    /**
     * Passed to the Drive picker, so only files of these MIME types can be chosen.
     */
    private final String[] mimeTypes = new String[]{
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.oasis.opendocument.text",
            "text/csv",
            "text/rtf",
            "text/plain",
            "application/oleobject",
            "image/gif",
            "text/tab-separated-values",
            "image/png",
            "image/jpeg",
            "image/x-icon",
            "image/tiff",
            "image/bmp",
            "application/x-msmetafile"
    };

    /**
     * Title from the Drive metadata, used both as the temp file name and as the "file_name" result
     * extra.
     */
    private String fileName;

    /**
     * Holds the open request so reconnectDriveClient can cancel a running download; it stays null
     * until a file passes the size check.
     */
    private PendingResult downloadTask;

    /**
     * Shown by hideProgress once the first progress callback reports a known size, replacing
     * progressDialog.
     */
    private DownloadProgressDialog downloadView;
    private ProgressDialog progressDialog;

    /**
     * Either "UNLIMITED" in any letter case or a decimal byte count; onMetadataRetrieved turns it
     * into a long.
     */
    private String maxFileSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        maxFileSize = getIntent().getStringExtra("max_file_size");

        // The layout is built in code and holds only a 100x100 progress bar centred in the screen.
        RelativeLayout rl = new RelativeLayout(this);

        ProgressBar progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        rl.addView(progressBar, layoutParams);

        this.setContentView(rl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            if (driveClient == null) {
                driveClient = new GoogleApiClient.Builder(this)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }

            // The outcome arrives asynchronously in onConnected or onConnectionFailed; connecting
            // an already connected client is skipped.
            if (!driveClient.isConnected()) {
                driveClient.connect();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The matching connect happens in the next onResume, which reuses this same client
        // instance.
        if (driveClient != null) {
            driveClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // Without a resolution an error dialog is shown and the activity stays open with its
        // spinner.
        if (!result.hasResolution()) {
            com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
            return;
        }

        try {
            // A successful resolution needs no action in onActivityResult, because the following
            // onResume connects the client again.
            result.startResolutionForResult(this, 1);
        } catch (IntentSender.SendIntentException ignored) {
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Starts the chain: requestNewContents, then onNewContentsResult, then openFilePicker.
        if (!filePicked) {
            requestNewContents();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes match the starters: 2 comes from openFilePicker and 1 from the resolution in onConnectionFailed().
        // Any other code cancels and finishes.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    filePicked = true;
                    // The picker returns the chosen file's DriveId under "response_drive_id".
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
                    driveFile = driveId.asDriveFile();

                    DriveFile.DownloadProgressListener progressListener =
                            (bytesDownloaded, bytesExpected) -> updateDownloadProgress(bytesDownloaded, bytesExpected);

                    // Metadata is fetched first so the title and size are known before any
                    // download starts.
                    driveFile.getMetadata(driveClient).setResultCallback(metadataResult -> onMetadataRetrieved(progressListener, metadataResult));
                } else {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }

                break;

            case 1:
                if (resultCode != RESULT_OK) {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }

                break;

            default:
                setResult(RESULT_CANCELED, new Intent());
                finish();
        }

    }

    /**
     * Only the status of the contents result is read: success opens the picker, failure cancels
     * and finishes.
     */
    private void onNewContentsResult(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            openFilePicker();
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    public void openFilePicker() {
        IntentSender i = Drive.DriveApi.newOpenFileActivityBuilder()
                .setMimeType(mimeTypes)
                .build(driveClient);
        try {
            startIntentSenderForResult(i, 2, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException ignored) {
        }
    }

    public void requestNewContents() {
        Drive.DriveApi.newDriveContents(driveClient).setResultCallback(newContentsCallback);
    }

    final com.google.android.gms.common.api.ResultCallback<DriveApi.DriveContentsResult> newContentsCallback =
            result -> onNewContentsResult(result);

    private void onMetadataRetrieved(DriveFile.DownloadProgressListener progressListener, DriveResource.MetadataResult metadataResult) {
        // A null or failed metadata result cancels and finishes.
        if (metadataResult != null && metadataResult.getStatus().isSuccess()) {
            fileName = metadataResult.getMetadata().getTitle();

            // start showing progress
            startDownloadDialog(fileName);
            metadataResult.getMetadata().getDriveId();
            // The comparison below is strict: with "max_file_size" set to "1000", a file of 999
            // bytes downloads and one of 1000 bytes is rejected; "UNLIMITED" becomes
            // Long.MAX_VALUE.
            long fileSize = metadataResult.getMetadata().getFileSize();

            // converting max file size to long
            final long maxFileSizeLong = maxFileSize.equalsIgnoreCase("UNLIMITED") ?
                    Long.MAX_VALUE :
                    Long.parseLong(maxFileSize);

            // start downloading only when the file is below the maximum allowed size
            if (fileSize < maxFileSizeLong) {
                // Progress goes to progressListener and the finished contents to
                // saveDownloadedFile.
                PendingResult<DriveApi.DriveContentsResult> driveContentsResultIntPendingResult =
                        driveFile.open(driveClient, 268435456, progressListener);
                // Kept so the download dialog's cancel action can call cancel() on it.
                downloadTask = driveContentsResultIntPendingResult;

                driveContentsResultIntPendingResult.setResultCallback(driveContentsResult -> saveDownloadedFile(driveContentsResult));
            } else {
                // startDownloadDialog above has already shown progressDialog, so it is closed
                // before the too-large message.
                progressDialog.dismiss();
                showMessage(getString(StringIds.fileTooLarge));
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Cancels the running download, reconnects the Drive client unless the
     * activity is finishing, and dismisses the download dialog.
     *
     * @param view calling view
     */
    private void reconnectDriveClient(View view) {
        // With no download running, only the dialog is dismissed and the client is left as it is.
        if (downloadTask != null) {
            downloadTask.cancel();
            if (!isFinishing()) {
                // close connection
                driveClient.disconnect();
                // Cleared so the onConnected that follows the reconnect opens the picker again.
                filePicked = false;

                // then build again if needed and reconnect
                if (driveClient == null) {
                    driveClient = new GoogleApiClient.Builder(this)
                            .addApi(Drive.API)
                            .addScope(Drive.SCOPE_FILE)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
                }
                driveClient.connect();
            }
        }
        downloadView.dismiss();
    }

    private void onRetryDialog(DialogInterface d, int which) {
        // retry the process again, 1st closing the existing connection.
        driveClient.disconnect(); // closing the connection
        // As in reconnectDriveClient, clearing the flag lets onConnected start over at the picker.
        filePicked = false;

        // then build again if needed and reconnect
        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        driveClient.connect();
    }

    /**
     * Closes the download dialog first; on success the stream is written to a temp file named
     * fileName and the caller gets RESULT_OK, while an IOException finishes with RESULT_CANCELED.
     */
    private void saveDownloadedFile(DriveApi.DriveContentsResult result) {
        downloadView.dismiss();

        if (result.getStatus().isSuccess()) {
            try {
                // Save the downloaded content if successful
                final InputStream inputStream = result.getDriveContents().getInputStream();
                ImageFileUtils.saveStreamToTempFile(inputStream, this, fileName);

                final Intent intent = new Intent();
                intent.putExtra("file_name", fileName);
                setResult(RESULT_OK, intent);
                finish();
            } catch (IOException e) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        } else {
            // Retry only calls disconnect() and then connect() on the client. The activity stays open.
            DialogUtils.showErrorDialog(this, getString(StringIds.downloadFailed),
                    (dialog, which) -> onRetryDialog(dialog, which));
        }
    }

    private void updateDownloadProgress(long bytesDownloaded, long bytesExpected) {
        // Percentage from double division, for example 2500 of 10000 bytes gives 25; a zero
        // bytesExpected does not throw, and a NaN result casts to 0.
        int progress = (int) ((double) bytesDownloaded / (double) bytesExpected * 100);
        downloadView.postProgress(progress, bytesDownloaded, bytesExpected);

        // hides the progress dialog once the expected size is known
        if (bytesExpected > 0) {
            // The swap from the preparing dialog to the download dialog is posted to the UI thread
            // and is requested on every callback whose expected size is known.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Replaces the indeterminate "preparing" dialog with the determinate download dialog.
     */
    private void hideProgress() {
        progressDialog.dismiss();
        downloadView.show();
    }

    private void startDownloadDialog(String fileName) {
        // show preparing dialog
        progressDialog = ProgressDialog.show(this, "", getString(StringIds.preparingMessage));

        // The dialog's cancel action is wired to reconnectDriveClient, which cancels downloadTask
        // and restarts at the picker.
        downloadView = new DownloadProgressDialog(this, fileName, v -> reconnectDriveClient(v));
    }
}
