/*
 * Binds the fragment's views by hand: the constructor looks up each required view by id and
 * assigns it to the matching MainFragment field. ButterKnife's findRequiredViewAsType throws if an
 * id is missing from the layout or has a different type, and the quoted field name is used in that
 * error message. unbind releases nothing.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;
import com.jaygoo.widget.VerticalRangeSeekBar;

public class MainFragment_ViewBinding implements Unbinder {
    /**
     * Runs once per inflated layout. The view must be the root of the fragment_main layout that
     * contains every id below.
     */
    public MainFragment_ViewBinding(MainFragment mainFragment, View view) {
        mainFragment.ambienceLeftVerticalSeekBar = Utils.findRequiredViewAsType(view, R.id.main_ambience_left_seekbar_id, "field 'ambienceLeftVerticalSeekBar'", VerticalRangeSeekBar.class);
        mainFragment.ambienceRightVerticalSeekBar = Utils.findRequiredViewAsType(view, R.id.main_ambience_right_seekbar_id, "field 'ambienceRightVerticalSeekBar'", VerticalRangeSeekBar.class);
        mainFragment.limitLeftVerticalSeekBar = Utils.findRequiredViewAsType(view, R.id.main_limit_dba_left_seekbar_id, "field 'limitLeftVerticalSeekBar'", VerticalRangeSeekBar.class);
        mainFragment.limitRightVerticalSeekBar = Utils.findRequiredViewAsType(view, R.id.main_limit_dba_right_seekbar_id, "field 'limitRightVerticalSeekBar'", VerticalRangeSeekBar.class);
        mainFragment.limitLinkUnlinkSwitch = Utils.findRequiredViewAsType(view, R.id.switch_limit_link_unlink, "field 'limitLinkUnlinkSwitch'", Switch.class);
        mainFragment.limitOnOffSwitch = Utils.findRequiredViewAsType(view, R.id.switch_limiter_on_off, "field 'limitOnOffSwitch'", Switch.class);
        mainFragment.leftAmbLayout = Utils.findRequiredViewAsType(view, R.id.leftAmbLayout, "field 'leftAmbLayout'", LinearLayout.class);
        // This lookup stores the result in a local variable rather than in the fragment, but it
        // still requires R.id.rightAmbLayout to be a LinearLayout in the layout.
        LinearLayout rightAmbLayout = Utils.findRequiredViewAsType(view, R.id.rightAmbLayout, "field 'rightAmbLayout'", LinearLayout.class);
        mainFragment.limiterLayout = Utils.findRequiredViewAsType(view, R.id.limiter_layout, "field 'limiterLayout'", LinearLayout.class);
    }

    public void unbind() {
        // Bound views are left in place.
    }
}
