package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.http.DocumentManager;

/**
 * Shows a legal notice the user can agree to.
 *
 * <p>The notice content (HTML) is supplied via the
 * {@code "legal_notice_content"} extra. "Agree" returns {@code RESULT_OK}
 * with the {@code "is_agree"} extra set.
 */
public class LegalNoticeViewer extends AuthenticatedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.legalNotice);
        setupToolbar(getString(StringIds.legalNoticeTitle), true);

        if (getSupportActionBar() != null) {
            // turn off the action bar's home options
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        String legalContent = getIntent().getStringExtra("legal_notice_content");
        WebView webView = findViewById(ResourceIds.noticeWebView);
        webView.loadDataWithBaseURL(null, legalContent, "text/html", "UTF-8", null);

        Button agreeButton = findViewById(ResourceIds.agreeButton);
        agreeButton.setBackgroundColor(DocumentManager.getLevelTwoColor());
        agreeButton.setTextColor(DocumentManager.getLevelFiveColor());
        agreeButton.setOnClickListener(this::onAgreeClicked);

        // INVISIBLE keeps the button's space but hides it. The user can then only leave via back,
        // which returns RESULT_OK without "is_agree".
        if (getIntent().getBooleanExtra("is_agree_hide", false)) {
            agreeButton.setVisibility(View.INVISIBLE);
        }
    }

    private void onAgreeClicked(View v) {
        Intent intent = new Intent();
        // Back also returns RESULT_OK, so callers must check this extra rather than the result
        // code alone.
        intent.putExtra("is_agree", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_OK but without the "is_agree" extra.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up takes the same path as back, so it produces the same result and no
                // "is_agree".
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
