/*
 * Runs the main screen of a USB audio device controller: three pager tabs (main, equalizer,
 * options), a toolbar menu for presets, help and a web page, a shared join-all switch, a battery
 * gauge and a loading overlay. Each resume starts ReadDataTask, which opens the shared
 * CommandSender, reads every device setting in a fixed order into the PreferencesStore, then tells
 * each page to reload from those preferences and starts a 30-second battery poll. The static link
 * helpers copy one channel's stored values onto the other, both in preferences and as one command
 * batch sent over USB. Pausing cancels the poll and closes the port unless a read is still
 * running. The readInProgress flag, the CommandSender singleton and UiHelper.attachedDeviceCount
 * are the state these paths share.
 */
package com.obdavia.threedme.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.ui.EqualizerFragment;
import com.obdavia.threedme.android.ui.HelpActivity;
import com.obdavia.threedme.android.ui.LeftEqualizerFragment;
import com.obdavia.threedme.android.ui.LoadListViewDialog;
import com.obdavia.threedme.android.ui.LoadingLayout;
import com.obdavia.threedme.android.ui.MainFragment;
import com.obdavia.threedme.android.ui.OptionsFragment;
import com.obdavia.threedme.android.ui.PdfViewActivity;
import com.obdavia.threedme.android.ui.RightEqualizerFragment;
import com.google.android.material.tabs.TabLayout;

import app.audio.BatteryUpdater;
import app.audio.ConfirmClickListener;
import app.audio.EqJoinListener;
import app.audio.MainJoinListener;
import app.audio.SkipWarningClickListener;
import app.audio.PresetListLoader;
import app.device.CommandSender;
import app.device.command.DeviceCommands;
import app.ui.listeners.FlatSwitchListener;
import app.ui.main.PresetAdapter;
import app.ui.main.TabPagerAdapter;
import app.data.model.PresetData;
import app.audio.preset.CancelClickListener;
import app.audio.preset.PresetLoader;
import app.audio.preset.PresetManager;
import app.audio.preset.PresetScreen;
import app.audio.preset.SavePresetClickListener;
import app.audio.storage.ActionCallback;
import app.audio.storage.DownloadCallbacks;
import app.audio.storage.FirmwareUpdater;
import app.audio.storage.LoadingCallbacks;
import app.audio.storage.NetworkChecker;
import app.audio.storage.PreferencesStore;
import app.audio.storage.UiHelper;
import app.audio.storage.UrlOpener;
import app.text.TextUtils;

import com.ftdi.j2xx.D2xxManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Activity that hosts the pages and also serves as the text, progress and firmware-update callback
 * target; the overrides near the end of the class (showProgress, onMessage, hideLayout,
 * showStatus, onCheckComplete) carry those callbacks.
 */
