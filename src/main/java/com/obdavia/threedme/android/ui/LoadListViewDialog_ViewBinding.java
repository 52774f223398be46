/*
 * Fills LoadListViewDialog's doneButton and recyclerView from the dialog's content, and each
 * lookup throws if its id is missing or has the wrong type.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;

public class LoadListViewDialog_ViewBinding implements Unbinder {
  public LoadListViewDialog_ViewBinding(LoadListViewDialog target, View source) {
    target.doneButton = Utils.findRequiredViewAsType(source, R.id.done_button, "field 'doneButton'", Button.class);
    // The title view is checked but not stored, so the layout must still hold a TextView with this
    // id.
    TextView title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
