/*
 * Uploads a local file, identified by an Android Uri, into a package and decodes the reply as an
 * UploadLibraryDocumentResponse. send builds the package's documents URL, adds file-specific
 * headers to the standard ones, and sends the file through the shared HttpRequester together with
 * the optional progress listener. Any exception is printed in debug and send returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import android.content.Context;
import android.net.Uri;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.UploadLibraryDocumentResponse;
import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.listeners.ProgressListener;

import java.util.HashMap;

/**
 * Request to upload a document.
 */
public class UploadDocument extends Request {
    /**
     * Passed straight to uploadFile; it is null unless setFileProgressListener was called before
     * send.
     */
    private ProgressListener fileProgressListener;

    private final Uri uri;
    private final String fileName;

    /**
     * Initializes class for uploading a document.
     *
     * @param packageID Id of the package
     * @param fileName Name of the file.
     * @param uri Uri of the file.
     * @param context Context of the app.
     */
    public UploadDocument(String packageID, String fileName, Uri uri, Context context) {
        // The inherited packageID is assigned directly rather than through the superclass
        // constructor.
        this.packageID = packageID;
        this.fileName = fileName;
        this.uri = uri;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, UploadLibraryDocumentResponse.class);
    }

    public void setFileProgressListener(ProgressListener fileProgressListener) {
        this.fileProgressListener = fileProgressListener;
    }

    @Override
    public UploadLibraryDocumentResponse send() {
        UploadLibraryDocumentResponse response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents";
            HashMap<String, String> headers = assembleHeaders();
            // x-file-name carries the name given to the constructor, while x-convert-document and
            // x-source are fixed to "true" and "API".
            headers.put("x-file-name", fileName);
            headers.put("x-convert-document", "true");
            headers.put("x-source", "API");
            HttpRequester.getInstance().setHeaders(headers);
            response = (UploadLibraryDocumentResponse) parseResponse(HttpRequester.getInstance().uploadFile(url, uri, fileProgressListener));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }
}
