/*
 * Models the JSON reply for a user's role as a tree of plain Gson-mapped objects. Gson fills each
 * field by reflection, matching the @SerializedName key or, where there is none, the field's own
 * name. The root holds the role name, per-user feature flags, access-control rules for signature
 * appearance and signing, and enterprise settings. Callers read values through getters, and many
 * nested classes also offer setters and setAll helpers so parsed values can be changed in place.
 * No state is shared between instances, and no call order is needed beyond parsing before reading.
 */
package com.calrenor.sdk.apis.v3.account.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.models.EnterpriseSettings;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Root of the reply. It has getters only, so its four fields come from Gson parsing and stay null
 * for any key missing from the JSON body.
 */
public class GetUserRoleResponse extends Response implements Serializable {

  @SerializedName("user_setting")
  private UserSetting userSetting;
  @SerializedName("access_control")
  private AccessControl accessControl;
  @SerializedName("role_name")
  private String roleName;
  /**
   * Parsed into EnterpriseSettings from the models package, so the shape of this object is defined
   * by that class, not here.
   */
  @SerializedName("enterprise_setting")
  private EnterpriseSettings enterpriseSetting;

  public AccessControl getAccessControl() {
    return accessControl;
  }

  public EnterpriseSettings getEnterpriseSetting() {
    return enterpriseSetting;
  }

  public String getRoleName() {
    return roleName;
  }

  public UserSetting getUserSetting() {
    return userSetting;
  }

  @Override
  public String toString() {
    // String concatenation calls each nested object's own toString, and a null field prints as
    // null instead of throwing. Every toString in this tree uses the same ClassPojo label, so log
    // lines from different levels are told apart only by their field names.
    return "ClassPojo [user_setting = " + userSetting + ", access_control = " + accessControl + ", role_name = " + roleName + ", enterprise_setting = " + enterpriseSetting + "]";
  }

  public static class UserSetting implements Serializable {

    private Share share;

    private boolean emails;

    private boolean groups;

    @SerializedName("form_fields")
    private FormFields formFields;

    private boolean templates;

    private boolean library;

    @SerializedName("cloud_drives")
    private boolean cloudDrives;

    @SerializedName("signature_fields")
    private SignatureFields signatureFields;

    private boolean delegate;

    @SerializedName("legal_notices")
    private boolean legalNotices;

    private boolean signatures;

    /**
     * The JSON key allow_sign_documents feeds a field named isSignDocumentsAllowed. The
     * annotation, not the field name, fixes the key, so renaming the field is harmless while the
     * annotation stays.
     */
    @SerializedName("allow_sign_documents")
    private boolean isSignDocumentsAllowed;

    @SerializedName("allow_delete_document")
    private boolean allowDeleteDocument;
    @SerializedName("bulk_signing")
    private boolean bulkSigning;
    @SerializedName("auto_finish")
    private boolean autoFinish;
    @SerializedName("allow_invisible_signature")
    private boolean allowInvisibleSignature;
    @SerializedName("workflow_type")
    private String workflowType;
    @SerializedName("workflow_mode")
    private String workflowMode;
    /**
     * Filled from a JSON array of strings under level_of_assurance. A missing key leaves the array
     * null, not empty.
     */
    @SerializedName("level_of_assurance")
    private String[] listLevelOfAssurance;
    @SerializedName("sms_otp_login")
    private boolean smsOtpLogin;
    @SerializedName("allow_owner_change_recipient")
    private boolean allowOwnerChangeRecipient;

    /**
     * Boolean getters in this class use both get and is prefixes. Either way they only return the
     * field, and the prefix carries no extra meaning.
     */
    public boolean getCloudDrives() {
      return cloudDrives;
    }

    public boolean getDelegate() {
      return delegate;
    }

    public boolean getEmails() {
      return emails;
    }

    public FormFields getFormFields() {
      return formFields;
    }

    public boolean getGroups() {
      return groups;
    }

    public boolean getLegalNotices() {
      return legalNotices;
    }

