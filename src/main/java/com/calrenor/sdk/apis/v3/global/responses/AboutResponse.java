package com.calrenor.sdk.apis.v3.global.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class AboutResponse extends Response implements Serializable {
    @SerializedName("installation_name")
    private String installationName;
    private Patents patents;
    private String copyright;
    private String version;
    private String build;

    public String getBuild() {
        return build;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getInstallationName() {
        return installationName;
    }

    public Patents getPatents() {
        return patents;
    }

    public String getVersion() {
        return version;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setInstallationName(String installationName) {
        this.installationName = installationName;
    }

    public void setPatents(Patents patents) {
        this.patents = patents;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Maps the nested patents object, whose only key here is us_patent_no; when the reply has no
     * patents object, getPatents returns null.
     */
    public static class Patents implements Serializable {
        @SerializedName("us_patent_no")
        private String usPatentNo;

        public String getUsPatentNo() {
            return usPatentNo;
        }

        public void setUsPatentNo(String usPatentNo) {
            this.usPatentNo = usPatentNo;
        }
    }


}
