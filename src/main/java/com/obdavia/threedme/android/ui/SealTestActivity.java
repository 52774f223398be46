/*
 * Plays one of two bundled test tones, each with a play/stop button and a seek bar that counts
 * elapsed whole seconds. onCreate loads "alt_tones.mp3" and "simul_tones.mp3" from assets into
 * altPlayer and simPlayer and sizes each bar to its tone's length. toggleAltPlayback and
 * toggleSimPlayback flip the altPlaying and simPlaying flags, swap the button icons and start or
 * pause the players. Starting one tone stops the other, so at most one plays. While a flag is set,
 * progressUpdater runs each second on handler to move the bar and to toggle playback off at the
 * end.
 */
package com.obdavia.threedme.android.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.R;
import com.jaygoo.widget.RangeSeekBar;

import app.ui.listeners.SealTestAltClickListener;
import app.ui.listeners.SealTestClickListener;
import app.ui.listeners.SealTestRangeNoOpListener;
import app.ui.listeners.SealTestRangeNoOpListenerAlt;

import java.io.IOException;

public class SealTestActivity extends AppCompatActivity {

    @BindView(R.id.alt_seal_test_button) public Button altSealTestButton;
    @BindView(R.id.alternate_seekbar_id) public RangeSeekBar altSeekBar;
    @BindView(R.id.sim_seal_test_button) public Button simSealTestButton;
    @BindView(R.id.simultaneous_seekbar_id) public RangeSeekBar simSeekBar;

    /**
     * At most one of the two flags is true, because each toggle clears the other flag before
     * setting its own; altPlaying starts false as a Java default.
     */
    public boolean simPlaying = false;
    public boolean altPlaying;

    public MediaPlayer altPlayer = new MediaPlayer();
    public MediaPlayer simPlayer = new MediaPlayer();
    /**
     * This is the player that onPause pauses; each toggle points it at its own player, whether it
     * is starting or stopping.
     */
    public MediaPlayer currentPlayer = altPlayer;


    public AssetFileDescriptor altDescriptor, simDescriptor;
    public Handler handler;
    /**
     * Runs once a second. It moves the playing bar to whole seconds elapsed and, at the end,
     * toggles playback off and resets the bar. It reschedules itself while a tone plays.
     */
    public Runnable progressUpdater = new Runnable() {
        public void run() {

        // Positions are in milliseconds, so integer division gives whole seconds: 7,400 ms shows
        // as 7.
        if (simPlaying) {
            simSeekBar.setProgress(simPlayer.getCurrentPosition()/1000);
            // Once the position reaches the duration, the toggle clears the flag and pauses, so
            // the check below doesn't reschedule.
            if(simPlayer.getCurrentPosition()>=simPlayer.getDuration()){
                toggleSimPlayback(SealTestActivity.this);
                simSeekBar.setProgress(0);
            }
        } else if (altPlaying){
            altSeekBar.setProgress(altPlayer.getCurrentPosition()/1000);
            if(altPlayer.getCurrentPosition()>=altPlayer.getDuration()){
                toggleAltPlayback(SealTestActivity.this);
                altSeekBar.setProgress(0);
            }
        }
            if (simPlaying || altPlaying) {
                startProgressUpdates();
            }
        }
    };