    public boolean getLibrary() {
      return library;
    }

    /**
     * Returns the stored array itself, so writing into the returned array changes this object too.
     */
    public String[] getListLevelOfAssurance() {
      return listLevelOfAssurance;
    }

    public Share getShare() {
      return share;
    }

    public SignatureFields getSignatureFields() {
      return signatureFields;
    }

    public boolean getSignatures() {
      return signatures;
    }

    public boolean getTemplates() {
      return templates;
    }

    public String getWorkflowMode() {
      return workflowMode;
    }

    public String getWorkflowType() {
      return workflowType;
    }

    public boolean isAllowDeleteDocument() {
      return allowDeleteDocument;
    }

    public boolean isAllowInvisibleSignature() {
      return allowInvisibleSignature;
    }

    public boolean isAllowOwnerChangeRecipient() {
      return allowOwnerChangeRecipient;
    }

    public boolean isAutoFinish() {
      return autoFinish;
    }

    public boolean isBulkSigning() {
      return bulkSigning;
    }

    public boolean isSignDocumentsAllowed() {
      return isSignDocumentsAllowed;
    }

    public boolean isSmsOtpLogin() {
      return smsOtpLogin;
    }

    /**
     * Setters assign without any validation or cross-check against other flags. For example,
     * turning off signatures does not clear bulkSigning.
     */
    public void setAllowDeleteDocument(boolean allowDeleteDocument) {
      this.allowDeleteDocument = allowDeleteDocument;
    }

    public void setAllowInvisibleSignature(boolean allowInvisibleSignature) {
      this.allowInvisibleSignature = allowInvisibleSignature;
    }

    public void setAllowOwnerChangeRecipient(boolean allowOwnerChangeRecipient) {
      this.allowOwnerChangeRecipient = allowOwnerChangeRecipient;
    }

    public void setAutoFinish(boolean autoFinish) {
      this.autoFinish = autoFinish;
    }

    public void setBulkSigning(boolean bulkSigning) {
      this.bulkSigning = bulkSigning;
    }

    public void setCloudDrives(boolean cloudDrives) {
      this.cloudDrives = cloudDrives;
    }

    public void setDelegate(boolean delegate) {
      this.delegate = delegate;
    }

    public void setEmails(boolean emails) {
      this.emails = emails;
    }

    public void setFormFields(FormFields formFields) {
      this.formFields = formFields;
    }

    public void setGroups(boolean groups) {
      this.groups = groups;
    }

    public void setLegalNotices(boolean legalNotices) {
      this.legalNotices = legalNotices;
    }

    public void setLibrary(boolean library) {
      this.library = library;
    }

    public void setShare(Share share) {
      this.share = share;
    }

    public void setSignDocumentsAllowed(boolean isSignDocumentsAllowed) {
      this.isSignDocumentsAllowed = isSignDocumentsAllowed;
    }

    public void setSignatureFields(SignatureFields signatureFields) {
      this.signatureFields = signatureFields;
    }

    public void setSignatures(boolean signatures) {
      this.signatures = signatures;
    }

    public void setSmsOtpLogin(boolean smsOtpLogin) {
      this.smsOtpLogin = smsOtpLogin;
    }

    public void setTemplates(boolean templates) {
      this.templates = templates;
    }

    /**
     * Workflow mode and type are free strings, and no check against a set of allowed values is
     * made here.
     */
    public void setWorkflowMode(String workflowMode) {
      this.workflowMode = workflowMode;
    }

    public void setWorkflowType(String workflowType) {
      this.workflowType = workflowType;
    }

    @Override
    public String toString() {
      // Includes only the eight plain flags listed. Share, form fields, signature fields, workflow
      // strings, level of assurance and the flags from allow_sign_documents onward do not appear
      // in this text.
      return "ClassPojo [templates = " + templates + ", library = " + library + ", signatures = " + signatures + ", emails = " + emails + ", cloud_drives = " + cloudDrives + ", legal_notices = " + legalNotices + ", groups = " + groups + ", delegate = " + delegate + "]";
    }
  }

