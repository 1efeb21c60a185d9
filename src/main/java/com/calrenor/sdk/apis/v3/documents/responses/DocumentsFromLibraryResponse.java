/*
 * Holds a page of library documents as parsed from a JSON reply: a list of entries, each naming a
 * template, a library id and a document name, plus a total-record count kept as text. The outer
 * class carries the list and the count, and the nested static class is one entry. Fields carry
 * Gson @SerializedName keys where the JSON name differs from the Java name. Setters let callers
 * fill the objects by hand.
 */
package com.calrenor.sdk.apis.v3.documents.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.List;

public class DocumentsFromLibraryResponse extends Response implements Serializable {

    private List<LibraryDocuments> documentsList;

    /**
     * The count arrives as text, so a caller who needs a number must parse it and handle a null or
     * non-numeric value itself.
     */
    @SerializedName("TotalRecords")
    private String totalRecords;

    /**
     * @return List<LibraryDocuments>
     */
    public List<LibraryDocuments> getDocumentsList() {
        return documentsList;
    }

    /**
     * @return String
     */
    public String getTotalRecords() {
        return totalRecords;
    }

    public void setDocumentsList(List<LibraryDocuments> documentsList) {
        this.documentsList = documentsList;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }

    public static class LibraryDocuments implements Serializable {

        @SerializedName("template_name")
        private String templateName;
        @SerializedName("library_id")
        private String libraryId;
        @SerializedName("document_name")
        private String documentName;

        public String getDocumentName() {
            return documentName;
        }

        public String getLibraryId() {
            return libraryId;
        }

        public String getTemplateName() {
            return templateName;
        }

        public void setDocumentName(String documentName) {
            this.documentName = documentName;
        }

        public void setLibraryId(String libraryId) {
            this.libraryId = libraryId;
        }

        public void setTemplateName(String templateName) {
            this.templateName = templateName;
        }

        @Override
        public String toString() {
            // Labels each value with its JSON key rather than the Java field name; a null field
            // prints as the word null.
            return "ClassPojo [template_name = " + templateName + ", library_id = " + libraryId + ", document_name = " + documentName + "]";
        }
    }

}
