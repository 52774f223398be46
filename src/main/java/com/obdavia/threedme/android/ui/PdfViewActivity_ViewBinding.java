/*
 * Assigns the PDF view and the two buttons of PdfViewActivity by required id lookups under the
 * given root; a missing or mistyped view throws an exception naming the field, and unbind does
 * nothing.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfViewActivity_ViewBinding implements Unbinder {
    public PdfViewActivity_ViewBinding(PdfViewActivity target, View source) {
        target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
        target.rejectButton = Utils.findRequiredViewAsType(source, R.id.reject_button, "field 'rejectButton'", Button.class);
        target.agreeButton = Utils.findRequiredViewAsType(source, R.id.agree_button, "field 'agreeButton'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
