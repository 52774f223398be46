/*
 * Shows the caller's preset adapter in a vertical list inside a dialog with no title bar, 90% of
 * the screen wide and as tall as its content. onCreate sets up the window, binds the views and
 * attaches the adapter, and the done button closes the dialog.
 */
package com.obdavia.threedme.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.R;

import app.ui.main.PresetAdapter;

public class LoadListViewDialog extends AppCompatDialog implements View.OnClickListener {
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.done_button)
    public Button doneButton;

    public Activity activity;
    public PresetAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;

    public LoadListViewDialog(Activity activity, PresetAdapter adapter) {
        // Theme id 0 lets AppCompatDialog take its theme from the context's dialogTheme attribute.
        super(activity, 0);
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.laod_settings_dialog_layout);
        ButterKnife.bind(this);

        // For example, a display 1080 pixels wide gives (int)(1080 * 0.9) = 972 pixels, and the
        // cast drops any fraction.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // vertical orientation, not reversed
        layoutManager = new LinearLayoutManager(
                activity, 1,
                false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every path ends in dismiss, so a click on any view using this listener closes the
        // dialog; only doneButton registers it.
        switch (v.getId()) {
            case R.id.done_button:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }
}