  /**
   * Holds two parts under access_control: appearance rules and signature rules. Both keys use the
   * field names, since they have no annotation.
   */
  public static class AccessControl implements Serializable {

    private Signature signature;

    private Appearance appearance;

    public Appearance getAppearance() {
      return appearance;
    }

    public Signature getSignature() {
      return signature;
    }

    public void setAppearance(Appearance appearance) {
      this.appearance = appearance;
    }

    public void setSignature(Signature signature) {
      this.signature = signature;
    }

    @Override
    public String toString() {
      return "ClassPojo [appearance = " + appearance + ", signature = " + signature + "]";
    }

    /**
     * Groups three nested settings under the keys hand_signature, initials and appearance_design.
     * Each may be null when its key is not sent.
     */
    public static class Appearance implements Serializable {

      @SerializedName("hand_signature")
      private HandSignature handSignature;

      private Initials initials;

      @SerializedName("appearance_design")
      private AppearanceDesign       appearanceDesign;

      public AppearanceDesign getAppearanceDesign() {
        return appearanceDesign;
      }

      public HandSignature getHandSignature() {
        return handSignature;
      }

      public Initials getInitials() {
        return initials;
      }

      public void setAppearanceDesign(AppearanceDesign appearanceDesign) {
        this.appearanceDesign = appearanceDesign;
      }

      public void setHandSignature(HandSignature handSignature) {
        this.handSignature = handSignature;
      }

      public void setInitials(Initials initials) {
        this.initials = initials;
      }

      @Override
      public String toString() {
        return "ClassPojo [initials = " + initials + ", hand_signature = " + handSignature + ", appearance_design = " + appearanceDesign+ "]";
      }

      /**
       * Splits hand-signature options into web_browser and mobile. The two use separate classes
       * with the same three keys, so values can differ per client.
       */
      public static class HandSignature implements Serializable {

        @SerializedName("web_browser")
        private WebBrowser webBrowser;

        private Mobile mobile;

        public Mobile getMobile() {
          return mobile;
        }

        public WebBrowser getWebBrowser() {
          return webBrowser;
        }

        public void setMobile(Mobile mobile) {
          this.mobile = mobile;
        }

        public void setWebBrowser(WebBrowser webBrowser) {
          this.webBrowser = webBrowser;
        }

        @Override
        public String toString() {
          return "ClassPojo [web_browser = " + webBrowser + ", mobile = " + mobile + "]";
        }

        /**
         * Offers a default method plus a list of allowed methods. Nothing here checks that the
         * default appears in the allowed list.
         */
        public static class WebBrowser implements Serializable {

          @SerializedName("default_method")
          private String defaultMethod;

          @SerializedName("disable_text_field")
          private boolean disableTextField;

          @SerializedName("allowed_methods")
          private String[] allowedMethods;

          public String[] getAllowedMethods() {
            return allowedMethods;
          }

          public String getDefaultMethod() {
            return defaultMethod;
          }

          /**
           * The getter for this flag is named getDisableTextField here but isDisableTextField in
           * Mobile, so callers moving between the two classes must switch names.
           */
          public boolean getDisableTextField() {
            return disableTextField;
          }

          public void setAllowedMethods(String[] allowedMethods) {
            this.allowedMethods = allowedMethods;
          }

          public void setDefaultMethod(String defaultMethod) {
            this.defaultMethod = defaultMethod;
          }

          @Override
          public String toString() {
            // Arrays.toString prints a null array as null and otherwise as a bracketed list, e.g.
            // ["x","y"] becomes [x, y]. The disable_text_field flag is not part of this text.
            return "ClassPojo [default_method = " + defaultMethod + ", allowed_methods = " + Arrays.toString(allowedMethods) + "]";
          }
        }

        /**
         * Same three JSON keys as WebBrowser but a separate type, so an instance of one cannot be
         * passed where the other is expected.
         */
        public static class Mobile implements Serializable {

          @SerializedName("default_method")
          private String defaultMethod;

