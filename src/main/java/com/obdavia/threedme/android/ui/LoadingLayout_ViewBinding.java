package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import c.b.a_2;

import com.obdavia.threedme.android.R;

/**
 * Sets loadingLayout and loadingStatus from their ids in source. Both must exist with these view
 * types.
 */
public class LoadingLayout_ViewBinding implements Unbinder {
  public LoadingLayout_ViewBinding(LoadingLayout target, View source) {
    target.loadingLayout = a_2.b(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    ProgressBar progressBar = a_2.b(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.loadingStatus = a_2.b(source, R.id.loading_status, "field 'loadingStatus'", TextView.class);
  }
}
