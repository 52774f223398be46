/*
 * Displays a PDF from the app assets, named by the intent extras "pdf_file_name" and "from". When
 * it is opened from the help activity, the agree and reject buttons are hidden and the action bar
 * gains an up arrow that closes the screen. Otherwise the screen acts as a first-use agreement.
 * Agreeing writes a full set of default preferences and opens AudioSenseActivity, while rejecting
 * or pressing back before agreeing sends the task to the background.
 */
package com.obdavia.threedme.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;
import com.github.barteksc.pdfviewer.PDFView;

import app.audio.storage.PreferencesStore;

public class PdfViewActivity extends AppCompatActivity {
    @BindView(R.id.pdfView)
    public PDFView pdfView;
    @BindView(R.id.reject_button)
    public Button rejectButton;
    @BindView(R.id.agree_button)
    public Button agreeButton;
    public PreferencesStore settings;

    public View.OnClickListener rejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick (View view){
            // Moves the whole task behind other apps without finishing this activity, so the
            // agreement is shown again on return.
            moveTaskToBack(true);
        }
    };

    public View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick (View view){
            // Writes through the default SharedPreferences of this activity instead of the
            // settings object, committing each value right away.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PdfViewActivity.this).edit();
            editor.putBoolean("firstUse", false);
            editor.commit();
            // Link switches start on, ambience and limit start at 0, and every equalizer band
            // starts at 50.
            editor.putBoolean("linkAllMainSwitch", true);
            editor.commit();
            editor.putBoolean("linkAllEQSwitch", true);
            editor.commit();
            editor.putFloat("leftAmbience", 0.0f);
            editor.commit();
            editor.putFloat("rightAmbience", 0.0f);
            editor.commit();
            editor.putFloat("leftLimit", 0.0f);
            editor.commit();
            editor.putFloat("rightLimit", 0.0f);
            editor.commit();
            editor.putFloat("leftEqualizer60", 50.0f);
            editor.commit();
            editor.putFloat("leftEqualizer141", 50.0f);
            editor.commit();
            editor.putFloat("leftEqualizer330", 50.0f);
            editor.commit();
            editor.putFloat("leftEqualizer775", 50.0f);
            editor.commit();
            editor.putFloat("leftEqualizer1800", 50.0f);
            editor.commit();
            editor.putFloat("leftEqualizer4260", 50.0f);
            editor.commit();
            editor.putFloat("leftEqualizer10000", 50.0f);
            editor.commit();
            editor.putFloat("rightEqualizer60", 50.0f);
            editor.commit();
            editor.putFloat("rightEqualizer141", 50.0f);
            editor.commit();
            editor.putFloat("rightEqualizer330", 50.0f);
            editor.commit();
            editor.putFloat("rightEqualizer775", 50.0f);
            editor.commit();
            editor.putFloat("rightEqualizer1800", 50.0f);
            editor.commit();
            editor.putFloat("rightEqualizer4260", 50.0f);
            editor.commit();
            editor.putFloat("rightEqualizer10000", 50.0f);
            editor.commit();
            editor.putBoolean("limiterLinkUnlinkSwitch", true);
            editor.commit();
            editor.putBoolean("limiterOnOffSwitch", false);
            editor.commit();
            editor.putBoolean("flatSwitch", true);
            editor.commit();
            // These keys and values match the defaults OptionsFragment.restoreControls reads when
            // nothing is stored.
            editor.putBoolean("leftToRightSwitch", false);
            editor.commit();
            editor.putBoolean("rightToLeftSwitch", false);
            editor.commit();
            editor.putBoolean("stepwiseMode", true);
            editor.commit();
            editor.putBoolean("presetMode", false);
            editor.commit();
            editor.putBoolean("sealtestPlaying", false);
            editor.commit();
            editor.putString("leftUpPmTv", "0");
            editor.commit();
            editor.putString("leftDownPmTv", "0");
            editor.commit();
            editor.putString("rightUpPmTv", "0");
            editor.commit();
            editor.putString("rightDownPmTv", "0");
            editor.commit();
            // finish() after starting AudioSenseActivity means pressing back there does not return
            // to the agreement.
            Intent intent = new Intent(PdfViewActivity.this, AudioSenseActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // firstUse defaults to true, so until the user agrees, pressing back also sends the task
        // to the background after the default handling.
        if (settings.prefs.getBoolean("firstUse", true)) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        ButterKnife.bind(this);
        settings = new PreferencesStore(this);
        Intent intent = getIntent();
        String assetFileName = intent.getStringExtra("pdf_file_name");
        String pdfViewFrom = intent.getStringExtra("from");
        // equals is called on the "from" extra, so an intent that lacks it throws; every other
        // value keeps the agreement buttons.
        if (pdfViewFrom.equals("helpActivity")) {
            rejectButton.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);
            // Assumes the activity theme provides a support action bar; a null action bar would
            // throw here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        rejectButton.setOnClickListener(rejectClickListener);
        agreeButton.setOnClickListener(agreeClickListener);
        // Configure the viewer for the asset file and start loading it
        pdfView.fromAsset(assetFileName)
                .defaultPage(0)
                .enableSwipe(true)
                // Swipe is vertical.
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .enableAnnotationRendering(true)
                .load();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled only for the help flow, closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
