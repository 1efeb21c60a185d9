/*
 * Maps the app's menu ids to the names SDK code uses; each constant equals the R.menu id it is set
 * from, and a menu's items are changed in its resource.
 */
package com.calrenor.sdk;

import com.sh80.R;

/**
 * Resource ids of the SDK's menus, pointing at the app's R.
 */
public final class MenuIds {

    /**
     * Private, so no instance is made outside the class.
     */
    private MenuIds() {
    }

    public static final int bulkPackageSignerMenu = R.menu.bulk_package_signer_menu;
    /**
     * R.menu.email_language is a menu resource, a different id from LayoutIds.emailLanguage, even
     * though both share one file name.
     */
    public static final int emailLanguage = R.menu.email_language;
    public static final int fieldPanelMenu = R.menu.field_panel_menu;
    public static final int groupList = R.menu.group_list;
    public static final int library = R.menu.library;
    public static final int menuTemplates = R.menu.menu_templates;
    public static final int packageSigner = R.menu.package_signer;
    public static final int recipient_options = R.menu.recipient_options;
    public static final int saveMenu = R.menu.save_menu;
    public static final int search = R.menu.search;
    public static final int securityAccess = R.menu.security_access;
}