          @SerializedName("allowed_methods")
          private String[] allowedMethods;

          @SerializedName("disable_text_field")
          private boolean disableTextField;

          /**
           * Returns the internal array directly, not a copy.
           */
          public String[] getAllowedMethods() {
            return allowedMethods;
          }

          public String getDefaultMethod() {
            return defaultMethod;
          }

          public boolean isDisableTextField() {
            return disableTextField;
          }

          public void setAllowedMethods(String[] allowedMethods) {
            this.allowedMethods = allowedMethods;
          }

          public void setDefaultMethod(String defaultMethod) {
            this.defaultMethod = defaultMethod;
          }

          @Override
          public String toString() {
            // Leaves out disable_text_field, like the other method-list classes here.
            return "ClassPojo [default_method = " + defaultMethod + ", allowed_methods = " + Arrays.toString(allowedMethods) + "]";
          }
        }
      }

      /**
       * Holds one default design plus the allowed designs. The key allowed_design is singular but
       * holds a JSON array, parsed into AllowedDesign[].
       */
      public static class AppearanceDesign implements Serializable {

        @SerializedName("default_design")
        private DefaultDesign defaultDesign;

        @SerializedName("allowed_design")
        private AllowedDesign[] allowedDesigns;

        public AllowedDesign[] getAllowedDesigns() {
          return allowedDesigns;
        }

        public DefaultDesign getDefaultDesign() {
          return defaultDesign;
        }

        public void setAllowedDesigns(AllowedDesign[] allowedDesigns) {
          this.allowedDesigns = allowedDesigns;
        }

        public void setDefaultDesign(DefaultDesign defaultDesign) {
          this.defaultDesign = defaultDesign;
        }

        @Override
        public String toString() {
          // Arrays.toString calls each AllowedDesign's toString in turn, giving one bracketed list
          // of ClassPojo entries.
          return "ClassPojo [default_design = " + defaultDesign + ", allowed_design = " + Arrays.toString(allowedDesigns) + "]";
        }

        /**
         * Has the same two keys as AllowedDesign but is its own type. Moving a value between them
         * means copying designName and designPreview by hand.
         */
        public static class DefaultDesign implements Serializable {

          @SerializedName("design_name")
          private String designName;

          @SerializedName("design_preview")
          private String designPreview;

          public String getDesignName() {
            return designName;
          }

          public String getDesignPreview() {
            return designPreview;
          }

          public void setDesignName(String designName) {
            this.designName = designName;
          }

          public void setDesignPreview(String designPreview) {
            this.designPreview = designPreview;
          }

          @Override
          public String toString() {
            return "ClassPojo [design_name = " + designName + ", design_preview = " + designPreview + "]";
          }
        }

        /**
         * One entry of the allowed_design array, each with a name and a preview string.
         */
        public static class AllowedDesign implements Serializable {

          @SerializedName("design_name")
          private String designName;

          @SerializedName("design_preview")
          private String designPreview;

          public String getDesignName() {
            return designName;
          }

          public String getDesignPreview() {
            return designPreview;
          }

          public void setDesignName(String designName) {
            this.designName = designName;
          }

          public void setDesignPreview(String designPreview) {
            this.designPreview = designPreview;
          }

          @Override
          public String toString() {
            return "ClassPojo [design_name = " + designName + ", design_preview = " + designPreview + "]";
          }
        }
      }

      /**
       * Options for initials, using the same default_method, disable_text_field and
       * allowed_methods keys as the hand-signature classes.
       */
      public static class Initials implements Serializable {

        @SerializedName("default_method")
        private String defaultMethod;
        @SerializedName("disable_text_field")
        private boolean disableTextField;

        @SerializedName("allowed_methods")
        private String[] allowedMethods;

        public String[] getAllowedMethods() {
          return allowedMethods;
        }

        public String getDefaultMethod() {
          return defaultMethod;
        }

        public boolean getDisableTextField() {
          return disableTextField;
        }

