/*
 * Singleton that holds the latest signature settings and three flags. Each flag marks that the
 * hand-signature method, the initials method or the appearance design must change because it is
 * not allowed. getInstance creates the holder on its first call and on later calls only replaces
 * the settings and activity. resetDefaults recomputes all three flags from each configured default
 * against its allowed list. The check methods test one value and can only set a flag, never clear
 * it; the setters are the way to clear one.
 */
package com.calrenor.sdk.http;

import android.app.Activity;

import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SignatureSettingsHolder {

    private static SignatureSettingsHolder instance;
    /**
     * Returned as this same array by getDrawMethods, so callers share it.
     */
    private final String[] drawMethods = new String[]{"DRAW", "TEXT", "UPLOAD"};
    private final String[] signatureTypes = new String[]{"HAND_SIGNATURE", "DETAILED_SIGNATURE", "COMPANY_LOGO"};
    private Activity activity;
    /**
     * A weak reference, so the holder does not keep an Activity alive after it is destroyed.
     */
    private WeakReference<Activity> activityRef;
    private boolean handSignatureChanged = false, initialsChanged = false, designChanged = false;
    private SignatureSettingsResponse settings;

    protected SignatureSettingsHolder(Activity activity,
                                      SignatureSettingsResponse settings) {
        this.activityRef = new WeakReference<>(activity);
        this.settings = settings;
    }

    /**
     * Arguments after the first call replace the stored settings and activity, so the holder
     * always reflects the latest caller.
     */
    public static SignatureSettingsHolder getInstance(Activity activity,
                                                      SignatureSettingsResponse settings) {
        if (instance == null) {
            instance = new SignatureSettingsHolder(activity, settings);
        } else {
            instance.setSettings(settings);
            instance.setActivity(activity);
        }
        return instance;
    }

    // A flag stays set when the configured default is not among the allowed values.
    public void resetDefaults() {
        handSignatureChanged = true;
        initialsChanged = true;
        designChanged = true;
        if (settings.getAppearance().getHandSignature() != null) {
            String[] handSignatureAllowed = settings.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
            for (String s : handSignatureAllowed) {
                if (s.equalsIgnoreCase(settings.getAppearance().getHandSignature().getMobileApp().getDefaultMethod())) {
                    handSignatureChanged = false;
                    break;
                }
            }
        } else {
            // With no hand-signature section there is nothing to check, so its flag is cleared.
            handSignatureChanged = false;
        }
        String[] initialsAllowed = settings.getAppearance().getInitials().getAllowedMethods();
        for (String s : initialsAllowed) {
            if (s.equalsIgnoreCase(settings.getAppearance().getInitials().getDefaultMethod())) {
                initialsChanged = false;
                break;
            } else {
                // Later matches still win. Allowed ["DRAW","TEXT"] with default "text" sets true
                // on DRAW, then false on TEXT and stops.
                initialsChanged = true;
            }
        }
        if (settings.getAppearance().getAppearanceDesign() != null) {
            for (SignatureSettingsResponse.AppearanceDesign.AllowedDesign appearanceDesign : settings.getAppearance().getAppearanceDesign().getAllowedDesign()) {
                if (appearanceDesign.getDesignName().equalsIgnoreCase(settings.getAppearance().getAppearanceDesign().getDefaultDesign().getDesignName())) {
                    designChanged = false;
                    break;
                } else {
                    designChanged = true;
                }
            }
        } else {
            // With no design section, the design flag is cleared.
            designChanged = false;
        }
    }


    public String[] getDrawMethods() {
        return drawMethods;
    }

    /**
     * Returns true when the type is absent from the list, meaning a change is needed. For example
     * "upload" against ["DRAW","TEXT"] returns true and sets the flag, while "draw" returns false.
     * A null type matches nothing.
     */
    public boolean checkHandSignatureAllowed(String type, String[] allowed) {
        boolean allowedByServer;
        boolean found = false;
        for (String s : allowed) {
            if (s.equalsIgnoreCase(type)) {
                found = true;
                break;
            }
        }
        allowedByServer = found;
        if (allowedByServer) {
            return false;
        } else {
            handSignatureChanged = true;
            return true;
        }
    }

    /**
     * Same matching as the hand-signature check, but it sets only the initials flag when the type
     * is absent.
     */
    public boolean checkInitialsAllowed(String type, String[] allowed) {
        boolean allowedByServer;
        boolean found = false;
        for (String s : allowed) {
            if (s.equalsIgnoreCase(type)) {
                found = true;
                break;
            }
        }
        allowedByServer = found;
        if (allowedByServer) {
            return false;
        } else {
            initialsChanged = true;
            return true;
        }
    }

    /**
     * Design names are compared ignoring case. An empty list finds nothing, so it returns true and
     * sets the design flag.
     */
    public boolean checkDesignAllowed(String designName, ArrayList<SignatureSettingsResponse.AppearanceDesign.AllowedDesign> allowedList) {
        boolean allowedByServer;
        boolean found = false;
        for (SignatureSettingsResponse.AppearanceDesign.AllowedDesign design : allowedList) {
            if (design.getDesignName().equalsIgnoreCase(designName)) {
                found = true;
                break;
            }
        }
        allowedByServer = found;
        if (allowedByServer) {
            return false;
        } else {
            designChanged = true;
            return true;
        }
    }


    public boolean isHandSignatureChanged() {
        return handSignatureChanged;
    }

    public boolean isInitialsChanged() {
        return initialsChanged;
    }

    public boolean isDesignChanged() {
        return designChanged;
    }

    /**
     * Replaces the weak reference and drops the one to the previous activity.
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setHandSignatureChanged(boolean handSignatureChanged) {
        this.handSignatureChanged = handSignatureChanged;
    }

    public void setInitialsChanged(boolean initialsChanged) {
        this.initialsChanged = initialsChanged;
    }

    public void setDesignChanged(boolean designChanged) {
        this.designChanged = designChanged;
    }

    public void setSettings(SignatureSettingsResponse settings) {
        this.settings = settings;
    }

}
