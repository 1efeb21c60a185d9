/*
 * Mutable record of one field's placement. It holds the page, the fields response, an id and a
 * page number, plus selection, lock and visibility flags and the DocumentPageFragment that shows
 * the field.
 */
package com.calrenor.sdk.style;

import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.fragments.DocumentPageFragment;

public class FieldPlacement {

    /**
     * Object fields stay null until their setters are called, because only the default constructor
     * exists.
     */
    private Page page;
    private GetDocumentFieldsResponse fieldsResponse;
    private String id;
    /**
     * Set separately from page, and nothing here keeps the two values in step.
     */
    private int pageNumber;
    /**
     * selected, locked and visible all start false.
     */
    private boolean selected;
    /**
     * Holds a reference to the fragment, so the fragment stays reachable while this object is
     * kept.
     */
    private DocumentPageFragment placement;
    private boolean locked;
    private boolean visible;

    public GetDocumentFieldsResponse getFieldsResponse() {
        return fieldsResponse;
    }

    public DocumentPageFragment getPlacement() {
        return placement;
    }

    public int getPageNumber() {
        return pageNumber;
    }


    public Page getPage() {
        return page;
    }


    public String getId() {
        return id;
    }


    public boolean isSelected() {
        return selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setFieldsResponse(GetDocumentFieldsResponse fieldsResponse) {
        this.fieldsResponse = fieldsResponse;
    }

    public void setPlacement(DocumentPageFragment placement) {
        this.placement = placement;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setId(String id) {
        this.id = id;
    }
}