        public void setAllowedMethods(String[] allowedMethods) {
          this.allowedMethods = allowedMethods;
        }

        public void setDefaultMethod(String defaultMethod) {
          this.defaultMethod = defaultMethod;
        }

        @Override
        public String toString() {
          return "ClassPojo [default_method = " + defaultMethod + ", allowed_methods = " + Arrays.toString(allowedMethods) + "]";
        }
      }
    }

    /**
     * Signing rules under access_control.signature: a reason, a list of signing servers, witness
     * capacity and metadata flags.
     */
    public static class Signature implements Serializable {

      @SerializedName("signing_reason")
      private SigningReason signingReason;

      /**
       * Parsed straight into an array of Server.SigningServer without the Server wrapper, so here
       * the JSON value must be a bare array.
       */
      @SerializedName("signing_servers")
      private Server.SigningServer[] signingServers;

      @SerializedName("witness_signing_capacity")
      private WitnessSigningCapacity witnessSigningCapacity;

      private Metadata metadata;

      public Metadata getMetadata() {
        return metadata;
      }

      public SigningReason getSigningReason() {
        return signingReason;
      }

      public Server.SigningServer[] getSigningServers() {
        return signingServers;
      }

      public WitnessSigningCapacity getWitnessSigningCapacity() {
        return witnessSigningCapacity;
      }

      public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
      }

      public void setSigningReason(SigningReason signingReason) {
        this.signingReason = signingReason;
      }

      public void setSigningServers(Server.SigningServer[] signingServers) {
        this.signingServers = signingServers;
      }

      public void setWitnessSigningCapacity(WitnessSigningCapacity witnessSigningCapacity) {
        this.witnessSigningCapacity = witnessSigningCapacity;
      }

      @Override
      public String toString() {
        // Includes only the signing reason. Servers, witness capacity and metadata do not appear
        // in the text.
        return "ClassPojo [signing_reason = " + signingReason + "]";
      }

      /**
       * Pairs a default capacity with the list of allowed ones.
       */
      public static class WitnessSigningCapacity implements Serializable {

        @SerializedName("allowed_capacity")
        private List<String> allowedCapacity = null;

        @SerializedName("default_capacity")
        private String defaultCapacity;

        public List<String> getAllowedCapacity() {
          return allowedCapacity;
        }

        public String getDefaultCapacity() {
          return defaultCapacity;
        }

        public void setAllowedCapacity(List<String> allowedCapacity) {
          this.allowedCapacity = allowedCapacity;
        }

        public void setDefaultCapacity(String defaultCapacity) {
          this.defaultCapacity = defaultCapacity;
        }
      }

      /**
       * A password authentication entry. Primary is a nested object, while secondary is read as a
       * plain string.
       */
      public static class AuthenticationForPassword {

        private Primary primary;

        private String secondary;


        public Primary getPrimary() {
          return primary;
        }

        public String getSecondary() {
          return secondary;
        }

        public void setPrimary(Primary primary) {
          this.primary = primary;
        }

        public void setSecondary(String secondary) {
          this.secondary = secondary;
        }

      }

      /**
       * Maps system_password and user_password to AuthenticationForPassword. It is a different
       * type from SignatureSettingsResponse.Authentications, which SigningServer uses even though
       * the simple name is the same.
       */
      public static class Authentications implements Serializable {

        @SerializedName("system_password")
        private AuthenticationForPassword systemPassword;

        @SerializedName("user_password")
        private AuthenticationForPassword userPassword;


        public AuthenticationForPassword getSystemPassword() {
          return systemPassword;
        }

        public AuthenticationForPassword getUserPassword() {
          return userPassword;
        }
      }

      /**
       * Three flags keyed signing_reason, signing_location and contact_information. Here
       * signing_reason is a boolean, while the same key in Signature is an object.
       */
      public static class Metadata implements Serializable {

        @SerializedName("signing_reason")
        private boolean signingReason;

        @SerializedName("signing_location")
        private boolean signingLocation;

        @SerializedName("contact_information")
        private boolean contactInformation;

