/*
 * Models the signature settings that SignatureSettings receives, as a tree of nested Serializable
 * classes filled from JSON by field name or SerializedName key. The root holds an Appearance
 * (design, initials, hand-signature variants, level of assurance) and a Signature (reason,
 * location, contact, witness capacity, metadata flags, signing servers). Each signing server nests
 * Info, Capacities and Authentications, and the last of these nests AuthenticationForPassword and
 * Primary. Many types only expose getters; some add setters so callers can change values after
 * parsing.
 */
package com.calrenor.sdk.apis.v3.settings.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.List;

public class SignatureSettingsResponse extends Response implements Serializable {
    /**
     * appearance and signature stay null when the reply lacks those objects, so each getter result
     * needs a null check before going deeper.
     */
    private Appearance appearance;
    private Signature signature;

    public Appearance getAppearance() {
        return appearance;
    }

    public Signature getSignature() {
        return signature;
    }

    /**
     * setSignature lets a caller replace the parsed Signature; appearance has no matching setter.
     */
    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    /**
     * Signature groups the per-signature values with the array of signing servers.
     */
    public static class Signature implements Serializable {
        /**
         * signing_reason arrives as an object (value, list, selection), while signing_location and
         * contact_information are plain strings.
         */
        @SerializedName("signing_reason")
        private SigningReason signingReason;

        @SerializedName("signing_location")
        private String signingLocation;

        @SerializedName("contact_information")
        private String contactInformation;

        @SerializedName("witness_signing_capacity")
        private WitnessSigningCapacity witnessSigningCapacity;

        /**
         * metadata holds booleans under the same three key names as the fields above, so those
         * keys appear at two depths with different types.
         */
        @SerializedName("metadata")
        private Metadata metadata;

        /**
         * signing_servers reuses the SigningServer type nested in Server; a missing key leaves
         * this array null, not empty.
         */
        @SerializedName("signing_servers")
        private Server.SigningServer[] signingServers;

        public String getContactInformation() {
            return contactInformation;
        }

        public Metadata getMetadata() {
            return metadata;
        }

        public String getSigningLocation() {
            return signingLocation;
        }

        public SigningReason getSigningReason() {
            return signingReason;
        }

        /**
         * This returns the array itself rather than a copy, so changes to its elements are seen by
         * every holder of this object.
         */
        public Server.SigningServer[] getSigningServers() {
            return signingServers;
        }

        public WitnessSigningCapacity getWitnessSigningCapacity() {
            return witnessSigningCapacity;
        }
    }

    /**
     * WitnessSigningCapacity pairs the allowed capacity strings with the default one.
     */
    public static class WitnessSigningCapacity implements Serializable {

        @SerializedName("allowed_capacity")
        private String[] allowedCapacity;

        @SerializedName("default_capacity")
        private String defaultCapacity;

        /**
         * The Method-named accessors here read and write allowed_capacity and default_capacity.
         */
        public String[] getAllowedMethod() {
            return allowedCapacity;
        }

        public String getDefaultMethod() {
            return defaultCapacity;
        }

        public void setAllowedMethod(String[] allowedCapacity) {
            this.allowedCapacity = allowedCapacity;
        }

        public void setDefaultMethod(String defaultCapacity) {
            this.defaultCapacity = defaultCapacity;
        }
    }

    /**
     * Server pairs an enabled flag with an array of SigningServer entries under signing_server.
     */
    public static class Server implements Serializable {
        /**
         * Without an enabled key the field keeps false, which is also the Java default for a
         * boolean.
         */
        @SerializedName("enabled")
        private boolean enabled = false;

        @SerializedName("signing_server")
        private final Server.SigningServer[] signingServer = null;

        public Server.SigningServer[] getSigningServer() {
            return signingServer;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * SigningServer bundles one server's Info, its Capacities array and its Authentications
         * options; info and capacities use their field names as JSON keys.
         */
        public static class SigningServer implements Serializable {
            @SerializedName("authentications")
            private Authentications authentications;

            private Info info;

            private Capacities[] capacities;

            public Authentications getAuthentications() {
                return authentications;
            }

            public Capacities[] getCapacities() {
                return capacities;
            }

            public Info getInfo() {
                return info;
            }
        }
    }

    /**
     * Info describes a signing server by id, name, provider and logo, plus client_id, host_url,
     * key_location and level_of_assurance strings.
     */
    public static class Info implements Serializable {
        /**
         * id is a boxed Long, so a missing id reads back as null rather than 0.
         */
        private Long id;
        private String name;
        private String provider;
        private String logo;

