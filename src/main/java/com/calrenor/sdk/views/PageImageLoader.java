package com.calrenor.sdk.views;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.documents.DocumentImage;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.fragments.DocumentPageFragment;
import com.calrenor.sdk.style.FieldPlacement;

import java.io.File;

/**
 * Loads the image of one page for a page fragment: the page of the fragment's document whose
 * placement has the given id is fetched at the screen's width and kept in
 * AppTempImages/image&lt;position&gt;.png, where SdkUtils reads it. Once it is there, the fragment is
 * told (onImageReady) and the page's size in the document's units is known (getImage).
 */
public class PageImageLoader {
    private Page page;

    /** Size of the loaded page in the document's units, null until loaded. */
    public Page getImage() {
        return page;
    }

    public Page getBitmap() {
        return page;
    }

    public void load(String imageId, ImageView target, DocumentPageFragment fragment) {
        loadImage(imageId, target, fragment);
    }

    public void loadImage(String imageId, final ImageView target, final DocumentPageFragment fragment) {
        final Activity activity = fragment.getActivity();
        if (!(activity instanceof BaseDocumentViewer) || imageId == null) {
            return;
        }
        BaseDocumentViewer viewer = (BaseDocumentViewer) activity;
        FieldPlacement[] placements = viewer.getImageHandlers().get(fragment.getDocumentID());
        if (placements == null) {
            return;
        }
        FieldPlacement placement = null;
        for (FieldPlacement p : placements) {
            if (imageId.equals(p.getId())) {
                placement = p;
            }
        }
        if (placement == null) {
            return;
        }
        final Page size = placement.getPage();
        final File file = new File(activity.getFilesDir(), "AppTempImages/image" + fragment.getPackageIndex() + ".png");
        GetDocumentFieldsResponse.FieldResponse pageOfDocument = new GetDocumentFieldsResponse.FieldResponse();
        pageOfDocument.setDocumentID(fragment.getDocumentID());
        pageOfDocument.setPageNo(placement.getPageNumber());
        pageOfDocument.setPackageIndex(fragment.getPackageIndex());
        final DocumentImage request = new DocumentImage(activity, viewer.getWorkflowDetails().getPackageId(), pageOfDocument,
                activity.getResources().getDisplayMetrics().widthPixels);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                if (!file.exists()) {
                    request.send();
                }
                return file.exists();
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                if (!loaded || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                page = size;
                target.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                if (fragment.isAdded()) {
                    fragment.onImageReady();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
