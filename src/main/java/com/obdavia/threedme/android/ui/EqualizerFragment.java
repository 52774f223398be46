/*
 * Shows the left and right equalizer pages in a tabbed pager and switches between two modes. In
 * joined mode only the first tab is usable and paging is off; in separate mode there are Left and
 * Right tabs. restoreSwitchState reads the mode and the flat switch state from the settings
 * preferences, and it runs whenever a loading step finishes or a dialog is dismissed. On each page
 * change, onFinish goes to the newly selected side's callbacks and onStart goes to the previously
 * current page, and currentPage tracks the last selection. onCreateView must run before any mode
 * method, because those methods use tabs, viewPager and tabTouchables.
 */
package com.obdavia.threedme.android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.helper.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import app.ui.main.EqualizerPagerAdapter;
import app.audio.preset.EqualizerController;
import app.audio.storage.ActionCallback;
import app.audio.storage.LoadingCallbacks;
import app.audio.storage.PreferencesStore;
import app.ui.listeners.FlatSwitchListener;
import app.device.CommandSender;

import java.util.ArrayList;

public class EqualizerFragment extends Fragment implements LoadingCallbacks, ActionCallback {
    @BindView(R.id.switch_flat)
    public Switch flatSwitch;

    @BindView(R.id.left_right_equalizer_tabs)
    public TabLayout tabs;

    @BindView(R.id.view_equalizer_pager)
    public CustomViewPager viewPager;
    public EqualizerPagerAdapter pagerAdapter;
    /**
     * Starts at 0 to match the pager's first page, is updated only by onPageSelected, and is read
     * by onFinish to forward the call to that page.
     */
    public int currentPage = 0;
    /**
     * Captured once after the tabs are built; element 1 is the view the mode methods enable or
     * disable to block the second tab.
     */
    public ArrayList<View> tabTouchables;
    public LeftEqualizerFragment leftFragment;
    public RightEqualizerFragment rightFragment;
    public EqualizerController equalizerHelper;
    public PreferencesStore settings;

    public EqualizerFragment(LeftEqualizerFragment lf, RightEqualizerFragment rf, CommandSender usbDevice, PreferencesStore settings) {
        leftFragment = lf;
        rightFragment = rf;
        this.settings = settings;
        // The controller shares the same settings store that restoreSwitchState reads.
        equalizerHelper = new EqualizerController(usbDevice, settings);
    }

    public final void restoreSwitchState() {
        // The listener is detached before setChecked, so restoring the saved value does not fire
        // FlatSwitchListener as if the user had toggled it; both keys default to true when absent,
        // which gives flat and joined mode.
        flatSwitch.setOnCheckedChangeListener(null);
        flatSwitch.setChecked(settings.preferences.getBoolean("flatSwitch", true));
        flatSwitch.setOnCheckedChangeListener(new FlatSwitchListener(this));
        if (settings.preferences.getBoolean("linkAllEQSwitch", true)) {
            joinChannels();
        } else {
            separateChannels();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        ButterKnife.bind(this, view);

        pagerAdapter = new EqualizerPagerAdapter(getContext(),
                getChildFragmentManager(), leftFragment, rightFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabs.setupWithViewPager(viewPager);
        // Taken after setupWithViewPager so that the tab views already exist in the list.
        tabTouchables = tabs.getTouchables();

        return view;
    }

    public void joinChannels() {
        // Joined mode blanks and disables the second tab, stops swiping and forces page 0, so only
        // the first page can be reached.
        tabs.getTabAt(0).setText("Joined");
        tabs.getTabAt(1).setText("");
        tabTouchables.get(1).setEnabled(false);
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0);
    }

    public void separateChannels() {
        // Undoes joinChannels, except that the current page is left where it is.
        tabs.getTabAt(0).setText("Left");
        tabs.getTabAt(1).setText("Right");
        tabTouchables.get(1).setEnabled(true);
        viewPager.setPagingEnabled(true);
    }

    @Override
    public void onDismiss() {
        restoreSwitchState();
    }

    @Override
    public void onFinish() {
        Log.i("EQ Fragment", "onResume");
        // Joined mode is applied before the page is notified; restoreSwitchState below then
        // applies whichever mode is saved.
        if (settings.preferences.getBoolean("linkAllEQSwitch", true)) {
            joinChannels();
        }
        ((LoadingCallbacks) pagerAdapter.pageAt(currentPage)).onFinish();
        restoreSwitchState();
    }

    @Override
    public void onStart() {
        // LoadingCallbacks.onStart shares its name with the fragment's own start step.
        super.onStart();
        Log.i("EQ Fragment", "onPause");
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            (position == 0 ? pagerAdapter.leftCallbacks : pagerAdapter.rightCallbacks).onFinish();
            ((LoadingCallbacks) pagerAdapter.pageAt(currentPage)).onStart();
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
}
