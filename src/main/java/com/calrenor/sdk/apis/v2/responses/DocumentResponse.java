/*
 * Holds one document entry as Gson parses it, using the same keys as DocumentDetailResponse but
 * looser types: height, width and next_signer_email are strings here. Alongside the parsed fields
 * it keeps an isChecked flag that, after parsing, only setChecked changes. A partial set of
 * setters lets callers update the id, name, owner, status, next signer, owner name and dates in
 * place.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class DocumentResponse extends Response implements Serializable
{
    @SerializedName("document_folder")
    private String     documentFolder;
    /**
     * As a String, this field takes the value whether the JSON sends it as a number or as text, so
     * callers must parse it before any arithmetic.
     */
    @SerializedName("document_height")
    private String     documentHeight;
    @SerializedName("document_id")
    private String     documentId;
    @SerializedName("document_name")
    private String     documentName;
    @SerializedName("document_owner")
    private String     documentOwner;
    @SerializedName("document_pages")
    private int      documentPages;
    @SerializedName("document_source")
    private String     documentSource;
    @SerializedName("document_status")
    private String     documentStatus;
    @SerializedName("document_type")
    private String     documentType;
    @SerializedName("document_width")
    private String     documentWidth;
    @SerializedName("enterprise_name")
    private String     enterpriseName;
    /**
     * A missing form_fields key reads as false.
     */
    @SerializedName("form_fields")
    private boolean    formFields;
    private boolean isChecked;

    @SerializedName("modified_on")
    private String     modifiedOn;

    @SerializedName("next_signer")
    private String     nextSigner;

    /**
     * Declared as a single String, unlike the array in DocumentDetailResponse, so a JSON array
     * under this key would fail parsing.
     */
    @SerializedName("next_signer_email")
    private String     nextSignerEmail;

    @SerializedName("owner_name")
    private String     ownerName;

    @SerializedName("template_name")
    private String     templateName;

    @SerializedName("uploaded_on")
    private String     uploadedOn;

    public String getDocumentHeight()
    {
        return documentHeight;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public String getDocumentName()
    {
        return documentName;
    }

    public String getDocumentOwner()
    {
        return documentOwner;
    }

    public String getDocumentSource()
    {
        return documentSource;
    }

    public String getDocumentStatus()
    {
        return documentStatus;
    }

    public String getDocumentType()
    {
        return documentType;
    }

    public String getDocumentWidth()
    {
        return documentWidth;
    }

    public String getEnterpriseName()
    {
        return enterpriseName;
    }

    public String getModifiedOn()
    {
        return modifiedOn;
    }

    public String getNextSigner()
    {
        return nextSigner;
    }

    public String getNextSignerEmail()
    {
        return nextSignerEmail;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public String getTemplateName()
    {
        return templateName;
    }

    /**
     * Reads documentPages, which holds the document_pages value; returns 0 when that key was
     * absent or null.
     */
    public int getTotalPages()
    {
        return documentPages;
    }

    public String getUploadedOn()
    {
        return uploadedOn;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public boolean isFormFields()
    {
        return formFields;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    /**
     * Each setter here overwrites its field with no validation; null is accepted and is later
     * returned as is by the matching getter.
     */
    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public void setDocumentName(String documentName)
    {
        this.documentName = documentName;
    }

    public void setDocumentOwner(String documentOwner)
    {
        this.documentOwner = documentOwner;
    }

    public void setDocumentStatus(String documentStatus)
    {
        this.documentStatus = documentStatus;
    }

    public void setModifiedOn(String modifiedOn)
    {
        this.modifiedOn = modifiedOn;
    }

    public void setNextSigner(String nextSigner)
    {
        this.nextSigner = nextSigner;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public void setUploadedOn(String uploadedOn)
    {
        this.uploadedOn = uploadedOn;
    }

}
