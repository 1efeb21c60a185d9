package com.calrenor.navigation;

import com.calrenor.activities.DashBoard;

/**
 * Sets up the ways into the signed-in app from outside it: the launcher's app shortcuts (pending
 * packages, authorisation requests, new workflow, notifications).
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    public static void setup(DashBoard dashBoard) {
        dashBoard.createAppShortcuts();
    }
}
