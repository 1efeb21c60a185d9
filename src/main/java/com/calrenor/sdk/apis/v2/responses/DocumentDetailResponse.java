/*
 * Models the detail record for one document as Gson fills it from the v2 document detail response:
 * folder, owner, status, type, page geometry, signer queue and timestamps. Every field has a plain
 * getter and setter, so callers can also build or amend an instance by hand. Each setter just
 * overwrites its field with no checks. Height and width are ints here and next_signer_email is an
 * array, whereas DocumentResponse maps those keys to strings.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class DocumentDetailResponse extends Response implements Serializable
{
    @SerializedName("document_folder")
    private String     documentFolder;
    /**
     * Because this field is an int, the JSON value must be numeric or a numeric string. A key that
     * is absent or null leaves 0, so 0 also means not reported.
     */
    @SerializedName("document_height")
    private int        documentHeight;
    @SerializedName("document_id")
    private String     documentId;
    @SerializedName("document_name")
    private String     documentName;
    @SerializedName("document_owner")
    private String     documentOwner;
    @SerializedName("document_pages")
    private int        documentPages;
    @SerializedName("document_source")
    private String     documentSource;
    @SerializedName("document_status")
    private String     documentStatus;
    @SerializedName("document_type")
    private String     documentType;
    @SerializedName("document_width")
    private int        documentWidth;
    @SerializedName("enterprise_name")
    private String     enterpriseName;

    /**
     * A missing form_fields key reads as false, the same as an explicit false.
     */
    @SerializedName("form_fields")
    private boolean    formFields;

    /**
     * Timestamps such as modified_on and uploaded_on stay as the strings received, so ordering or
     * comparing them needs parsing by the caller.
     */
    @SerializedName("modified_on")
    private String     modifiedOn;

    @SerializedName("next_signer")
    private String     nextSigner;

    /**
     * Expects a JSON array; the same key arriving as a single string would fail parsing, whereas
     * DocumentResponse declares it as a String.
     */
    @SerializedName("next_signer_email")
    private String[] nextSignerEmail;

    @SerializedName("owner_name")
    private String     ownerName;

    @SerializedName("template_name")
    private String     templateName;

    @SerializedName("uploaded_on")
    private String     uploadedOn;

    public String getDocumentFolder()
    {
        return documentFolder;
    }

    public int getDocumentHeight()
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

    public int getDocumentPages()
    {
        return documentPages;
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

    public int getDocumentWidth()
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

    /**
     * Hands out the stored array itself, so writes by the caller into it change what later calls
     * return; null when the key was absent.
     */
    public String[] getNextSignerEmail()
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

    public String getUploadedOn()
    {
        return uploadedOn;
    }

    public boolean isFormFields()
    {
        return formFields;
    }

    public void setDocumentFolder(String documentFolder)
    {
        this.documentFolder = documentFolder;
    }

    /**
     * Accepts any int, including negatives and 0, with no range check.
     */
    public void setDocumentHeight(int documentHeight)
    {
        this.documentHeight = documentHeight;
    }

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

    public void setDocumentPages(int documentPages)
    {
        this.documentPages = documentPages;
    }

    public void setDocumentSource(String documentSource)
    {
        this.documentSource = documentSource;
    }

    public void setDocumentStatus(String documentStatus)
    {
        this.documentStatus = documentStatus;
    }

    public void setDocumentType(String documentType)
    {
        this.documentType = documentType;
    }

    public void setDocumentWidth(int documentWidth)
    {
        this.documentWidth = documentWidth;
    }

    public void setEnterpriseName(String enterpriseName)
    {
        this.enterpriseName = enterpriseName;
    }

    public void setFormFields(boolean formFields)
    {
        this.formFields = formFields;
    }

    public void setModifiedOn(String modifiedOn)
    {
        this.modifiedOn = modifiedOn;
    }

    public void setNextSigner(String nextSigner)
    {
        this.nextSigner = nextSigner;
    }

    /**
     * Keeps the caller's array reference rather than copying it.
     */
    public void setNextSignerEmail(String[] nextSignerEmail)
    {
        this.nextSignerEmail = nextSignerEmail;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }

    public void setUploadedOn(String uploadedOn)
    {
        this.uploadedOn = uploadedOn;
    }

}
