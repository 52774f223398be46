/*
 * A LinearLayout that inflates a loading panel with a status text into itself and keeps that panel
 * hidden until asked. The visibility methods act on the inner panel, not on this view.
 * setVisibilityWithTouchBlock also stops the activity window from taking touches while the panel
 * shows.
 */
package com.obdavia.threedme.android.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.R;

public class LoadingLayout extends LinearLayout {

    @BindView(R.id.loading_layout)
    public LinearLayout loadingLayout;

    @BindView(R.id.loading_status)
    public TextView loadingStatus;

    /**
     * This two-argument constructor is the one used when the view is declared in XML.
     */
    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated content becomes children of this layout and
        // the returned view is this layout itself.
        View view = inflater.inflate(R.layout.loading_layout, this, true);
        ButterKnife.bind(this, view);

        loadingLayout.setVisibility(GONE);
    }

    public void setVisibilityWithTouchBlock(Activity activity, int visibility) {
        setLayoutVisibility(visibility);
        // Reads the panel's visibility back, so INVISIBLE and GONE both clear the flag; only
        // VISIBLE blocks touches, and the block lasts until a later call passes another value.
        int loadingVisibility = loadingLayout.getVisibility();
        // avoid user touching around
        Window window = activity.getWindow();
        if (loadingVisibility == View.VISIBLE) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public int getLayoutVisibility() {
        return loadingLayout.getVisibility();
    }

    public void setLayoutVisibility(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    public void setLoadingStatus(String status) {
        loadingStatus.setText(status);
    }
}
