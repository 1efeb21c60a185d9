/*
 * Hands SDK code the app's drawable ids under its own names. Most constants are camelCase aliases
 * of snake_case resource names, for example certifiedIcon for certified_icon. A few keep the
 * resource name unchanged. Each constant equals the R.drawable id it is set from, so changing an
 * image happens in the resources and leaves these names alone.
 */
package com.calrenor.sdk;

import com.sh80.R;

/**
 * Resource ids of the SDK's drawables, pointing at the app's R.
 */
public final class DrawableIds {

    /**
     * Private, so no instance is made outside the class.
     */
    private DrawableIds() {
    }

    /**
     * Three separate badge drawables, one for each verification outcome named here, each
     * replaceable on its own.
     */
    public static final int badgeCertified = R.drawable.badge_certified;
    public static final int badgeInvalid = R.drawable.badge_invalid;
    public static final int badgeValid = R.drawable.badge_valid;
    public static final int certifiedIcon = R.drawable.certified_icon;
    public static final int checkboxIcon = R.drawable.checkbox_icon;
    public static final int checkboxOnOffImage = R.drawable.checkbox_on_off_image;
    public static final int companyIcon = R.drawable.company_icon;
    public static final int dateIcon = R.drawable.date_icon;
    public static final int digitalSignatureIcon = R.drawable.digital_signature_icon;
    /**
     * drag_handle_disabled, menu_button_disabled and the order_background pair keep their resource
     * names as field names instead of camelCase aliases.
     */
    public static final int drag_handle_disabled = R.drawable.drag_handle_disabled;
    public static final int dropIcon = R.drawable.drop_icon;
    public static final int dropdownArrow = R.drawable.dropdown_arrow;
    public static final int emailIcon = R.drawable.email_icon;
    /**
     * fieldBorder and field_border below both hold R.drawable.field_border, so code using either
     * name gets the same drawable.
     */
    public static final int fieldBorder = R.drawable.field_border;
    public static final int fieldIcon = R.drawable.field_icon;
    public static final int field_border = R.drawable.field_border;
    public static final int fileIcon = R.drawable.file_icon;
    public static final int folderIcon = R.drawable.folder_icon;
    public static final int homeIndicator = R.drawable.home_indicator;
    public static final int iconCompleted = R.drawable.icon_completed;
    public static final int iconFailed = R.drawable.icon_failed;
    public static final int inPersonIcon = R.drawable.in_person_icon;
    public static final int initialsIcon = R.drawable.initials_icon;
    public static final int invalidIcon = R.drawable.invalid_icon;
    public static final int jobTitleIcon = R.drawable.job_title_icon;
    public static final int menu_button_disabled = R.drawable.menu_button_disabled;
    public static final int nameIcon = R.drawable.name_icon;
    public static final int order_background_disabled = R.drawable.order_background_disabled;
    public static final int order_background_enabled = R.drawable.order_background_enabled;
    public static final int placeholderUser = R.drawable.placeholder_user;
    public static final int qrCodeIcon = R.drawable.qr_code_icon;
    public static final int qrIcon = R.drawable.qr_icon;
    public static final int radioIcon = R.drawable.radio_icon;
    public static final int radio_background = R.drawable.radio_background;
    public static final int radio_outline = R.drawable.radio_outline;
    public static final int scalableViewBorderImage = R.drawable.scalable_view_border_image;
    public static final int signedIcon = R.drawable.signed_icon;
    /**
     * The three status drawables are distinct resources, so changing one status image leaves the
     * others unchanged.
     */
    public static final int statusComplete = R.drawable.status_complete;
    public static final int statusDeclined = R.drawable.status_declined;
    public static final int statusInProgress = R.drawable.status_in_progress;
    public static final int textAreaIcon = R.drawable.text_area_icon;
    public static final int textIcon = R.drawable.text_icon;
    public static final int unsupportedFileIcon = R.drawable.unsupported_file_icon;
    public static final int verifiedIcon = R.drawable.verified_icon;
}
