/*
 * Base for a fragment that shows one document page with its form and signature fields laid over it
 * as views that can be dragged and resized when editing is allowed. onAttach keeps the host as
 * listener and onCreate reads the page position and ids from the arguments. onCreateView posts
 * onImageReady when a cached page image exists, or starts loading one for a DraftViewer host.
 * loadPage looks up the document's FieldPlacement array from the host and, for a locked placement
 * that has fields, runs the add methods that turn each field list into views in fieldContainer.
 * Signature views are also registered in the host's maps under documentID plus field name;
 * fieldContainer, dragController and editable are never assigned in this class.
 */
package com.calrenor.sdk.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.http.ResizeHandles;
import com.calrenor.sdk.listeners.DragListener;
import com.calrenor.sdk.listeners.DragMoveListener;
import com.calrenor.sdk.style.FieldPlacement;
import com.calrenor.sdk.util.Logger;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.PageImageLoader;
import com.calrenor.sdk.views.dragviews.CheckBoxFieldView;
import com.calrenor.sdk.views.dragviews.DigitalSignatureView;
import com.calrenor.sdk.views.dragviews.DragContainer;
import com.calrenor.sdk.views.dragviews.DragFieldView;
import com.calrenor.sdk.views.dragviews.DropdownFieldView;
import com.calrenor.sdk.views.dragviews.ElectronicSignatureView;
import com.calrenor.sdk.views.dragviews.InPersonSignatureView;
import com.calrenor.sdk.views.dragviews.InitialFieldView;
import com.calrenor.sdk.views.dragviews.InputFieldView;
import com.calrenor.sdk.views.dragviews.ListBoxFieldView;
import com.calrenor.sdk.views.dragviews.QrCodeFieldView;
import com.calrenor.sdk.views.dragviews.RadioBoxDragView;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment for Document page
 */
public abstract class DocumentPageFragment extends Fragment implements DragListener, DragMoveListener {

    /**
     * Fields of the page being shown; loadPage and refreshInitials replace it, and each add method
     * reads one list from it.
     */
    public GetDocumentFieldsResponse pageFields;
    /**
     * Set in onCreate from the host activity cast to AbstractSigningActivity.
     */
    protected BaseDocumentViewer activity;
    /**
     * 1-based page number from the arguments; loadPage subtracts 1 to index pageStates.
     */
    protected int pageNumber;

    /**
     * Argument position plus one; it names the cached page image file and is the key used to
     * reload fields in refreshInitials.
     */
    protected int packageIndex;
    protected String packageID, documentID;
    protected int pageIndex;
    protected Bitmap pageBitmap;
    protected View rootView;
    /**
     * Gates dragging, QR codes and the edit-mode visibility rules for signatures.
     */
    protected boolean editable;
    // Layout views
    protected RelativeLayout fieldContainer, contentLayout;
    protected ImageView pageImage;
    protected DragContainer dragController;
    protected DragFieldView activeField;
    protected PageImageLoader imageLoader = new PageImageLoader();
    protected GetDocumentFieldsResponse.FieldResponse selectedField;
    /**
     * Only initial views are tracked, so refreshInitials can remove and rebuild them; the list is
     * created when the first initial is added.
     */
    protected ArrayList<InitialFieldView> initialViews;
    /**
     * Stays null when the host is not an AuthenticatedActivity, so every later instanceof check on
     * it fails.
     */
    protected AuthenticatedActivity listener;

    public AuthenticatedActivity getListener() {
        return listener;
    }

    public String getDocumentID() {
        return documentID;
    }

