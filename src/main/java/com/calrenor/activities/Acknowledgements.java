/*
 * Shows the acknowledgements layout with a fade transition and an upper-cased localized title, and
 * does nothing else.
 */
package com.calrenor.activities;

import android.os.Bundle;

import com.sh80.R;

public class Acknowledgements extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acknowledgement);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        String title = getString(R.string.ACKNOWLEDGEMENTS_PAGE_TITLE).toUpperCase();
        setupToolbar(title, true, true);
    }
}