    /**
     * Removing before posting keeps at most one progressUpdater pending, so repeated calls don't
     * speed up the updates.
     */
    public final void startProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 1000);
        }
    }
    public final void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_test);
        ButterKnife.bind(this);
        handler = new Handler();

        String defaultAltTone = "alt_tones.mp3";
        String defaultSimTone = "simul_tones.mp3";


        altSealTestButton.setOnClickListener(new SealTestAltClickListener( this ));
        altSeekBar.setOnRangeChangedListener(new SealTestRangeNoOpListener(this));
        simSealTestButton.setOnClickListener(new SealTestClickListener( this ));
        simSeekBar.setOnRangeChangedListener(new SealTestRangeNoOpListenerAlt(this));

        // All four steps share one try block. An IOException on the alt tone skips loading the sim
        // tone as well, and setup then continues to the range code.
        try {
            altDescriptor = getAssets().openFd(defaultAltTone);
            altPlayer.setDataSource(altDescriptor.getFileDescriptor(),altDescriptor.getStartOffset(),altDescriptor.getLength());
            altDescriptor.close();
            altPlayer.prepare();
            simDescriptor = getAssets().openFd(defaultSimTone);
            simPlayer.setDataSource(simDescriptor.getFileDescriptor(),simDescriptor.getStartOffset(),simDescriptor.getLength());
            simDescriptor.close();
            simPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int durationAlt = altPlayer.getDuration();
        // getDuration is in milliseconds, so dividing by 1000 matches the whole-second progress;
        // for example, 12,800 ms gives a range of 0 to 12. The bar's existing minimum interval is
        // kept.
        altSeekBar.setRange(0.0F, durationAlt / 1000, altSeekBar.getMinInterval());
        int durationSim = simPlayer.getDuration();
        simSeekBar.setRange(0.0F, durationSim / 1000, simSeekBar.getMinInterval());
    }
    @Override
    public void onPause() {
        super.onPause();
        // Only currentPlayer is paused, and both flags stay as they were.
        if(altPlaying || simPlaying){
            currentPlayer.pause();
            stopProgressUpdates();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the updates before release keeps progressUpdater from touching the released
        // players.
        stopProgressUpdates();
        altPlayer.release();
        simPlayer.release();
    }

    /**
     * Stopping pauses rather than stops, and starting always seeks to 0, so each play begins from
     * the start. Starting first shuts down a playing simultaneous tone, resetting its flag, its
     * icon and the updates.
     */
    public static void toggleAltPlayback(SealTestActivity sttThis) {
        if(sttThis.altPlaying){
            sttThis.altPlaying = false;
            sttThis.altSealTestButton.setBackground(sttThis.getDrawable(R.drawable.ic_play_arrow_white_24dp));
            sttThis.altPlayer.pause();
            sttThis.stopProgressUpdates();

        } else {
            if(sttThis.simPlaying){
                sttThis.simPlaying = false;
                sttThis.simSealTestButton.setBackground(sttThis.getDrawable(R.drawable.ic_play_arrow_white_24dp));
                sttThis.simPlayer.pause();
                sttThis.stopProgressUpdates();

            }
            sttThis.altPlaying = true;
            sttThis.altPlayer.seekTo(0);
            sttThis.altPlayer.start();
            sttThis.startProgressUpdates();
            sttThis.altSealTestButton.setBackground(sttThis.getDrawable(R.drawable.ic_stop_white_24dp));

        }
        sttThis.currentPlayer=sttThis.altPlayer;
    }
    /**
     * Mirrors toggleAltPlayback with the two players swapped; progressUpdater also calls it when
     * the tone ends.
     */
    public static void toggleSimPlayback(SealTestActivity sttThis) {
        if(sttThis.simPlaying){
            sttThis.simPlaying = false;
            sttThis.simSealTestButton.setBackground(sttThis.getDrawable(R.drawable.ic_play_arrow_white_24dp));
            sttThis.simPlayer.pause();
            sttThis.stopProgressUpdates();

        } else {
            if(sttThis.altPlaying){
                sttThis.altPlaying = false;
                sttThis.altSealTestButton.setBackground(sttThis.getDrawable(R.drawable.ic_play_arrow_white_24dp));
                sttThis.altPlayer.pause();
                sttThis.stopProgressUpdates();

            }
            sttThis.simPlaying = true;
            sttThis.simPlayer.seekTo(0);
            sttThis.simPlayer.start();
            sttThis.startProgressUpdates();

            sttThis.simSealTestButton.setBackground(sttThis.getDrawable(R.drawable.ic_stop_white_24dp));

        }
        sttThis.currentPlayer=sttThis.simPlayer;
    }
}