        public boolean isContactInformation() {
          return contactInformation;
        }

        public boolean isSigningLocation() {
          return signingLocation;
        }

        public boolean isSigningReason() {
          return signingReason;
        }
      }

      /**
       * Wraps an array under the key signing_server. Signature.signingServers reads the inner
       * SigningServer type directly instead.
       */
      public static class Server implements Serializable {

        @SerializedName("signing_server")
        private SigningServer[] signingServer;

        public SigningServer[] getSigningServer() {
          return signingServer;
        }

        /**
         * Reuses nested types from SignatureSettingsResponse, so a change to those classes also
         * changes how this part of the reply parses.
         */
        public static class SigningServer implements Serializable {

          @SerializedName("authentications")
          private SignatureSettingsResponse.Authentications authentications;

          /**
           * Parsed from a JSON array under capacities, matched by the field name.
           */
          private SignatureSettingsResponse.Capacities[] capacities;

          private SignatureSettingsResponse.Info info;

          public SignatureSettingsResponse.Authentications getAuthentications() {
            return authentications;
          }

          public SignatureSettingsResponse.Capacities[] getCapacities() {
            return capacities;
          }

          public SignatureSettingsResponse.Info getInfo() {
            return info;
          }
        }
      }

      /**
       * Three strings under value, list and selection, all matched by field name. List comes from
       * a JSON array.
       */
      public static class SigningReason implements Serializable {

        private String value;

        private String[] list;

        private String selection;

        public String[] getList() {
          return list;
        }

        public String getSelection() {
          return selection;
        }

        public String getValue() {
          return value;
        }

        public void setList(String[] list) {
          this.list = list;
        }

        public void setSelection(String selection) {
          this.selection = selection;
        }

        public void setValue(String value) {
          this.value = value;
        }

        @Override
        public String toString() {
          // A null list prints as null through Arrays.toString, and the other two fields print
          // their raw values.
          return "ClassPojo [value = " + value + ", list = " + Arrays.toString(list) + ", selection = " + selection + "]";
        }
      }

      /**
       * Details of a primary authentication entry. The JSON key url feeds oAuth2Url, and the other
       * annotated keys are snake_case forms of the field names.
       */
      public static class Primary {

        @SerializedName("tenant_id")
        private String tenantId;

        @SerializedName("profile_name")
        private String profileName;

        @SerializedName("url")
        private String oAuth2Url;

        @SerializedName("scope")
        private String scope;

        @SerializedName("app_id")
        private String appId;

        /**
         * Boxed Long, so a missing id stays null rather than 0.
         */
        private Long id;

        private String provider;

        @SerializedName("authentication_mechanism")
        private String authenticationMechanism;

        public String getAppId() {
          return appId;
        }

        public String getAuthenticationMechanism() {
          return authenticationMechanism;
        }

        /**
         * Unboxing the result into a long throws NullPointerException when id was not sent.
         */
        public Long getId() {
          return id;
        }

        public String getOAuth2Url() {
          return oAuth2Url;
        }

        public String getProfileName() {
          return profileName;
        }

        public String getProvider() {
          return provider;
        }

        public String getScope() {
          return scope;
        }

