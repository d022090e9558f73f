// Stand-in for the MuPDF viewer (a renderer, not served): it shows the name of the document it
// was given and renders nothing.
package com.artifex.mupdflib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        Uri document = getIntent().getData();
        // Shows the document's last path segment, where the MuPDF viewer renders the document
        // itself.
        name.setText(document == null ? "" : document.getLastPathSegment());
        setContentView(name);
    }
}
