/*
 * Shows one document page read-only. It reuses DocumentPageFragment's state and page-building
 * steps, and its drag, move, resize and drop callbacks have empty bodies. onCreateView inflates
 * the page layout, registers this fragment with the page's handler entry, shows a spinner and
 * posts onImageReady. onImageReady builds the page when the cached file and the loaded image both
 * exist; otherwise it asks imageLoader to load the image and passes this fragment along.
 */
package com.calrenor.sdk.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.http.ResizeHandles;
import com.calrenor.sdk.style.FieldPlacement;
import com.calrenor.sdk.views.ScrollableDocumentView;
import com.calrenor.sdk.views.dragviews.DragFieldView;

import java.io.File;

public class ReadOnlyDocumentPageFragment extends DocumentPageFragment {
    /**
     * pageNumber is 1-based, because it is used as pageNumber - 1 to index the page array.
     */
    public static ReadOnlyDocumentPageFragment newInstance(int index, String packageID, String documentID, int pageNumber){
        ReadOnlyDocumentPageFragment fragment = new ReadOnlyDocumentPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        args.putString("packageID", packageID);
        args.putString("documentID", documentID);
        args.putInt("pageNumber", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the first placement with a matching id is made visible, and the others are left as they
     * are.
     */
    private void markSelected(String id){
        if(pageStates == null){
            return;
        }

        for(FieldPlacement fieldPlacement : pageStates){
            if(fieldPlacement.getId().equals(id)){
                fieldPlacement.setVisible(true);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = listener.getLayoutInflater().inflate(LayoutIds.fragmentDocumentPage, container, false);

        contentLayout = rootView.findViewById(ResourceIds.pageContainer);
        ((BaseDocumentViewer) listener).getImageHandlers().get(documentID)[pageNumber - 1].setPlacement(this);
        rootView.findViewById(ResourceIds.progressBar).setVisibility(View.VISIBLE);

        // The Handler uses the current thread's looper, so onImageReady runs only after
        // onCreateView has returned and the view is set up.
        Handler handler = new Handler();

        handler.post(this::onImageReady);

        return rootView;
    }

    @Override
    public void onResize(final DragFieldView view, final float x, final float y){}

    @Override
    public void onFieldMoved(final DragFieldView view, final int x, final int y){}

    @Override
    public void onResizeEnd(final DragFieldView view, final float x, final float y){}

    @Override
    public void onFieldDropped(final DragFieldView view, final int x, final int y){}

    @Override
    public void onImageReady(){
        // Build the page once the image is cached; otherwise load it first
        if(new File(activity.getFilesDir(), "AppTempImages/image" + packageIndex + ".png").exists() && imageLoader.getImage() != null) {
            if(rootView != null) {
                // Set before the page is built, so the shared page-building steps see this page as
                // read-only.
                editable = false;
                pageStates = ((BaseDocumentViewer)listener).getImageHandlers().get(documentID);
                // pageStates must be assigned first, because markSelected returns early while it
                // is null.
                markSelected(((PendingViewer) listener).getImageId(packageIndex));
                rootView.findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
                if (imageLoader != null && imageLoader.getImage() != null) {
                    pageIndex = pageNumber - 1;
                    pageStates[pageIndex].setPage(imageLoader.getImage());
                }

                dragController = new ScrollableDocumentView(activity);
                // -1 is MATCH_PARENT for both width and height.
                dragController.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                fieldContainer = new RelativeLayout(activity);
                fieldContainer.setFocusable(true);
                fieldContainer.setFocusableInTouchMode(true);
                renderPage();
                fieldContainer.addView(pageImage);
                dragController.addView(fieldContainer);
                contentLayout.addView(dragController);
                loadPage();
                fieldContainer.setOnDragListener(new ResizeHandles.DropListener(this, dragController));
            }
        }
        else{
            // Reached when the cached file is missing or no image is loaded yet; the image is
            // requested by the id for packageIndex.
            imageLoader.loadImage(((PendingViewer)listener).getImageId(packageIndex), new ImageView(activity), this);
        }
    }
}