        public String getTenantId() {
          return tenantId;
        }
      }
    }
  }

  /**
   * The four fields have no private modifier, so code in the same package can read or write them
   * directly, bypassing the getters and setters.
   */
  public static class SignatureFields implements Serializable {

    @SerializedName("signature")
    boolean signature;

    @SerializedName("inperson_signature")
    boolean inpersonSignature;

    @SerializedName("electronic_signature")
    boolean electronicSignature;

    @SerializedName("initials")
    boolean initials;

    public boolean isElectronicSignature() {
      return electronicSignature;
    }

    public boolean isInitials() {
      return initials;
    }

    public boolean isInpersonSignature() {
      return inpersonSignature;
    }

    public boolean isSignature() {
      return signature;
    }

    /**
     * Gives all four flags the same value, e.g. setAll(false) makes every is-getter here return
     * false. The order of the calls does not matter because each setter touches only its own
     * field.
     */
    public void setAll(boolean value) {
      setSignature(value);
      setElectronicSignature(value);
      setInpersonSignature(value);
      setInitials(value);

    }

    public void setElectronicSignature(boolean electronicSignature) {
      this.electronicSignature = electronicSignature;
    }

    public void setInitials(boolean initials) {
      this.initials = initials;
    }

    public void setInpersonSignature(boolean inpersonSignature) {
      this.inpersonSignature = inpersonSignature;
    }

    public void setSignature(boolean signature) {
      this.signature = signature;
    }

  }

  /**
   * Has only a two-argument constructor, so Gson cannot call a no-argument one. Gson builds the
   * object without running any constructor, and each flag takes its JSON value or false.
   */
  public static class Share implements Serializable {

    private boolean enabled;

    @SerializedName("enterprise_only")
    private boolean enterpriseOnly;

    /**
     * For building a Share in code. For example, new Share(true, false) gives isEnabled() true and
     * isEnterpriseOnly() false.
     */
    public Share(boolean enabled, boolean enterpriseOnly) {
      this.enabled     = enabled;
      this.enterpriseOnly = enterpriseOnly;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public boolean isEnterpriseOnly() {
      return enterpriseOnly;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    public void setEnterpriseOnly(boolean enterpriseOnly) {
      this.enterpriseOnly = enterpriseOnly;
    }

  }
		
	/**
	 * Ten form-field flags. Four use explicit keys (qrcode, job_title, text_area, radio_button),
	 * and the other six use their field names.
	 */
	public static class FormFields implements Serializable{
		/**
		 * The key is qrcode in lower case while the field is qrCode, so the annotation is what
		 * makes the match.
		 */
		@SerializedName("qrcode")
    private boolean qrCode;
		@SerializedName("job_title")
    private boolean jobTitle;
		@SerializedName("text_area")
    private boolean textArea;
		@SerializedName("radio_button")
    private boolean radioButton;
    private boolean checkbox;
    private boolean text;
    private boolean date;
    private boolean company;
    private boolean name;
    private boolean email;
    
    public boolean isQrCode(){
        return qrCode;
    }
			
    public boolean isJobTitle(){
        return jobTitle;
    }
  		
    public boolean isTextArea() {
        return textArea;
    }
  		
    public boolean isRadioButton() {
        return radioButton;
    }
  	
    public void setQrCode(boolean qrCode){
        this.qrCode = qrCode;
    }
  		
    public void setJobTitle(boolean jobTitle) {
        this.jobTitle = jobTitle;
    }
  		
    public void setTextArea(boolean textArea) {
        this.textArea = textArea;
    } 
			
    public void setRadioButton(boolean radioButton) {
        this.radioButton = radioButton;
    }        	
	  
    public boolean isCheckbox() {
        return checkbox;
    }
	
    public boolean isText() {
        return text;
    }
		    
    public boolean isDate() {
        return date;
    }
		    
    public boolean isCompany() {
        return company;
    }
		    
    public boolean isName() {
        return name;
    }
		    
    public boolean isEmail() {
        return email;
    }
	
    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }
	
    public void setText(boolean text) {
        this.text = text;
    }
		    
    public void setDate(boolean date) {
        this.date = date;
    }
			    
    public void setCompany(boolean company) {
        this.company = company;
    }
			    
    public void setName(boolean name) {
        this.name = name;
    }
			    
    public void setEmail(boolean email) {
        this.email = email;
    }
	    
    /**
     * Sets all ten flags to one value, e.g. setAll(true) makes every is-getter here return true. A
     * new flag added to this class must also be added here, or setAll leaves it unchanged.
     */
    public void setAll(boolean value) {
        setName(value);
        setEmail(value);
        setCheckbox(value);
        setCompany(value);
        setDate(value);
        setText(value);
        setTextArea(value);
        setRadioButton(value);
        setJobTitle(value);
        setQrCode(value);	        
    }
	}
}
