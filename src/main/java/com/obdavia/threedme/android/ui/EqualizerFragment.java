package com.obdavia.threedme.android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import b.i.a.d_2;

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
import app.client.audio.control.usb.serial.CommandSender;

import java.util.ArrayList;

public class EqualizerFragment extends d_2 implements LoadingCallbacks, ActionCallback {
    @BindView
    public Switch flatSwitch;

    @BindView
    public TabLayout tabs;

    @BindView
    public CustomViewPager viewPager;
    public EqualizerPagerAdapter pagerAdapter;
    public int currentPage = 0;
    public ArrayList<View> tabTouchables;
    public LeftEqualizerFragment leftFragment;
    public RightEqualizerFragment rightFragment;
    public EqualizerController equalizerHelper;
    public PreferencesStore settings;

    public EqualizerFragment(LeftEqualizerFragment lf, RightEqualizerFragment rf, CommandSender usbDevice, PreferencesStore settings) {
        leftFragment = lf;
        rightFragment = rf;
        this.settings = settings;
        equalizerHelper = new EqualizerController(usbDevice, settings);
    }

    public final void restoreSwitchState() {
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
    public View z(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        ButterKnife.c(this, view);

        pagerAdapter = new EqualizerPagerAdapter(l(),
                s, leftFragment, rightFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.b(pageChangeListener);

        tabs.setupWithViewPager(viewPager);
        tabTouchables = tabs.getTouchables();

        return view;
    }

    public void joinChannels() {
        tabs.h(0).a("Joined");
        tabs.h(1).a("");
        tabTouchables.get(1).setEnabled(false);
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0);
    }

    public void separateChannels() {
        tabs.h(0).a("Left");
        tabs.h(1).a("Right");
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
        if (settings.preferences.getBoolean("linkAllEQSwitch", true)) {
            joinChannels();
        }
        ((LoadingCallbacks) pagerAdapter.pageAt(currentPage)).onFinish();
        restoreSwitchState();
    }

    @Override
    public void onStart() {
        Log.i("EQ Fragment", "onPause");
    }

    public ViewPager.i pageChangeListener = new ViewPager.i() {
        @Override
        public void a(int position) {
            (position == 0 ? pagerAdapter.leftCallbacks : pagerAdapter.rightCallbacks).onFinish();
            ((LoadingCallbacks) pagerAdapter.pageAt(currentPage)).onStart();
            currentPage = position;
        }

        @Override
        public void b(int arg0, float arg1, int arg2) {
        }

        @Override
        public void c(int arg0) {
        }
    };
}
