/*
 * Binds LoadingLayout's panel and status text from its inflated content, and each lookup throws if
 * its id is missing or has the wrong type. The progress bar is looked up only to require that the
 * layout has it as a ProgressBar; it is not stored.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;

public class LoadingLayout_ViewBinding implements Unbinder {
  public LoadingLayout_ViewBinding(LoadingLayout target, View source) {
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    ProgressBar progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.loadingStatus = Utils.findRequiredViewAsType(source, R.id.loading_status, "field 'loadingStatus'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
