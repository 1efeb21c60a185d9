/*
 * Holds the properties shared by field requests: placement, display, name, assurance levels, page
 * and rename target. The name, assurance list, page and rename target are mapped to snake_case
 * JSON keys through @SerializedName.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.v3.common.Dimension;

public class FieldRequest {
    private Dimension dimensions;
    private String display;
    @SerializedName("field_name")
    private String fieldName;
    /**
     * Mapped to level_of_assurance; the getter returns this same array, so changes made through it
     * alter the request.
     */
    @SerializedName("level_of_assurance")
    private String[] listLevelOfAssurance;
    /**
     * Primitive int, so an unset page stays 0.
     */
    @SerializedName("page_no")
    private int pageNo;
    /**
     * Mapped to renamed_as and held alongside the original field_name.
     */
    @SerializedName("renamed_as")
    private String renamedAs;

    public Dimension getDimensions() {
        return dimensions;
    }

    public String getDisplay() {
        return display;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String[] getListLevelOfAssurance() {
        return listLevelOfAssurance;
    }

    public int getPageNo() {
        return pageNo;
    }

    public String getRenamedAs() {
        return renamedAs;
    }

    public void setDimensions(Dimension dimensions) {
        this.dimensions = dimensions;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setListLevelOfAssurance(String[] listLevelOfAssurance) {
        this.listLevelOfAssurance = listLevelOfAssurance;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setRenamedAs(String renamedAs) {
        this.renamedAs = renamedAs;
    }
}