        @SerializedName("client_id")
        private String clientId;

        @SerializedName("host_url")
        private String hostUrl;

        @SerializedName("key_location")
        private String keyLocation;

        @SerializedName("level_of_assurance")
        private String levelOfAssurance;

        public String getClientId() {
            return clientId;
        }

        public String getHostUrl() {
            return hostUrl;
        }

        public Long getId() {
            return id;
        }

        public String getKeyLocation() {
            return keyLocation;
        }

        public String getLevelOfAssurance() {
            return levelOfAssurance;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getProvider() {
            return provider;
        }

        /**
         * Only clientId, hostUrl and levelOfAssurance have setters; the other Info fields stay as
         * parsed.
         */
        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setHostUrl(String hostUrl) {
            this.hostUrl = hostUrl;
        }

        public void setLevelOfAssurance(String levelOfAssurance) {
            this.levelOfAssurance = levelOfAssurance;
        }
    }

    /**
     * Capacities describes one capacity entry: id, name, key protection and level of assurance,
     * plus the iscustom and isdefault flags.
     */
    public static class Capacities implements Serializable {
        private Long id;

        private String name;

        /**
         * SerializedName ties these booleans to the all-lowercase iscustom and isdefault keys,
         * which the field names isCustom and isDefault would not match on their own.
         */
        @SerializedName("iscustom")
        private boolean isCustom;

        @SerializedName("key_protection")
        private String keyProtection;

        @SerializedName("level_of_assurance")
        private String levelOfAssurance;

        @SerializedName("isdefault")
        private boolean isDefault;

        public Long getId() {
            return id;
        }

        public String getKeyProtection() {
            return keyProtection;
        }

        public String getLevelOfAssurance() {
            return levelOfAssurance;
        }

        public String getName() {
            return name;
        }

        /**
         * isCustom and isDefault return false when their keys are missing, since boolean fields
         * default to false.
         */
        public boolean isCustom() {
            return isCustom;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }

    /**
     * Authentications holds up to three AuthenticationForPassword entries keyed no_password,
     * user_password and system_password; each is null when its key is missing.
     */
    public static class Authentications implements Serializable {
        @SerializedName("no_password")
        private AuthenticationForPassword noPassword;

        @SerializedName("user_password")
        private AuthenticationForPassword userPassword;

        @SerializedName("system_password")
        private AuthenticationForPassword systemPassword;

        public AuthenticationForPassword getNoPassword() {
            return noPassword;
        }

        public AuthenticationForPassword getSystemPassword() {
            return systemPassword;
        }

        public AuthenticationForPassword getUserPassword() {
            return userPassword;
        }
    }

    /**
     * Each entry splits into primary and primary_mobile Primary objects plus secondary and
     * secondary_mobile values.
     */
    public static class AuthenticationForPassword implements Serializable {
        private Primary primary;

        @SerializedName("primary_mobile")
        private Primary primaryMobile;
        /**
         * secondary and secondary_mobile are plain strings, not Primary objects, so they hold only
         * whatever text the server sends.
         */
        private String secondary;

        @SerializedName("secondary_mobile")
        private String secondaryMobile;

        public Primary getPrimary() {
            return primary;
        }

        public Primary getPrimaryMobile() {
            return primaryMobile;
        }

        public String getSecondary() {
            return secondary;
        }

        public String getSecondaryMobile() {
            return secondaryMobile;
        }
    }

    /**
     * Primary holds one provider's settings: id, provider, app_id, scope, resource, url,
     * tenant_id, profile_name and authentication_mechanism.
     */
    public static class Primary implements Serializable {
        private Long id;
        private String provider;
        @SerializedName("app_id")
        private String appId;

        @SerializedName("scope")
        private String scope;

        /**
         * The Java names oAuthResource and oAuth2Url map to the plain resource and url keys, and
         * their getters (getOAuthResource, getOAuth2Url) follow the Java names, not the keys.
         */
        @SerializedName("resource")
        private String oAuthResource;

        @SerializedName("url")
        private String oAuth2Url;

        @SerializedName("tenant_id")
        private String tenantId;

        @SerializedName("profile_name")
        private String profileName;

        @SerializedName("authentication_mechanism")
        private String authenticationMechanism;

        public String getAppId() {
            return appId;
        }

        public String getAuthenticationMechanism() {
            return authenticationMechanism;
        }

        public Long getId() {
            return id;
        }

        public String getOAuth2Url() {
            return oAuth2Url;
        }