    /**
     * Placement per page of the document, indexed by pageIndex; loadPage fetches it from the host
     * once and keeps it.
     */
    protected FieldPlacement[] pageStates;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthenticatedActivity) {
            listener = (AuthenticatedActivity) context;
        } else
            Logger.logError(context, "This fragment should be used with Common activity of SDK");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that is not an AbstractSigningActivity makes this cast throw ClassCastException
        // when the fragment is created.
        activity = (AbstractSigningActivity) getActivity();

        if (getArguments() != null) {
            // Position 0 gives packageIndex 1.
            packageIndex = getArguments().getInt("position") + 1;
            packageID = getArguments().getString("packageID");
            documentID = getArguments().getString("documentID");
            pageNumber = getArguments().getInt("pageNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not resolved
        // against the container.
        rootView = getActivity().getLayoutInflater().inflate(LayoutIds.documentPage, null);
        contentLayout = rootView.findViewById(ResourceIds.pageContent);
        // The loading view stays visible until subclass code hides it.
        rootView.findViewById(ResourceIds.loadingView).setVisibility(View.VISIBLE);

        File file = new File(getActivity().getFilesDir(), "AppTempImages" + "/image" + packageIndex + ".png");
        // For packageIndex 3 the cached file is AppTempImages/image3.png under the app's files
        // dir. Without that file, only a DraftViewer host starts a load through imageLoader with
        // this fragment passed along; for other hosts nothing is loaded here.
        if (file.exists()) {
            // Posting makes onImageReady run after onCreateView has returned rootView, not during
            // view creation.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onImageReady();
                }
            });
        } else if (listener instanceof DraftViewer)
            imageLoader.load(((DraftViewer) getActivity()).getPageImage(packageIndex), new ImageView(getActivity()), this);

        return rootView;
    }

    public int getPackageIndex() {
        return packageIndex;
    }

    public RelativeLayout getFieldContainer() {
        return fieldContainer;
    }

    /**
     * Runs from the post in onCreateView once a cached page image exists.
     */
    public abstract void onImageReady();


    /**
     * Each add method follows the same steps per field: stamp the package index and PDF page,
     * build the view over pageBitmap, attach the page's fields and add it to fieldContainer.
     * Initials become draggable in both directions when editable and not a read-only template,
     * with no isActive check.
     */
    protected void addInitials() {

        for (int i = 0; i < pageFields.getInitials().size(); i++) {
            GetDocumentFieldsResponse.FieldResponse field = pageFields.getInitials().get(i);
            field.setPackageIndex(packageIndex);
            field.getDimensions().setPage(pageFields.getPdfPage());
            DragFieldView f = new InitialFieldView(activity, dragController, field, pageBitmap);
            f.setCurrentPageFields(pageFields);
            if (editable && !((BaseDocumentViewer) activity).isReadOnlyTemplate())
                f.setupDragging(ResizeHandles.ResizeMode.BOTH, this);
            fieldContainer.addView(f);
            if (initialViews == null)
                initialViews = new ArrayList<>();
            initialViews.add((InitialFieldView) f);
        }

    }

    /**
     * Checkboxes resize only horizontally, with their compound button passed as the inner view,
     * and only while the field reports active.
     */
    protected void addCheckBoxes() {

        for (int i = 0; i < pageFields.getCheckBoxes().size(); i++) {
            GetDocumentFieldsResponse.FieldResponse field = pageFields.getCheckBoxes().get(i);
            field.setPackageIndex(packageIndex);
            field.getDimensions().setPage(pageFields.getPdfPage());
            DragFieldView f = new CheckBoxFieldView(activity, dragController, field, pageBitmap);
            f.setCurrentPageFields(pageFields);
            if (editable && !((BaseDocumentViewer) activity).isReadOnlyTemplate() && f.isActive())
                f.setupDraggingWithView(ResizeHandles.ResizeMode.HORIZONTAL, this, ((CheckBoxFieldView) f)
                        .getCompoundButton(), false);

            fieldContainer.addView(f);
        }
    }


    /**
     * List boxes and dropdowns never get dragging, even in edit mode.
     */
    protected void addListBoxes() {

        for (int i = 0; i < pageFields.getListBoxes().size(); i++) {
            GetDocumentFieldsResponse.FieldResponse field = pageFields.getListBoxes().get(i);
            field.setPackageIndex(packageIndex);
            field.getDimensions().setPage(pageFields.getPdfPage());
            DragFieldView f = new ListBoxFieldView(activity, dragController, field, pageBitmap);
            f.setCurrentPageFields(pageFields);
            fieldContainer.addView(f);
        }
    }


    protected void addDropdowns() {

        for (int i = 0; i < pageFields.getDropDowns().size(); i++) {
            GetDocumentFieldsResponse.FieldResponse field = pageFields.getDropDowns().get(i);
            field.setPackageIndex(packageIndex);
            field.getDimensions().setPage(pageFields.getPdfPage());
            DropdownFieldView f = new DropdownFieldView(activity, dragController, field, pageBitmap);
            f.setCurrentPageFields(pageFields);
            fieldContainer.addView(f);
        }
    }


    protected void addRadioBoxes() {

        for (int i = 0; i < pageFields.getRadioBoxes().size(); i++) {
            GetDocumentFieldsResponse.FieldResponse field = pageFields.getRadioBoxes().get(i);
            field.setPackageIndex(packageIndex);
            field.getDimensions().setPage(pageFields.getPdfPage());
            DragFieldView f = new RadioBoxDragView(activity, dragController, field, pageBitmap);
            f.setCurrentPageFields(pageFields);
            if (editable && !((BaseDocumentViewer) activity).isReadOnlyTemplate() && f.isActive())
                f.setupDraggingWithView(ResizeHandles.ResizeMode.HORIZONTAL, this, ((RadioBoxDragView) f)
                                .getCompoundButton(),
                        false);

            fieldContainer.addView(f);
        }
    }

    /**
     * Input fields resize in both directions, and the view's multiline flag is passed along with
     * its input view.
     */
    protected void addInputFields() {

        for (int i = 0; i < pageFields.getInputFields().size(); i++) {
            GetDocumentFieldsResponse.FieldResponse field = pageFields.getInputFields().get(i);
            field.setPackageIndex(packageIndex);
            field.getDimensions().setPage(pageFields.getPdfPage());
            DragFieldView f = new InputFieldView(activity, dragController, field, pageBitmap);
            f.setCurrentPageFields(pageFields);
            if (editable && !((BaseDocumentViewer) activity).isReadOnlyTemplate() && f.isActive())
                f.setupDraggingWithView(ResizeHandles.ResizeMode.BOTH, this, ((InputFieldView) f).getFieldInput(),
                        ((InputFieldView) f).isMultiline());

            fieldContainer.addView(f);
        }
    }


    /**
     * Public, unlike the other add methods. Reviewed signatures are skipped, and every process
     * status must be non-null for equalsIgnoreCase to run.
     */
    public void addDigitalSignatures() {
        for (int i = 0; i < pageFields.getDigitalSignatures().size(); i++) {
            if (!pageFields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("REVIEWED")) {
                GetDocumentFieldsResponse.DigitalSignature field = pageFields.getDigitalSignatures().get(i);
                field.setPackageIndex(packageIndex);

                // Field registry key: documentID followed by the field name, used both for the
                // verification lookup and for getFieldViews.
                final String key = documentID + pageFields.getDigitalSignatures().get(i).getFieldName();

                // Attaches whatever verification the host holds under this key.
                if (listener instanceof BaseDocumentViewer) {
                    pageFields.getDigitalSignatures().get(i).setVerification((VerificationResponse.Verification)
                            ((BaseDocumentViewer) listener).getVerifications().get(key));
                }

                //set PDF page in dimensions
                field.getDimensions().setPage(pageFields.getPdfPage());
                DigitalSignatureView f = new DigitalSignatureView(activity, dragController, field, pageBitmap);
                f.setCurrentPageFields(pageFields);
                if (editable && !((BaseDocumentViewer) activity).isReadOnlyTemplate()) {
                    f.setupDragging(ResizeHandles.ResizeMode.BOTH, this);
                }

                if (editable) {

                    // In edit mode, a processed or signed signature marked INVISIBLE is hidden
                    // unless it is a hand signature or the package was declined.
                    if ((field.getProcessStatus().equalsIgnoreCase("PROCESSED")
                            || field.getProcessStatus().equalsIgnoreCase("SIGNED"))
                            && field.getDisplay() != null && field.getDisplay().equalsIgnoreCase("INVISIBLE")
                            && !field.isHandSignature() && ((BaseDocumentViewer) listener).getPackageState()
                            != DocumentState.DocumentStatus.DECLINED)
                        f.setVisibility(View.GONE);

                    // The icon shows for any non-empty display other than VISIBLE in any case,
                    // e.g. INVISIBLE; a null, empty or VISIBLE display hides it.
                    if (field.getDisplay() != null && !field.getDisplay().equalsIgnoreCase("") &&
                            !field.getDisplay().equalsIgnoreCase("VISIBLE"))
                        f.setIconVisibility(View.VISIBLE);
                    else
                        f.setIconVisibility(View.GONE);


                    // Views are grouped by document id plus signing order plus "signature"; the
                    // cast means edit mode needs a DraftViewer host.
                    String sigKey = field.getDocumentID() + field.getOrder() + "signature";
                    ArrayList<DigitalSignatureView> digitalSignatureViews = (ArrayList<DigitalSignatureView>)
                            ((DraftViewer) listener).getSignatureViews().get(sigKey);
                    if (digitalSignatureViews == null)
                        digitalSignatureViews = new ArrayList<>();


                    digitalSignatureViews.add(f);

                    // On the page's last digital signature, the group's first view moves to the
                    // end, e.g. [A, B, C] becomes [B, C, A].
                    if (i == pageFields.getDigitalSignatures().size() - 1) {
                        DigitalSignatureView dsf = digitalSignatureViews.get(0);
                        digitalSignatureViews.remove(0);
                        digitalSignatureViews.add(dsf);
                    }

                    ((DraftViewer) listener).getSignatureViews().put(sigKey, digitalSignatureViews);
                } else if (field.getDisplay() != null && field.getDisplay().equalsIgnoreCase("INVISIBLE")
                        && !field.isHandSignature() && ((BaseDocumentViewer) listener).getPackageState() !=
                        DocumentState.DocumentStatus.DECLINED) {
                    // In view mode an INVISIBLE non-hand signature of an undeclined package shows
                    // only while UN_PROCESSED.
                    if (field.getProcessStatus().equalsIgnoreCase("UN_PROCESSED"))
                        f.setVisibility(View.VISIBLE);
                    else
                        f.setVisibility(View.GONE);

                }

                // Stored after the visibility rules, so the host sees the view with its final
                // state.
                if (listener instanceof BaseDocumentViewer)
                    ((BaseDocumentViewer) listener).getFieldViews().put(key, f);

                fieldContainer.addView(f);

            }
        }
    }

    /** Electronic and hand signatures: their verification, page and registry key as for digital ones. */
    protected void addElectronicSignatures() {
        // Unlike digital and in-person signatures, every electronic signature is added, with no
        // status filter, dragging or visibility rule.
        for (GetDocumentFieldsResponse.ElectronicSignature field : pageFields.getElectronicSignatures()) {
            final String key = documentID + field.getFieldName();
            if (listener instanceof BaseDocumentViewer)
                field.setVerification((VerificationResponse.Verification) ((BaseDocumentViewer) listener).getVerifications().get(key));
            field.setPackageIndex(packageIndex);
            field.getDimensions().setPage(pageFields.getPdfPage());
            ElectronicSignatureView f = new ElectronicSignatureView(activity, dragController, field, pageBitmap);
            f.setCurrentPageFields(pageFields);
            if (listener instanceof BaseDocumentViewer)
                ((BaseDocumentViewer) listener).getFieldViews().put(key, f);
            fieldContainer.addView(f);
        }
    }

    /**
     * Same flow as digital signatures, but witness eligibility from canUseWitnessSigning replaces
     * the hand-signature test, and there is no view grouping by order.
     */
    protected void addInPersonSignatures() {
        for (int i = 0; i < pageFields.getInPersonSignatures().size(); i++) {
            if (!pageFields.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("REVIEWED")) {
                GetDocumentFieldsResponse.InPersonSignature field = pageFields.getInPersonSignatures().get(i);
                final String key = documentID + field.getFieldName();

                if (listener instanceof BaseDocumentViewer) {
                    pageFields.getInPersonSignatures().get(i).setVerification((VerificationResponse.Verification)
                            ((BaseDocumentViewer) listener).getVerifications().get(key));
                }

                field.setPackageIndex(packageIndex);
                //set PDF page in dimensions
                field.getDimensions().setPage(pageFields.getPdfPage());
                InPersonSignatureView f = new InPersonSignatureView(activity, dragController, field, pageBitmap);
                f.setCurrentPageFields(pageFields);
                if (editable) {
                    // The DraftViewer host is told once for each in-person signature made
                    // draggable.
                    if (!((BaseDocumentViewer) activity).isReadOnlyTemplate()) {
                        f.setupDragging(ResizeHandles.ResizeMode.BOTH, this);
                        ((DraftViewer) activity).onInPersonSignatureAdded();
                    }
                }

                if (editable) {
                    // Hidden in edit mode when processed or signed, marked INVISIBLE, eligible for
                    // witness signing and the package is not declined.
                    if ((field.getProcessStatus().equalsIgnoreCase("PROCESSED")
                            || field.getProcessStatus().equalsIgnoreCase("SIGNED"))
                            && field.getDisplay() != null && field.getDisplay().equalsIgnoreCase("INVISIBLE")
                            && ((BaseDocumentViewer) listener).canUseWitnessSigning(field, "in_person_signature")
                            && ((BaseDocumentViewer) listener).getPackageState()
                            != DocumentState.DocumentStatus.DECLINED)
                        f.setVisibility(View.GONE);

                    if (field.getDisplay() != null && !field.getDisplay().equalsIgnoreCase("") &&
                            !field.getDisplay().equalsIgnoreCase("VISIBLE"))
                        f.setIconVisibility(View.VISIBLE);
                    else
                        f.setIconVisibility(View.GONE);
                } else {
                    // In view mode these invisible witness signatures show only while
                    // UN_PROCESSED.
                    if (field.getDisplay() != null && field.getDisplay().equalsIgnoreCase("INVISIBLE")
                            && ((BaseDocumentViewer) listener).canUseWitnessSigning(field, "in_person_signature")
                            && ((BaseDocumentViewer) listener).getPackageState() !=
                            DocumentState.DocumentStatus.DECLINED) {
                        if (field.getProcessStatus().equalsIgnoreCase("UN_PROCESSED"))
                            f.setVisibility(View.VISIBLE);
                        else
                            f.setVisibility(View.GONE);

                    }
                }


                if (listener instanceof BaseDocumentViewer)
                    ((BaseDocumentViewer) listener).getFieldViews().put(key, f);
                fieldContainer.addView(f);
            }
        }
    }


    /**
     * QR codes are added only in edit mode, from loadPage.
     */
    protected void addQrCodes() {

        for (int i = 0; i < pageFields.getQrcode().size(); i++) {
            GetDocumentFieldsResponse.FieldResponse field = pageFields.getQrcode().get(i);
            field.setPackageIndex(packageIndex);
            field.getDimensions().setPage(pageFields.getPdfPage());
            QrCodeFieldView f = new QrCodeFieldView(activity, dragController, field, pageBitmap);
            f.setCurrentPageFields(pageFields);
            // The QR image is built from the field's value.
            f.setQRBitmap(SdkUtils.createQrBitmap((pageFields.getQrcode().get(i)).getValue()));
            // Embedded QR codes stay fixed; others can be dragged when editable and not a
            // read-only template.
            if (editable && !((BaseDocumentViewer) activity).isReadOnlyTemplate() && !pageFields.getQrcode().get(i)
                    .isEmbedded()) {
                f.setupDragging(ResizeHandles.ResizeMode.BOTH, this);
            }

            fieldContainer.addView(f);
        }
    }

    /**
     * Draws fields only for a placement that is locked and already has its fields response; other
     * pages are left untouched.
     */
    public void loadPage() {

        // pageNumber 3 gives index 2 in pageStates.
        pageIndex = pageNumber - 1;
        if (pageStates == null) {
            // The cast assumes the host's image handlers hold a FieldPlacement array under
            // documentID.
            pageStates = (FieldPlacement[]) ((BaseDocumentViewer) listener).getImageHandlers().get(documentID);
        }
        FieldPlacement placement = null;
        if (pageStates != null)
            placement = pageStates[pageIndex];

        if (placement != null && placement.isLocked() && placement.getFieldsResponse() != null) {

            // The PDF page is copied onto the response first, because each add method stamps it
            // onto every field's dimensions.
            placement.getFieldsResponse().setPdfPage(placement.getPage());

            pageFields = placement.getFieldsResponse();
            // With no fieldContainer nothing is drawn. The order sets stacking, since later
            // children are drawn above earlier ones, so list fields end up on top of signatures.
            if (fieldContainer != null) {
                addDigitalSignatures();
                addElectronicSignatures();
                addInPersonSignatures();
                addInitials();
                addInputFields();
                addCheckBoxes();
                addRadioBoxes();
                addDropdowns();

                addListBoxes();

                if (editable) {
                    addQrCodes();
                }
            }
            // The placement is marked selected even when no views were added.
            placement.setSelected(true);
        }
    }

    /**
     * Must run before the add methods, because each field view is built over pageBitmap.
     */
    public void renderPage() {
        if (pageImage == null) {
            pageImage = new ImageView(activity);
        }
        // The page argument is the difference between the host's getCurrentPage2 and
        // getPageCount2.
        pageBitmap = SdkUtils.getPageBitmap(activity, packageIndex, ((AbstractSigningActivity) activity)
                .getCurrentPage2() - ((AbstractSigningActivity) activity).getPageCount2());
        pageImage.setImageBitmap(pageBitmap);
        // MATRIX draws the bitmap through the image matrix rather than fitting it to the view.
        pageImage.setScaleType(ImageView.ScaleType.MATRIX);

    }

    public void setSelectedField(GetDocumentFieldsResponse.FieldResponse selectedField) {
        this.selectedField = selectedField;
    }

    public void setActiveField(DragFieldView activeField) {
        this.activeField = activeField;
    }

    /**
     * Rebuilds only the initial views from fresh data, leaving other field views in place.
     */
    public void refreshInitials() {

        if (initialViews != null) {
            for (InitialFieldView iv : initialViews) {
                // Removal failures are swallowed, e.g. a view with no parent makes the cast parent
                // null and removeView throws.
                try {
                    ViewGroup parent = (ViewGroup) iv.getParent();
                    parent.removeView(iv);
                } catch (Exception ex) {

                }
            }
        }

        if (initialViews != null)
            initialViews.clear();

        // Reloads the page's fields from the activity's map keyed by packageIndex, then re-adds
        // the initials.
        pageFields = (GetDocumentFieldsResponse) activity.getFieldsByPageIndex().get(packageIndex);
        addInitials();
    }

    /**
     * Older overload with the same assignment as onAttach(Context), so the listener is set
     * whichever of the two callbacks the platform invokes.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof AuthenticatedActivity) {
            listener = (AuthenticatedActivity) context;
        } else
            Logger.logError(context, "This fragment should be used with Common activity of SDK");
    }
}
