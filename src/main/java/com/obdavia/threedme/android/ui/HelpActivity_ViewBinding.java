/*
 * Looks up the help list and the loading layout by ID in the inflated view and stores them in the
 * activity's fields; a missing view or a different type throws.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;

public class HelpActivity_ViewBinding implements Unbinder {
  public HelpActivity_ViewBinding(HelpActivity target, View source) {
      target.expandableListView = Utils.findRequiredViewAsType(source, R.id.expandable_list_view,""+("" + "field 'expandableListView'"), ExpandableListView.class);
      target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.help_loading_layout,""+("" + "field 'loadingLayout'"), LoadingLayout.class);
  }

  @Override
  public void unbind() {
  }
}
