/*
 * Lists the documents from the workflow passed in the "workflow_details" extra, and hands the
 * "current_document" index (default 0) to the adapter. Tapping a row returns that row's index
 * under "index" with RESULT_OK and closes the screen. Up closes without a result, and the Done
 * item is always hidden.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrenor.sdk.R;
import com.calrenor.sdk.adapters.DocumentListAdapter;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

public class DocumentList extends AuthenticatedActivity {

    /**
     * The index is the tapped row's position, which is the caller's document position only because
     * the adapter is built from getDocuments in order.
     */
    private void onDocumentSelected(AdapterView<?> adapterView, View view, int index, long id) {
        Intent intent = new Intent();
        intent.putExtra("index", index);
        DocumentList.this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupToolbar(getString(R.string.documents), true);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // The extra must be present: its documents are read at once to build the adapter.
        GetWorkflowDetailsResponse workflowDetailsResponse = (GetWorkflowDetailsResponse)
                getIntent().getSerializableExtra("workflow_details");
        int currentDocumentIndex = getIntent().getIntExtra("current_document", 0);
        DocumentListAdapter documentListAdapter = new DocumentListAdapter(this,
                workflowDetailsResponse.getDocuments(), currentDocumentIndex);

        ListView documentList = findViewById(R.id.document_list);
        documentList.setAdapter(documentListAdapter);
        documentList.setOnItemClickListener(
                (adapterView, view, index, id) ->
                        onDocumentSelected(adapterView, view, index, id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document_list, menu);
        // This screen is pick-only; a tap returns at once, so Done is never needed.
        menu.findItem(R.id.action_done).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItemTitle(menu.findItem(R.id.action_done));
        return super.onPrepareOptionsMenu(menu);
    }
}
