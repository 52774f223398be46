package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;

import c.b.a_2;

import com.obdavia.threedme.android.R;

public class HelpActivity_ViewBinding implements Unbinder {
  public HelpActivity_ViewBinding(HelpActivity target, View source) {
      target.expandableListView = a_2.b(source, R.id.expandable_list_view,""+("" + "field 'expandableListView'"), ExpandableListView.class);
      target.loadingLayout = a_2.b(source, R.id.help_loading_layout,""+("" + "field 'loadingLayout'"), LoadingLayout.class);
  }
}