        public String getOAuthResource() {
            return oAuthResource;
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

    /**
     * SigningReason carries a value string, a list of strings and a selection string; only value
     * can be changed after parsing, through setValue.
     */
    public static class SigningReason implements Serializable {
        private String value;
        private String[] list;
        private String selection;

        /**
         * getList returns the array itself, or null when list is absent.
         */
        public String[] getList() {
            return list;
        }

        public String getSelection() {
            return selection;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Metadata holds three flags keyed like the Signature fields beside it; each reads false when
     * its key is absent.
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
     * WebBrowserSignature wraps a single Server, read from the key named server after the field.
     */
    public static class WebBrowserSignature implements Serializable {
        private Server server;

        public Server getServer() {
            return server;
        }
    }

    /**
     * Appearance gathers how a signature looks: the design choice, the initials settings, the
     * hand-signature settings for web browser and mobile, and a level_of_assurance string.
     */
    public static class Appearance implements Serializable {
        @SerializedName("appearance_design")
        private AppearanceDesign appearanceDesign;

        @SerializedName("initials")
        private Initials initials;

        @SerializedName("hand_signature")
        private HandSignature handSignature;

        /**
         * The level_of_assurance key also appears in Info and Capacities; each copy is parsed into
         * its own field.
         */
        @SerializedName("level_of_assurance")
        private String levelOfAssurance;

        public AppearanceDesign getAppearanceDesign() {
            return appearanceDesign;
        }

        public HandSignature getHandSignature() {
            return handSignature;
        }

        public Initials getInitials() {
            return initials;
        }

        public String getLevelOfAssurance() {
            return levelOfAssurance;
        }

        /**
         * Initials carries the three keys UpdateInitialsAppearance sends (default_method,
         * upload_image, text_value), plus allowed_method, text_image and the two image URL keys
         * from the reply.
         */
        public static class Initials implements Serializable {
            @SerializedName("default_method")
            private String defaultMethod;

            @SerializedName("allowed_method")
            private String[] allowedMethod;

            @SerializedName("upload_image")
            private String uploadImage;

            @SerializedName("text_value")
            private String textValue;

            @SerializedName("text_image")
            private String textImage;

            @SerializedName("upload_image_url")
            private String uploadImageUrl;

            @SerializedName("text_image_url")
            private String textImageUrl;

            /**
             * getAllowedMethods is plural but reads the single allowed_method array.
             */
            public String[] getAllowedMethods() {
                return allowedMethod;
            }

            public String getDefaultMethod() {
                return defaultMethod;
            }

            public String getTextImage() {
                return textImage;
            }

            public String getTextImageUrl() {
                return textImageUrl;
            }

            public String getTextValue() {
                return textValue;
            }

            public String getUploadImage() {
                return uploadImage;
            }

            public String getUploadImageUrl() {
                return uploadImageUrl;
            }


            /**
             * Setters cover every field except textImageUrl, which only parsing can fill.
             */
            public void setAllowedMethod(String[] allowedMethod) {
                this.allowedMethod = allowedMethod;
            }

            public void setDefaultMethod(String defaultMethod) {
                this.defaultMethod = defaultMethod;
            }

            public void setTextImage(String textImage) {
                this.textImage = textImage;
            }

            public void setTextValue(String textValue) {
                this.textValue = textValue;
            }

            public void setUploadImage(String uploadImage) {
                this.uploadImage = uploadImage;
            }

            public void setUploadImageUrl(String uploadImageUrl) {
                this.uploadImageUrl = uploadImageUrl;
            }
        }

        /**
         * HandSignature splits the settings into a web_browser and a mobile variant with the same
         * seven keys; the mobile variant is read from the key named after its field.
         */
        public static class HandSignature implements Serializable {
            @SerializedName("web_browser")
            private WebBrowser webBrowser;

            private Mobile mobile;

            /**
             * getMobileApp reads the mobile field.
             */
            public Mobile getMobileApp() {
                return mobile;
            }

            public WebBrowser getWebBrowser() {
                return webBrowser;
            }

            /**
             * Mobile has the same keys as Initials, including the three that
             * UpdateSignatureAppearance sends to the appearance/mobile path.
             */
            public static class Mobile implements Serializable {
                @SerializedName("default_method")
                private String defaultMethod;

                @SerializedName("allowed_method")
                private String[] allowedMethod;

                @SerializedName("upload_image")
                private String uploadImage;

                @SerializedName("text_value")
                private String textValue;

                @SerializedName("text_image")
                private String textImage;

                @SerializedName("upload_image_url")
                private String uploadImageUrl;

                @SerializedName("text_image_url")
                private String textImageUrl;

                public String[] getAllowedMethods() {
                    return allowedMethod;
                }

                public String getDefaultMethod() {
                    return defaultMethod;
                }

                public String getTextImage() {
                    return textImage;
                }

                public String getTextImageUrl() {
                    return textImageUrl;
                }

                public String getTextValue() {
                    return textValue;
                }

                public String getUploadImage() {
                    return uploadImage;
                }

                public String getUploadImageUrl() {
                    return uploadImageUrl;
                }


                /**
                 * Setters here stop at setUploadImage; uploadImageUrl and textImageUrl have none
                 * and stay as parsed.
                 */
                public void setAllowedMethod(String[] allowedMethod) {
                    this.allowedMethod = allowedMethod;
                }

                public void setDefaultMethod(String defaultMethod) {
                    this.defaultMethod = defaultMethod;
                }

                public void setTextImage(String textImage) {
                    this.textImage = textImage;
                }

                public void setTextValue(String textValue) {
                    this.textValue = textValue;
                }

                public void setUploadImage(String uploadImage) {
                    this.uploadImage = uploadImage;
                }
            }

            /**
             * WebBrowser repeats the Mobile layout key for key under web_browser; they are
             * separate classes, so a change to that shape must be made in both.
             */
            public static class WebBrowser implements Serializable {
                @SerializedName("default_method")
                private String defaultMethod;

                @SerializedName("allowed_method")
                private String[] allowedMethod;

                @SerializedName("upload_image")
                private String uploadImage;

                @SerializedName("text_value")
                private String textValue;

                @SerializedName("text_image")
                private String textImage;

                @SerializedName("upload_image_url")
                private String uploadImageUrl;

                @SerializedName("text_image_url")
                private String textImageUrl;

                public String[] getAllowedMethods() {
                    return allowedMethod;
                }

                public String getDefaultMethod() {
                    return defaultMethod;
                }

                public String getTextImage() {
                    return textImage;
                }

                public String getTextImageUrl() {
                    return textImageUrl;
                }

                public String getTextValue() {
                    return textValue;
                }

                public String getUploadImage() {
                    return uploadImage;
                }

                public String getUploadImageUrl() {
                    return uploadImageUrl;
                }


                /**
                 * As in Mobile, only five fields have setters; both URL fields keep their parsed
                 * values.
                 */
                public void setAllowedMethod(String[] allowedMethod) {
                    this.allowedMethod = allowedMethod;
                }

                public void setDefaultMethod(String defaultMethod) {
                    this.defaultMethod = defaultMethod;
                }

                public void setTextImage(String textImage) {
                    this.textImage = textImage;
                }

                public void setTextValue(String textValue) {
                    this.textValue = textValue;
                }

                public void setUploadImage(String uploadImage) {
                    this.uploadImage = uploadImage;
                }
            }
        }
    }

    /**
     * AppearanceDesign holds the default design and the list of allowed designs, each an
     * AllowedDesign.
     */
    public static class AppearanceDesign implements Serializable {
        /**
         * The field named allowedDesign receives the default_design object and is what
         * getDefaultDesign returns; the allowed_design list goes into allowedDesigns.
         */
        @SerializedName("default_design")
        private AllowedDesign allowedDesign;

        @SerializedName("allowed_design")
        private List<AllowedDesign> allowedDesigns;

        public List<AllowedDesign> getAllowedDesign() {
            return allowedDesigns;
        }

        public AllowedDesign getDefaultDesign() {
            return allowedDesign;
        }


        /**
         * setAllowedDesign replaces the default design held in the default_design field, while
         * setAllowedDesigns replaces the whole list that getAllowedDesign returns.
         */
        public void setAllowedDesign(AllowedDesign allowedDesign) {
            this.allowedDesign = allowedDesign;
        }

        public void setAllowedDesigns(List<AllowedDesign> allowedDesigns) {
            this.allowedDesigns = allowedDesigns;
        }

        /**
         * AllowedDesign names one design and gives its preview both as a preview string and as a
         * preview URL.
         */
        public static class AllowedDesign implements Serializable {
            @SerializedName("design_name")
            private String designName;

            @SerializedName("design_preview")
            private String designPreview;

            @SerializedName("design_preview_url")
            private String designPreviewUrl;

            public String getDesignName() {
                return designName;
            }

            public String getDesignPreview() {
                return designPreview;
            }

            public String getDesignPreviewUrl() {
                return designPreviewUrl;
            }
        }
    }
}