public class AudioSenseActivity extends AppCompatActivity implements PresetAdapter.Listener, DownloadCallbacks.TextCallback, DownloadCallbacks.ProgressCallback, FirmwareUpdater.UpdateCallback {
    public static final String TAG = AudioSenseActivity.class.getSimpleName();
    /**
     * Set in onCreate from D2xxManager.getInstance; it stays null if that call throws, and then no
     * CommandSender is built from it.
     */
    public D2xxManager usbDeviceHandle;
    /**
     * PresetScreen built on the application context; the save dialog and the PresetLoader task
     * both receive this object as the preset list.
     */
    public PresetScreen presetManager;
    public TabPagerAdapter pagerAdapter;
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.tabs) public TabLayout tabs;
    public OptionsFragment optionsFragment;
    public EqualizerFragment equalizerFragment;
    public MainFragment mainFragment;
    public LeftEqualizerFragment leftEqualizerFragment;
    public RightEqualizerFragment rightEqualizerFragment;
    /**
     * The five binders hold the same objects as the fragment fields, typed as ActionCallback so
     * onPostExecute can call onDismiss on each after a successful read.
     */
    public ActionCallback mainPageBinder;
    public ActionCallback leftPageBinder;
    public ActionCallback rightPageBinder;
    public ActionCallback optionsPageBinder;
    public ActionCallback equalizerPageBinder;
    /**
     * One switch serves both the main and the equalizer page; setupJoinSwitch swaps its listener
     * and checked state whenever the page changes.
     */
    @BindView(R.id.join_all_switch) public Switch joinAllSwitch;
    @BindView(R.id.joinSwitchTv) public TextView joinSwitchTv;
    @BindView(R.id.loading_layout) public LoadingLayout loadingLayout;
    public NetworkChecker updateChecker;
    /**
     * Set true on the UI thread before ReadDataTask starts and false at the end of doInBackground;
     * while true, startReadingOrShowTerms starts no second read and stopUsbPolling leaves the port
     * open.
     */
    public boolean readInProgress = false;
    /**
     * Points at the process-wide CommandSender.instance; stays null if the D2xx manager could not
     * be obtained, and every path that uses it then depends on that.
     */
    public CommandSender usbConnection = null;
    @BindView(R.id.usb_icon) public ImageView usbIcon;
    @BindView(R.id.batteryViewLayout) public LinearLayout batteryViewLayout;
    @BindView(R.id.viewFull) public View viewFull;
    @BindView(R.id.view100) public View view100;
    @BindView(R.id.view75) public View view75;
    @BindView(R.id.view50) public View view50;
    @BindView(R.id.view25) public View view25;
    public PreferencesStore preferences;
    /**
     * Alpha animation used to blink the battery bars; updateBatteryBars sets its duration and
     * repeat count per level before starting it.
     */
    public Animation fadeAnimation;
    @BindView(R.id.viewPager) public ViewPager viewPager;
    /**
     * PresetManager whose device field doInBackground sets to usbConnection, so its reads and the
     * link helpers' sends go through the same connection.
     */
    public PresetManager presetController;
    /**
     * Handle of the repeating BatteryUpdater job; scheduled after each successful read and
     * cancelled by stopUsbPolling.
     */
    public ScheduledFuture usbPollFuture;
    /**
     * Single-thread scheduler, so battery polls never run in parallel with each other; onDestroy
     * shuts it down.
     */
    public ScheduledThreadPoolExecutor scheduledExecutor;
    /**
     * When non-null, hideLayout shows "<name> loaded." once and clears it, so the message is not
     * repeated on the next hide.
     */
    public String pendingPresetName;
    public FirmwareUpdater updateDialogHelper;
    public LoadListViewDialog loadListDialog;
    /**
     * Index of the selected page in adapter order: 0 main, 1 equalizer, 2 options. onPageSelected
     * updates it last so it still names the page being left.
     */
    public int currentPage = 0;

    /**
     * Inflates the toolbar menu; the seal-test item uses a custom action view, so its button needs
     * its own click listener instead of going through onOptionsItemSelected.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        View menuView = menu.findItem(R.id.action_seal_test).getActionView();
        final TextView sealButton = menuView.findViewById(R.id.seal_test_button);
        sealButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UrlOpener opener = new UrlOpener();
                // UrlOpener receives the NetworkChecker together with the address and this
                // activity and decides what to show.
                opener.openUrlOrWarn(updateChecker, AudioSenseActivity.this, "https://vendor.example/pages/seal-test");
            }
        });
        // Returning true makes the menu visible.
        return true;
    }

    /**
     * Handles help, save and load; any other item falls through to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }
        // Save asks for a name in a dialog; nothing is stored until the Ok button's listener runs.
        if (id == R.id.action_save_settings) {
            final PresetManager presetController = this.presetController;
            final PresetScreen presetList = this.presetManager;
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(presetController.context);
            View viewInflated = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
            final EditText profileNameEditText = viewInflated.findViewById(R.id.profile_name_et);
            profileNameEditText.setVisibility(View.VISIBLE);
            alertBuilder.setView(viewInflated);
            alertBuilder.setTitle("Enter name:");
            DialogInterface.OnClickListener cancelClickListener = new CancelClickListener(presetController);
            alertBuilder.setNegativeButton("Cancel", cancelClickListener);
            // The listener keeps the EditText itself, so it reads whatever name is typed at the
            // moment Ok is pressed.
            DialogInterface.OnClickListener savePresetClickListener = new SavePresetClickListener(presetController, profileNameEditText, presetList);
            alertBuilder.setPositiveButton("Ok", savePresetClickListener);
            alertBuilder.create().show();
            return true;
        }
        // Loading reads saved presets off the UI thread; AsyncTask.execute with a Runnable uses
        // the serial executor, so it queues behind other tasks started the same way.
        if (id == R.id.action_load_settings) {
            PresetScreen presetController = this.presetManager;
            DownloadCallbacks<PresetData> callbacks = new PresetReadCallback(this);
            AsyncTask.execute(new PresetLoader(presetController, callbacks));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters here: the fragments exist before the USB setup, EqualizerFragment is built
     * after it because it takes usbConnection, and setContentView plus ButterKnife.bind must run
     * before any bound view such as the battery bars is touched.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("TEST", "MainActivity, OnCreate");

        preferences = new PreferencesStore(this);
        presetController = new PresetManager(this, preferences, this);
        presetManager = new PresetScreen(getApplicationContext(), preferences);
        mainFragment = new MainFragment();
        leftEqualizerFragment = new LeftEqualizerFragment();
        rightEqualizerFragment = new RightEqualizerFragment();
        updateChecker = new NetworkChecker(this);
        // The cast holds because newScheduledThreadPool returns a ScheduledThreadPoolExecutor; the
        // pool has one thread.
        scheduledExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);



        // If getInstance throws, usbConnection stays null and the USB receiver is never
        // registered, which is why onDestroy wraps unregisterReceiver in a try.
        try {
            usbDeviceHandle = D2xxManager.getInstance(this);
            final Context instance = getApplicationContext();
            final D2xxManager dev = usbDeviceHandle;
            // CommandSender is created once per process; a later activity instance reuses it
            // together with the context and callbacks it was built with.
            if (CommandSender.instance == null) {
                CommandSender.instance = new CommandSender(instance, dev, this, this);
            }
            usbConnection = CommandSender.instance;
            // registers broadcast receiver for type USB device attached/detached intents
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // Registered with the activity context, so attach and detach broadcasts reach
            // usbReceiver only while it is registered, up to onDestroy.
            registerReceiver(usbReceiver, intentFilter);
        } catch (D2xxManager.D2xxException e) {
            Log.e(TAG, "USB TEST: D2xx error", e);
        }

        optionsFragment = new OptionsFragment(this.preferences);
        // usbConnection may be null here when the D2xx setup failed.
        equalizerFragment = new EqualizerFragment(this.leftEqualizerFragment, this.rightEqualizerFragment, usbConnection, preferences);

        MainFragment mFragment = mainFragment;
        LeftEqualizerFragment leftFragment = leftEqualizerFragment;
        RightEqualizerFragment rightFragment = rightEqualizerFragment;
        OptionsFragment optionsFragment = this.optionsFragment;
        EqualizerFragment equalizerFragment = this.equalizerFragment;
        // initializes the fragment loading callbacks
        mainPageBinder = mFragment;
        leftPageBinder = leftFragment;
        rightPageBinder = rightFragment;
        optionsPageBinder = optionsFragment;
        equalizerPageBinder = equalizerFragment;
        // creates adapter to make the 3 tab views
        pagerAdapter = new TabPagerAdapter(
                this, getSupportFragmentManager(), mFragment, equalizerFragment, optionsFragment);

        // Initializes the firmware update check class
        updateDialogHelper = new FirmwareUpdater(this, this);

        // actually adds all the layouts
        setContentView(R.layout.activity_audiosense);
        // Fills every @BindView field; any view access above this line would find null.
        ButterKnife.bind(this);
        // installs the toolbar as the support action bar
        setSupportActionBar(toolbar);
        // attaches the view pager to the pageChangeListener
        viewPager.setAdapter(pagerAdapter);
        // The page listener keeps the join switch and the page start/finish callbacks in step with
        // the selected tab.
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabs.setupWithViewPager(viewPager);

        // Fades from invisible to visible; REVERSE makes each repeat run backwards, so repeats
        // give a blink. Duration and count are set per battery level.
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setStartOffset(20);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        // Shows the last stored battery level even before any device read.
        updateBatteryBars();

        // The warning dialog appears on every launch until SkipWarningClickListener, which
        // receives the checkbox, stores skipWarning as true.
        if (!preferences.prefs.getBoolean("skipWarning", false)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View checkBoxView = inflater.inflate(R.layout.checkbox, null);
            CheckBox warningCheckbox = checkBoxView.findViewById(R.id.skipCheckBox);
            alertDialogBuilder.setView(checkBoxView);
            DialogInterface.OnClickListener skipWarningClickListener = new SkipWarningClickListener(this, warningCheckbox);
            alertDialogBuilder.setPositiveButton("OK", skipWarningClickListener);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.create().show();
        }

        preferences.editor.putBoolean("restartedAppAfterDestroyed", true);
        // commit() writes synchronously and returns only after the value is stored, unlike
        // apply().
        preferences.editor.commit();
    }

    /**
     * Broadcasts arrive on the main thread, so the icon can be changed directly here.
     */
    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                //If device get connected
                usbIcon.setVisibility(View.VISIBLE);
                Log.d(TAG, "BROADCAST RECEIVERDevice attached - Broadcast listner");
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                //if device get disconnected
                usbIcon.setVisibility(View.INVISIBLE);
                Log.d(TAG, "BROADCAST RECEIVERDevice detached - Broadcast listner");
                // Zeroing the count makes the next ReadDataTask and onPostExecute treat the device
                // as absent until the connection is opened again.
                UiHelper.attachedDeviceCount = 0;
            }
        }
    };

    /**
     * Maps the stored battery level 0 to 5 onto five bars; a missing key counts as 5. Example:
     * level 3 colors view25 and view50 with the accent and the other three with onSecondary.
     * Levels 1 and 0 show the same single bar and differ only in blink speed; values outside 0..5
     * leave the colors unchanged.
     */
    public final void updateBatteryBars() {
        int getBattery = preferences.prefs.getInt("battery", 5);
        if (getBattery == 5) {
            view25.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view50.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view75.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view100.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            viewFull.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        } else if (getBattery == 4) {
            view25.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view50.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view75.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view100.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            viewFull.setBackgroundColor(getResources().getColor(R.color.onSecondary));
        } else if (getBattery == 3) {
            view25.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view50.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view75.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            view100.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            viewFull.setBackgroundColor(getResources().getColor(R.color.onSecondary));
        } else if (getBattery == 2) {
            view25.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view50.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            view75.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            view100.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            viewFull.setBackgroundColor(getResources().getColor(R.color.onSecondary));
        } else if (getBattery == 1) {
            view25.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view50.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            view75.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            view100.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            viewFull.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            fadeAnimation.setDuration(250);
            fadeAnimation.setRepeatCount(240);
            batteryViewLayout.startAnimation(fadeAnimation);
        } else if (getBattery == 0) {
            view25.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            view50.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            view75.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            view100.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            viewFull.setBackgroundColor(getResources().getColor(R.color.onSecondary));
            fadeAnimation.setDuration(500);
            fadeAnimation.setRepeatCount(120);
            batteryViewLayout.startAnimation(fadeAnimation);
        }
    }

    /**
     * Links or unlinks the two channels on the main page. Linking copies right-side mode strings
     * to the left and, for limit and ambience, keeps the lower of the two sides on both, then
     * sends everything as one batch. Unlinking only sends the two link flags as 0 and stores the
     * switch as false.
     */
    public static void setMainLinkAll(AudioSenseActivity activity, boolean isChecked) {
        if (isChecked) {
            PresetManager presetCont = activity.presetController;
            CommandSender usbConn = activity.usbConnection;
            presetCont.settings.saveBoolean("linkAllMainSwitch", true);
            ArrayList<byte[]> commands2 = new ArrayList<byte[]>();

            // sync ambient and limit
            float rightAmbience = presetCont.settings.prefs.getFloat("rightAmbience", 0);
            float leftAmbience = presetCont.settings.prefs.getFloat("leftAmbience", 0);
            float rightLimit = presetCont.settings.prefs.getFloat("rightLimit", 0);
            float leftLimit = presetCont.settings.prefs.getFloat("leftLimit", 0);

            // The right up and down mode names overwrite the left ones; the device receives their
            // positions in the ambient list through indexOfAmbient, the reverse of how
            // ReadDataTask turns an index into a name.
            String leftUpMode = presetCont.settings.prefs.getString("rightUpPmTv", "0");
            presetCont.settings.saveString("leftUpPmTv", leftUpMode);

            String leftDownMode = presetCont.settings.prefs.getString("rightDownPmTv", "0");
            presetCont.settings.saveString("leftDownPmTv", leftDownMode);

            commands2.add(DeviceCommands.buildSingleValueCommand('g', presetCont.indexOfAmbient(presetCont.settings.prefs.getString("rightUpPmTv", "0"))));
            commands2.add(DeviceCommands.buildSingleValueCommand('i', presetCont.indexOfAmbient(presetCont.settings.prefs.getString("rightDownPmTv", "0"))));

            // The lower limit wins, and on a tie the left branch runs. Example: left 20 and right
            // 35 sends 'D' with 20 / seekBarRatioWide and stores rightLimit as 20. Dividing by the
            // ratio reverses the multiplication ReadDataTask applies when it stores a reading.
            if (leftLimit <= rightLimit) {
                commands2.add(DeviceCommands.buildSingleValueCommand('D', leftLimit / UiHelper.seekBarRatioWide));
                presetCont.settings.saveFloat("rightLimit", leftLimit);
            }
            else {
                commands2.add(DeviceCommands.buildSingleValueCommand('E', rightLimit / UiHelper.seekBarRatioWide));
                presetCont.settings.saveFloat("leftLimit", rightLimit);
            }

            // Same rule for ambience with seekBarRatio: the lower side's value is sent and copied
            // to the other side.
            if (leftAmbience <= rightAmbience) {
                commands2.add(DeviceCommands.buildSingleValueCommand('B', leftAmbience / UiHelper.seekBarRatio));
                presetCont.settings.saveFloat("rightAmbience", leftAmbience);
            }
            else {
                commands2.add(DeviceCommands.buildSingleValueCommand('C', rightAmbience / UiHelper.seekBarRatio));
                presetCont.settings.saveFloat("leftAmbience", rightAmbience);
            }


            // Synchronize all toggle switches
            commands2.add(DeviceCommands.buildSingleValueCommand('W', 1.0f));
            commands2.add(DeviceCommands.buildSingleValueCommand('e', 1.0f));

            // All commands go out in one sendCommands call, in the order they were added.
            usbConn.sendCommands(commands2);
            // The page is told about the new mode only after the commands are queued, so its
            // sliders reflect the aligned preferences.
            activity.mainFragment.applyLinkMode(isChecked);
        }
        else {
            PresetManager presetCont = activity.presetController;
            byte[] commandCode07 = DeviceCommands.buildSingleValueCommand('W', 0.0f);
            byte[] commandCode8 = DeviceCommands.buildSingleValueCommand('e', 0.0f);
            ArrayList<byte[]> commands2 = new ArrayList<byte[]>();
            commands2.add(commandCode07);
            commands2.add(commandCode8);
            // Sent through presetCont.device, which doInBackground sets to the same CommandSender
            // as usbConnection.
            presetCont.device.sendCommands(commands2);
            activity.preferences.saveBoolean("linkAllMainSwitch", false);
            activity.mainFragment.applyLinkMode(isChecked);
        }
    }

    /**
     * Links or unlinks the left and right equalizers. For each of the seven bands,
     * UiHelper.pickSeekBar chooses a side, that side's stored value is copied onto the other and
     * its command is added; missing keys count as 50. The link flag 'c' goes last, and one batch
     * is sent.
     */
    public static void setEqualizerLinkAll(AudioSenseActivity activity, boolean isChecked) {
        if (isChecked) {
            // The fragment is joined before the values are aligned, and the sliders are restored
            // from the updated preferences at the end.
            activity.equalizerFragment.joinChannels();
            PresetManager presetCont = activity.presetController;
            CommandSender usbConn = activity.usbConnection;
            ArrayList<byte[]> commands2 = new ArrayList<byte[]>();
            presetCont.settings.saveBoolean("linkAllEQSwitch", true);
            float rightEqualizer60 = presetCont.settings.prefs.getFloat("rightEqualizer60", 50);
            float rightEqualizer141 = presetCont.settings.prefs.getFloat("rightEqualizer141", 50);
            float rightEqualizer330 = presetCont.settings.prefs.getFloat("rightEqualizer330", 50);
            float rightEqualizer775 = presetCont.settings.prefs.getFloat("rightEqualizer775", 50);
            float rightEqualizer1800 = presetCont.settings.prefs.getFloat("rightEqualizer1800", 50);
            float rightEqualizer4260 = presetCont.settings.prefs.getFloat("rightEqualizer4260", 50);
            float rightEqualizer10000 = presetCont.settings.prefs.getFloat("rightEqualizer10000", 50);

            float leftEqualizer60 = presetCont.settings.prefs.getFloat("leftEqualizer60", 50);
            float leftEqualizer141 = presetCont.settings.prefs.getFloat("leftEqualizer141", 50);
            float leftEqualizer330 = presetCont.settings.prefs.getFloat("leftEqualizer330", 50);
            float leftEqualizer775 = presetCont.settings.prefs.getFloat("leftEqualizer775", 50);
            float leftEqualizer1800 = presetCont.settings.prefs.getFloat("leftEqualizer1800", 50);
            float leftEqualizer4260 = presetCont.settings.prefs.getFloat("leftEqualizer4260", 50);
            float leftEqualizer10000 = presetCont.settings.prefs.getFloat("leftEqualizer10000", 50);
            // pickSeekBar returns a string; only an exact match with "leftSeerkBar" keeps the left
            // value, and any other result keeps the right. Each side of each band has its own
            // command letter, here 'M' for left and 'G' for right.
            if (UiHelper.pickSeekBar(leftEqualizer60, rightEqualizer60).equals("leftSeerkBar")) {
                presetCont.settings.saveFloat("rightEqualizer60", leftEqualizer60);
                TextUtils.addRatioValue(leftEqualizer60, UiHelper.seekBarRatioNarrow, 'M', commands2);
            }
            else {
                presetCont.settings.saveFloat("leftEqualizer60", rightEqualizer60);
                TextUtils.addRatioValue(rightEqualizer60, UiHelper.seekBarRatioNarrow, 'G', commands2);
            }
            if (UiHelper.pickSeekBar(leftEqualizer141, rightEqualizer141).equals("leftSeerkBar")) {
                presetCont.settings.saveFloat("rightEqualizer141", leftEqualizer141);
                TextUtils.addRatioValue(leftEqualizer141, UiHelper.seekBarRatioNarrow, 'N', commands2);
            }
            else {
                presetCont.settings.saveFloat("leftEqualizer141", rightEqualizer141);
                TextUtils.addRatioValue(rightEqualizer141, UiHelper.seekBarRatioNarrow, 'H', commands2);
            }

            if (UiHelper.pickSeekBar(leftEqualizer330, rightEqualizer330).equals("leftSeerkBar")) {
                presetCont.settings.saveFloat("rightEqualizer330", leftEqualizer330);
                TextUtils.addRatioValue(leftEqualizer330, UiHelper.seekBarRatioNarrow, 'O', commands2);
            }
            else {
                presetCont.settings.saveFloat("leftEqualizer330", rightEqualizer330);
                TextUtils.addRatioValue(rightEqualizer330, UiHelper.seekBarRatioNarrow, 'I', commands2);
            }
            if (UiHelper.pickSeekBar(leftEqualizer775, rightEqualizer775).equals("leftSeerkBar")) {
                presetCont.settings.saveFloat("rightEqualizer775", leftEqualizer775);
                TextUtils.addRatioValue(leftEqualizer775, UiHelper.seekBarRatioNarrow, 'P', commands2);
            }
            else {
                presetCont.settings.saveFloat("leftEqualizer775", rightEqualizer775);
                TextUtils.addRatioValue(rightEqualizer775, UiHelper.seekBarRatioNarrow, 'J', commands2);
            }
            if (UiHelper.pickSeekBar(leftEqualizer1800, rightEqualizer1800).equals("leftSeerkBar")) {
                presetCont.settings.saveFloat("rightEqualizer1800", leftEqualizer1800);
                TextUtils.addRatioValue(leftEqualizer1800, UiHelper.seekBarRatioNarrow, 'Q', commands2);
            }
            else {
                presetCont.settings.saveFloat("leftEqualizer1800", rightEqualizer1800);
                TextUtils.addRatioValue(rightEqualizer1800, UiHelper.seekBarRatioNarrow, 'K', commands2);
            }
            if (UiHelper.pickSeekBar(leftEqualizer4260, rightEqualizer4260).equals("leftSeerkBar")) {
                presetCont.settings.saveFloat("rightEqualizer4260", leftEqualizer4260);
                TextUtils.addRatioValue(leftEqualizer4260, UiHelper.seekBarRatioNarrow, 'R', commands2);
            }
            else {
                presetCont.settings.saveFloat("leftEqualizer4260", rightEqualizer4260);
                TextUtils.addRatioValue(rightEqualizer4260, UiHelper.seekBarRatioNarrow, 'L', commands2);
            }
            if (UiHelper.pickSeekBar(leftEqualizer10000, rightEqualizer10000).equals("leftSeerkBar")) {
                presetCont.settings.saveFloat("rightEqualizer10000", leftEqualizer10000);
                TextUtils.addRatioValue(leftEqualizer10000, UiHelper.seekBarRatioNarrow, 'T', commands2);
            }
            else {
                presetCont.settings.saveFloat("leftEqualizer10000", rightEqualizer10000);
                TextUtils.addRatioValue(rightEqualizer10000, UiHelper.seekBarRatioNarrow, 'S', commands2);
            }
            // Sent after all seven band values, so the device gets the aligned bands before the
            // link flag.
            commands2.add(DeviceCommands.buildSingleValueCommand('c', 1.0f));
            usbConn.sendCommands(commands2);
            // The sliders are set from the preferences just written, so both sides show the shared
            // values.
            activity.leftEqualizerFragment.restoreSliders();
            activity.rightEqualizerFragment.restoreSliderPositions();
        }
        else {
            PresetManager presetCont = activity.presetController;
            // Unlinking sends only the flag; the band values stay as they are on both sides.
            byte[] unLinkAll = DeviceCommands.buildSingleValueCommand('c', 0.0f);
            ArrayList<byte[]> commands = new ArrayList<byte[]>();
            commands.add(unLinkAll);
            presetCont.device.sendCommands(commands);
            activity.equalizerFragment.separateChannels();
            activity.preferences.saveBoolean("linkAllEQSwitch", false);
        }
    }

    /**
     * shutdown() lets a running battery poll finish but starts no new ones.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        Log.i("TEST", "MainActivity, OnDestroy");
        scheduledExecutor.shutdown();

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, as happens when the D2xx setup failed; the catch absorbs it.
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onPause() {
        super.onPause();
        Log.i("TEST", "MainActivity, OnPause");

        // Each pause stops the battery poll and closes the port, unless a read is running.
        stopUsbPolling();
    }

    /**
     * Does nothing while a read is running, so a pause never closes the port under ReadDataTask.
     * cancel(false) lets a poll already running finish. A null usbConnection or a failing close()
     * ends in the catch, and the device count is then left as it was.
     */
    public final void stopUsbPolling() {
        if (!readInProgress) {
            if (usbPollFuture != null) {
                usbPollFuture.cancel(false);
            }
            try {
                usbConnection.close();
                UiHelper.attachedDeviceCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        Log.i("TEST", "MainActivity, onResume");

        // Every resume, including a return from the terms screen, tries to start a fresh read.
        startReadingOrShowTerms();
    }

    /**
     * Checks if first launch and show terms of use.
     */
    public final void startReadingOrShowTerms() {

        // A missing key counts as a first launch, so the terms screen is shown instead of reading.
        boolean firstUse = preferences.prefs.getBoolean("firstUse", true);

        if (firstUse) {
            Intent startPdfViewIntent = new Intent(AudioSenseActivity.this, PdfViewActivity.class);
            startPdfViewIntent.putExtra("pdf_file_name", "Terms_of_Use.pdf");
            startPdfViewIntent.putExtra("from", "firstUse");
            startActivity(startPdfViewIntent); // show pdf or terms of use
        } else if (!readInProgress) {
            // Set here on the UI thread, before the task starts, so a quick second resume finds it
            // true and starts no second read.
            readInProgress = true;
            Log.i("TEST", "isReadInProgress, : " + true);
            // The join switch is set from stored preferences now and set again after the read
            // brings new link flags.
            setupJoinSwitch(currentPage);
            // THREAD_POOL_EXECUTOR runs the read in parallel instead of behind tasks queued with
            // AsyncTask.execute, such as the preset loader.
            new ReadDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Task to asynchronously read the current 3DME values. Subclass of Async Task which manages all
     * the USB connection logic and communication.
     */
    public class ReadDataTask extends AsyncTask {
        /**
         * The activity passed in; onPostExecute uses it as the context for the reconnect dialog.
         */
        public Context context;
        public AudioSenseActivity activity = AudioSenseActivity.this;

        public ReadDataTask(Context context) {
            this.context = context;
        }

        /**
         * Blocks touches behind the overlay for the whole read; onPostExecute hides it through
         * hideLayout in every case.
         */
        @Override public void onPreExecute() {
            loadingLayout.setVisibilityWithTouchBlock(AudioSenseActivity.this, View.VISIBLE);
            loadingLayout.setLoadingStatus("Reading Data...0%");
        }

        /**
         * Returns 0 when no device is attached, -1 when two or more of the first three reads fail,
         * and otherwise the last value read. Each read retries once if its validator rejects the
         * value, and whatever the retry returns is used.
         */
        @Override public Object doInBackground(Object[] params) {
            PresetManager pc = presetController;
            CommandSender dev = usbConnection;
            // Later reads, the link helpers' unlink commands and preset code all go through
            // pc.device, so it is pointed at the current connection first.
            pc.device = dev;
            int t = 0;
            int retVal;
            try {
                // After open(), UiHelper.attachedDeviceCount <= 0 is taken to mean there is no USB
                // communication, and the task returns 0. The detach receiver and stopUsbPolling
                // both set it to 0.
                if (dev == null) {
                    UiHelper.attachedDeviceCount = 0;
                } else {
                    dev.open();
                }

                Thread.sleep(0);

                // Verify we have a connection
                if (UiHelper.attachedDeviceCount <= 0) {
                    // no usb communication
                    retVal = 0;
                } else {
                    // readValues returning this value is how each read below is taken as failed.
                    int requestCode = -1;
                    int failedReads;
                    // Stays -1 unless all reads run to the end, and onPostExecute takes -1 as a
                    // lost connection.
                    retVal = -1;

                    // read the right main tab FIRST
                    t = pc.readValues(DeviceCommands.commandCode01);
                    if (t != requestCode) {
                        // if we get an invalid value (characters outside of the valid range)
                        if (!pc.store.isAmbienceValid(t)) {
                            // we take another read
                            t = pc.readValues(DeviceCommands.commandCode01);
                        }
                        // The raw reading is scaled to the slider range before storing;
                        // setMainLinkAll divides by the same ratio when sending, so a reading of
                        // 10 comes back out as 10.
                        pc.settings.saveFloat("rightAmbience", t * UiHelper.seekBarRatio);
                        // Counts failures among the first three reads only; later failed reads
                        // keep the old stored value and are not counted.
                        failedReads = 0;
                    } else {
                        failedReads = 1;
                    }

                    // read the left main tab SECOND
                    t = pc.readValues(DeviceCommands.commandCode02);
                    if (t != requestCode) {
                        if (!pc.store.isAmbienceValid(t)) {
                            t = pc.readValues(DeviceCommands.commandCode02);
                        }
                        pc.settings.saveFloat("leftAmbience", t * UiHelper.seekBarRatio);
                    } else {
                        failedReads++;
                    }

                    // read the right limit slider THIRD
                    t = pc.readValues(DeviceCommands.commandCode03);
                    if (t != requestCode) {
                        if (!pc.store.isLimiterValid(t)) {
                            t = pc.readValues(DeviceCommands.commandCode03);
                        }
                        // A reading of 0x08 only turns the limiter switch on and keeps the
                        // previously stored rightLimit; any other reading turns it off and is
                        // stored as the limit.
                        if (t == 0x08) {
                            pc.settings.saveBoolean("limiterOnOffSwitch", true);
                        } else {
                            pc.settings.saveBoolean("limiterOnOffSwitch", false);
                            pc.settings.saveFloat("rightLimit", t * UiHelper.seekBarRatioWide);
                        }
                    } else {
                        failedReads++;
                    }

                    // continue only if at most one of the first three reads failed
                    if (failedReads < 2) {
                        // Progress goes through pc.callback in 10% steps; showProgress in this
                        // class posts the text to the UI thread.
                        pc.callback.showProgress("Reading Data...10%");

                        // read the left limit slider FOURTH
                        t = pc.readValues(DeviceCommands.commandCode04);
                        if (t != requestCode) {
                            if (!pc.store.isLimiterValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode04);
                            }
                            // The left limit uses the same 0x08 rule and writes the same
                            // limiterOnOffSwitch key, so this reading decides the final switch
                            // state.
                            if (t == 0x08) {
                                pc.settings.saveBoolean("limiterOnOffSwitch", true);
                            } else {
                                pc.settings.saveBoolean("limiterOnOffSwitch", false);
                                pc.settings.saveFloat("leftLimit", t * UiHelper.seekBarRatioWide);
                            }
                        }

                        // attempt to read the equalizer data
                        // read the value of left EQ tab for 60 Hz FIFTH
                        t = pc.readValues(DeviceCommands.commandCode09);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode09);
                            }
                            pc.settings.saveFloat("leftEqualizer60", t * UiHelper.seekBarRatioNarrow);
                        }

                        // read the value of left EQ tab for 141 Hz SIXTH
                        t = pc.readValues(DeviceCommands.commandCode10);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode10);
                            }
                            pc.settings.saveFloat("leftEqualizer141", t * UiHelper.seekBarRatioNarrow);
                        }

                        pc.callback.showProgress("Reading Data...20%");

                        // read the value of left EQ tab for 330 Hz SEVENTH
                        t = pc.readValues(DeviceCommands.commandCode11);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode11);
                            }
                            pc.settings.saveFloat("leftEqualizer330", t * UiHelper.seekBarRatioNarrow);
                        }

                        // read the value of left EQ tab for 775 Hz EIGHT
                        t = pc.readValues(DeviceCommands.commandCode12);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode12);
                            }
                            pc.settings.saveFloat("leftEqualizer775", t * UiHelper.seekBarRatioNarrow);
                        }


                        // read the value of left EQ tab for 1.8 kHz NINTH
                        t = pc.readValues(DeviceCommands.commandCode13);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode13);
                            }
                            pc.settings.saveFloat("leftEqualizer1800", t * UiHelper.seekBarRatioNarrow);
                        }

                        pc.callback.showProgress("Reading Data...30%");

                        // read the value of left EQ tab for 4.26 kHz TENTH
                        t = pc.readValues(DeviceCommands.commandCode14);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode14);
                            }
                            pc.settings.saveFloat("leftEqualizer4260", t * UiHelper.seekBarRatioNarrow);
                        }

                        // read the value of left EQ tab for 10 kHz ELEVENTH
                        t = pc.readValues(DeviceCommands.commandCode15);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode15);
                            }
                            pc.settings.saveFloat("leftEqualizer10000", t * UiHelper.seekBarRatioNarrow);
                        }

                        // read the value of right EQ tab for 60 Hz TWELVETH
                        t = pc.readValues(DeviceCommands.commandCode16);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode16);
                            }
                            pc.settings.saveFloat("rightEqualizer60", t * UiHelper.seekBarRatioNarrow);
                        }

                        pc.callback.showProgress("Reading Data...40%");

                        // read the value of right EQ tab for 141 Hz THIRTEENTH
                        t = pc.readValues(DeviceCommands.commandCode17);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode17);
                            }
                            pc.settings.saveFloat("rightEqualizer141", t * UiHelper.seekBarRatioNarrow);
                        }

                        // read the value of right EQ tab for 330 Hz FOURTEENTH
                        t = pc.readValues(DeviceCommands.commandCode18);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode18);
                            }
                            pc.settings.saveFloat("rightEqualizer330", t * UiHelper.seekBarRatioNarrow);
                        }

                        // read the value of right EQ tab for 775 Hz FIFTEENTH
                        t = pc.readValues(DeviceCommands.commandCode19);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode19);
                            }
                            pc.settings.saveFloat("rightEqualizer775", t * UiHelper.seekBarRatioNarrow);
                        }

                        pc.callback.showProgress("Reading Data...50%");

                        // read the value of right EQ tab for 1.8 kHz SIXTEENTH
                        t = pc.readValues(DeviceCommands.commandCode20);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode20);
                            }
                            pc.settings.saveFloat("rightEqualizer1800", t * UiHelper.seekBarRatioNarrow);
                        }

                        // read the value of right EQ tab for 4.26 kHz SEVENTEENTH
                        t = pc.readValues(DeviceCommands.commandCode21);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode21);
                            }
                            pc.settings.saveFloat("rightEqualizer4260", t * UiHelper.seekBarRatioNarrow);
                        }

                        // read the value of right EQ tab for 10 kHz  EIGHTEENTH
                        t = pc.readValues(DeviceCommands.commandCode22);
                        if (t != requestCode) {
                            if (!pc.store.isBandValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode22);
                            }
                            pc.settings.saveFloat("rightEqualizer10000", t * UiHelper.seekBarRatioNarrow);
                        }

                        pc.callback.showProgress("Reading Data...60%");

                        // read the value of limiter link/unlink NINETEENTH
                        t = pc.readValues(DeviceCommands.commandCode05);
                        if (t != requestCode) {
                            if (!pc.store.isSwitchValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode05);
                            }
                            // Only 1 turns the switch on; any other value, even one the retry
                            // still returns as invalid, stores false.
                            if (t == 1) {
                                pc.settings.saveBoolean("limiterLinkUnlinkSwitch", true);
                            }
                            else {
                                pc.settings.saveBoolean("limiterLinkUnlinkSwitch", false);
                            }
                        }

                        // read the first main link flag TWENTY
                        int linkAllRight = pc.readValues(DeviceCommands.commandCode07);
                        if (linkAllRight != requestCode) {
                            if (!pc.store.isSwitchValid(linkAllRight)) {
                                linkAllRight = pc.readValues(DeviceCommands.commandCode07);
                            }
                        }

                        // read the second main link flag TWENTY_ONE
                        int linkAllLeft = pc.readValues(DeviceCommands.commandCode06);
                        if (linkAllLeft != requestCode) {
                            if (!pc.store.isSwitchValid(linkAllLeft)) {
                                linkAllLeft = pc.readValues(DeviceCommands.commandCode06);
                            }
                        }

                        pc.callback.showProgress("Reading Data...70%");

                        // read the value of linking EQ TWENTY_TWO
                        int linkMainAll = pc.readValues(DeviceCommands.commandCode08);
                        if (linkMainAll != requestCode) {
                            if (!pc.store.isSwitchValid(linkMainAll)) {
                                linkMainAll = pc.readValues(DeviceCommands.commandCode08);
                            }
                        }

                        // The main link is stored as on only when both flags read 1; a failed read
                        // (-1) or 0 on either side stores off.
                        if (linkAllRight == 1 && linkAllLeft == 1) {
                            pc.settings.saveBoolean("linkAllMainSwitch", true);
                        } else {
                            pc.settings.saveBoolean("linkAllMainSwitch", false);
                        }

                        if (linkMainAll == 1) {
                            pc.settings.saveBoolean("linkAllEQSwitch", true);
                        } else {
                            pc.settings.saveBoolean("linkAllEQSwitch", false);
                        }

                        // read the battery value TWENTY_FOURTH
                        t = pc.readValues(DeviceCommands.commandCode25);
                        if (t != requestCode) {
                            if (!pc.store.isBatteryValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode25);
                            }
                            // The raw level is stored as read; updateBatteryBars turns 0 to 5 into
                            // bars.
                            pc.settings.saveInt("battery", t);
                        }

                        // read the value off/OnOFF flat switch TWENTY_THIRD
                        t = pc.readValues(DeviceCommands.commandCode23);
                        if (t != requestCode) {
                            if (!pc.store.isSwitchValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode23);
                            }
                            // Inverted: a reading of 1 stores the flat switch as off, and anything
                            // else stores it as on.
                            if (t == 1) {
                                pc.settings.saveBoolean("flatSwitch", false);
                            }
                            else {
                                pc.settings.saveBoolean("flatSwitch", true);
                            }
                        }

                        pc.callback.showProgress("Reading Data...80%");

                        // read the value of step wise/ preset switch TWENTY_FIVE
                        t = pc.readValues(DeviceCommands.commandCode27);
                        if (t != requestCode) {
                            if (!pc.store.isSwitchValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode27);
                            }
                            // Exactly one of the two modes is stored as true: 1 gives preset mode
                            // and anything else gives stepwise.
                            if (t == 1) {
                                pc.settings.saveBoolean("stepwiseMode", false);
                                pc.settings.saveBoolean("presetMode", true);
                            }
                            else {
                                pc.settings.saveBoolean("stepwiseMode", true);
                                pc.settings.saveBoolean("presetMode", false);
                            }
                        }

                        // read the value of both switch TWENTY_SIX
                        t = pc.readValues(DeviceCommands.commandCode24);
                        if (t != requestCode) {
                            if (!pc.store.isRouteValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode24);
                            }
                            // Values 0, 1 and 2 set the two route switches; any other value leaves
                            // both as they were.
                            if (t == 0) {
                                pc.settings.saveBoolean("leftToRightSwitch", false);
                                pc.settings.saveBoolean("rightToLeftSwitch", false);
                            } else if (t == 1) {
                                pc.settings.saveBoolean("leftToRightSwitch", true);
                                pc.settings.saveBoolean("rightToLeftSwitch", false);
                            } else if (t == 2) {
                                pc.settings.saveBoolean("leftToRightSwitch", false);
                                pc.settings.saveBoolean("rightToLeftSwitch", true);
                            }
                        }

                        // read the value of leftUp TWENTY_SEVEN
                        // ambient mode names from the resources
                        Resources res = pc.context.getResources();
                        // The device sends each mode as an index into this array, and the name is
                        // stored instead of the index.
                        String[] myContents = res.getStringArray(R.array.ambient_array);

                        t = pc.readValues(DeviceCommands.commandCode28);
                        if (t != requestCode) {
                            if (!pc.store.isAmbienceValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode28);
                            }
                            // Checked again after the retry, so an invalid index is not used on
                            // the array and the stored name stays as it was.
                            if (pc.store.isAmbienceValid(t)) {
                                pc.settings.saveString("leftUpPmTv", myContents[t]);
                                Log.i("Preset", "" + myContents[t]);
                            }
                        }

                        pc.callback.showProgress("Reading Data...90%");

                        // read the value of rightUp TWENTY_EIGHT
                        t = pc.readValues(DeviceCommands.commandCode29);
                        if (t != requestCode) {
                            if (!pc.store.isAmbienceValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode29);
                            }
                            if (pc.store.isAmbienceValid(t)) {
                                pc.settings.saveString("rightUpPmTv", myContents[t]);
                                Log.i("Preset", "" + myContents[t]);
                            }
                        }

                        // read the value of leftDown TWENTY_NINE
                        t = pc.readValues(DeviceCommands.commandCode30);
                        if (t != requestCode) {
                            if (!pc.store.isAmbienceValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode30);
                            }
                            if (pc.store.isAmbienceValid(t)) {
                                pc.settings.saveString("leftDownPmTv", myContents[t]);
                                Log.i("Preset", "" + myContents[t]);
                            }
                        }

                        // read the value of rightDown THIRTY
                        t = pc.readValues(DeviceCommands.commandCode31);
                        if (t != requestCode) {
                            if (!pc.store.isAmbienceValid(t)) {
                                t = pc.readValues(DeviceCommands.commandCode31);
                            }
                            if (pc.store.isAmbienceValid(t)) {
                                pc.settings.saveString("rightDownPmTv", myContents[t]);
                                Log.i("Preset", "" + myContents[t]);
                            }
                        }

                        // The result is the last reading, the right-down mode; if that read itself
                        // returns -1, onPostExecute treats the whole read as a lost connection.
                        retVal = t;

                        pc.callback.showProgress("Reading Data...100%");
                    }
                }
            } catch (InterruptedException e) {
                // Thread.interrupted() clears the interrupt flag, and the task returns whatever
                // value was read last.
                Thread.interrupted();
                retVal = t;
            }

            // Cleared on the background thread just before returning, on every path, so from here
            // on stopUsbPolling may close the port.
            readInProgress = false;
            Log.i("TEST", "isReadInProgress, : " + false);

            return retVal;
        }

        /**
         * Runs on the UI thread. The device count is checked again, so a detach during the read
         * only hides the overlay. Status -1 shows a dialog that cannot be dismissed without
         * pressing OK, and any other status counts as success.
         */
        @Override public void onPostExecute(Object obj) {
            Integer status = (Integer) obj;
            if (UiHelper.attachedDeviceCount > 0) {
                usbIcon.setVisibility(View.VISIBLE);
                if (status == -1) {
                    // Connection lost during attempt to read
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    dialogBuilder.setMessage("Please turn on connected 3DME device or reconnect USB cable.");
                    // The confirm listener receives this task.
                    DialogInterface.OnClickListener confirmListener = new ConfirmClickListener(this);
                    dialogBuilder.setPositiveButton("OK", confirmListener);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.create().show();
                } else {
                    // Successfully read the values
                    AudioSenseActivity audioActivity = AudioSenseActivity.this;
                    // The version check starts after each successful read; if it has already
                    // finished the notice shows now, and onCheckComplete also shows it when the
                    // updater reports a software update.
                    audioActivity.updateDialogHelper.versionChecker.startVersionCheck();
                    if (audioActivity.updateDialogHelper.isVersionCheckDone()) {
                        audioActivity.showUpdateNotice();
                    }
                    // Polls every 30 seconds, the first run at once; stopUsbPolling cancels it on
                    // pause, and each later successful read schedules a new one.
                    audioActivity.usbPollFuture = audioActivity.scheduledExecutor.scheduleAtFixedRate(
                            new BatteryUpdater(audioActivity), 0, 30, TimeUnit.SECONDS);
                    // Set up again because the read may have changed the stored link flags.
                    setupJoinSwitch(currentPage);
                    // since connection exists, sync fragments with the newly acquired settings
                    mainPageBinder.onDismiss();
                    equalizerPageBinder.onDismiss();
                    leftPageBinder.onDismiss();
                    rightPageBinder.onDismiss();
                    if (currentPage == 2) {
                        optionsPageBinder.onDismiss();
                    }
                }
            }
            // Also shows a pending preset name if one is set.
            hideLayout();
        }
    }

    /**
     * Carries the activity to PresetLoader, which hands it the saved presets.
     */
    public static class PresetReadCallback implements DownloadCallbacks<PresetData> {
        public final AudioSenseActivity activity;

        public PresetReadCallback(AudioSenseActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Static entry point for code that holds only the activity.
     */
    public static void stopReadingStatic(AudioSenseActivity activity) {
        activity.stopUsbPolling();
    }

    /**
     * Removes the listener before setChecked, so setting the state from preferences does not
     * trigger the join listeners and resend link commands. A missing key counts as linked.
     * Position 2 sets nothing and leaves the switch with no listener; the page listener hides it
     * there. The battery bars are redrawn on every call.
     */
    public final void setupJoinSwitch(final int position) {
        joinAllSwitch.setOnCheckedChangeListener(null);
        if (position == 0) {
            // Main link switch tab
            joinAllSwitch.setChecked(preferences.prefs.getBoolean("linkAllMainSwitch", true));
            joinAllSwitch.setOnCheckedChangeListener(new MainJoinListener(this));
        } else if (position == 1) {
            // EQ link switch
            joinAllSwitch.setChecked(preferences.prefs.getBoolean("linkAllEQSwitch", true));
            joinAllSwitch.setOnCheckedChangeListener(new EqJoinListener(this));
        }
        updateBatteryBars();
    }

    /**
     * Gives one snackbar message per case: both updates, software only, firmware only, or nothing
     * when neither is outdated. The firmware check takes the current connection.
     */
    public final void showUpdateNotice() {
        // Check both firmware and software
        boolean softwareUpdate = updateDialogHelper.isSoftwareOutdated();
        boolean firmwareUpdate = updateDialogHelper.isFirmwareOutdated(usbConnection);
        if (softwareUpdate && firmwareUpdate) {
            UiHelper.showSnackbar(this, "There are new software and firmware update available.");
        } else if (softwareUpdate) {
            UiHelper.showSnackbar(this, "There is a new software update available.");
        } else if (firmwareUpdate) {
            UiHelper.showSnackbar(this, "There is a new firmware update available.");
        } else {
            return;
        }
    }

    public static void postUiUpdate(
            final AudioSenseActivity activity,
            final List value) {

        // PresetListLoader runs on the UI thread, so background code can call this.
        activity.runOnUiThread(new PresetListLoader(activity, value));
    }

    /**
     * Posts to the UI thread, so background code such as the read task can report progress through
     * it.
     */
    @Override public void showProgress(final String status) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                loadingLayout.setLoadingStatus(status);
            }
        });
    }

    @Override public void onMessage(String message) {
        UiHelper.showSnackbar(this, message);
    }

    /**
     * Hides the overlay and, if a preset load set pendingPresetName, reports it once and clears
     * it.
     */
    @Override public void hideLayout() {
        loadingLayout.setVisibilityWithTouchBlock(this, View.GONE);
        if (pendingPresetName != null) {
            // Cached preset load reason
            UiHelper.showSnackbar(this, pendingPresetName + " loaded.");
            pendingPresetName = null;
        }
    }

    /**
     * Touches views directly, so it must be called on the UI thread.
     */
    @Override public void showStatus(String status) {
        loadingLayout.setVisibilityWithTouchBlock(this, View.VISIBLE);
        loadingLayout.setLoadingStatus(status);
    }

    /**
     * Only a software update triggers the notice here; showUpdateNotice still checks both software
     * and firmware.
     */
    @Override public void onCheckComplete(boolean softwareUpdateAvailable) {
        if (softwareUpdateAvailable) {
            showUpdateNotice();
        }
    }

    /**
     * Moves the task to the back instead of finishing, so the activity survives Back; onPause
     * still runs and stops the poll.
     */
    @Override public void onBackPressed() {
        moveTaskToBack(true);
    }

    // Updates the join switch and the pages when the selected page changes
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageSelected(int position) {
            refreshJoinSwitch(AudioSenseActivity.this, position);
            // Options has no join switch, so both the switch and its label are hidden there.
            if (position == 2) {
                // options page has no join option
                joinAllSwitch.setVisibility(View.INVISIBLE);
                joinSwitchTv.setVisibility(View.INVISIBLE);
            } else {
                joinAllSwitch.setVisibility(View.VISIBLE);
                joinSwitchTv.setVisibility(View.VISIBLE);
            }
            ((LoadingCallbacks) pagerAdapter.getItem(position)).onFinish();
            ((LoadingCallbacks) pagerAdapter.getItem(currentPage)).onStart();
            // Updated last, so the onStart call above still reaches the page that was shown
            // before.
            currentPage = position;
        }

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Static entry point so code holding only the activity can refresh the switch for a page.
     */
    public static void refreshJoinSwitch(AudioSenseActivity activity, int position) {
        // refresh the joinAllSwitch of AudioSenseActivity for the given page position
        activity.setupJoinSwitch(position);
    }

    /**
     * Stores the flat switch as off and shows that state; the listener is removed first, so
     * setChecked does not run FlatSwitchListener, then a new listener is attached.
     */
    public void resetFlatSwitch() {
        EqualizerFragment eqf = equalizerFragment;
        eqf.settings.saveBoolean("flatSwitch", false);
        eqf.flatSwitch.setOnCheckedChangeListener(null);
        eqf.flatSwitch.setChecked(eqf.settings.prefs.getBoolean("flatSwitch", false));
        eqf.flatSwitch.setOnCheckedChangeListener(new FlatSwitchListener(eqf));
    }

}
