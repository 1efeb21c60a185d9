/*
 * Downloads the image of one document page and saves it on the device through
 * SdkUtils.saveDocumentImage. The document, page and package index all come from the field
 * response given to the constructor. send fetches the bytes with getDocumentImage, saves them from
 * the input stream and returns the response. parseResponse plays no part in this path.
 */
package com.calrenor.sdk.apis.v3.documents;

import android.content.Context;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentImageResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.util.SdkUtils;

import java.util.HashMap;

/**
 * {@link Request} Class for fetching a Document Image.
 */
public class DocumentImage extends Request {
    private final GetDocumentFieldsResponse.FieldResponse fieldResponse;
    private final int width, height;
    private final Context ctx;

    public DocumentImage(final Context context, final String packageId, final GetDocumentFieldsResponse.FieldResponse fieldResponse, final int width) {
        super(packageId);
        this.fieldResponse = fieldResponse;
        this.width = width;
        // The height is fixed at 100, while the width comes from the caller.
        this.height = 100;
        this.ctx = context;
    }

    @Override
    public Response send() {
        DocumentImageResponse responseToSend = null;
        try {
            // Url to get Document Image
            final String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + fieldResponse.getDocumentID() + "/images/" + fieldResponse.getPageNo() + "/" + width + "x" + height;


            // Assemble headers
            HashMap<String, String> headers = assembleHeaders();
            // The x-password and x-otp headers are added only when PendingViewer returns a
            // non-null value for each, so a plain request carries neither.
            if (PendingViewer.getPassword() != null)
                headers.put("x-password", PendingViewer.getPassword());
            if (PendingViewer.getOtp() != null)
                headers.put("x-otp", PendingViewer.getOtp());
            HttpRequester.getInstance().setHeaders(headers);


            // Send Request
            responseToSend = HttpRequester.getInstance().getDocumentImage(url);


            // Save the page image read from the stream
            SdkUtils.saveDocumentImage(responseToSend.getInputStream(), fieldResponse.getPackageIndex(), ctx);
        } catch (Exception e) {
            printExceptionInDebug(e);
            // Also reached when only the save fails, so a fetched image is still reported as null
            // if it could not be written.
            responseToSend = null;
        }

        return responseToSend;
    }

    @Override
    public Response parseResponse(final Response response) {
        return null;
    }
}
