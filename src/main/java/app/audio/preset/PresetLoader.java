/*
 * Reads every row of threedmedata, ordered by profile_name, into PresetData objects on the calling
 * thread, then passes the list to AudioSenseActivity.postUiUpdate with the activity held by the
 * callback. Column positions are resolved by name once, before the row loop. Each row is copied
 * field by field, and integer flag columns become booleans through a nonzero test. The cursor is
 * closed and the query released in a finally block before the list is handed on.
 */
package app.audio.preset;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.obdavia.threedme.android.AudioSenseActivity;

import app.audio.storage.DownloadCallbacks;
import app.data.dao.ProfileDaoImpl;
import app.data.model.PresetData;
import app.util.Utils;

import java.util.ArrayList;

/**
 * Retrieves the list of all saved presets.
 */
public class PresetLoader implements Runnable {
    public final PresetScreen screen;
    public final DownloadCallbacks comm;

    /**
     * comm must be an AudioSenseActivity.PresetReadCallback, because run casts it to that type to
     * reach the activity.
     */
    public PresetLoader(PresetScreen source, DownloadCallbacks p) {
        screen = source;
        comm = p;
    }

    @Override
    public void run() {
        //Retrieve a list of all saved presets
        ProfileDaoImpl dao = (ProfileDaoImpl) screen.profileDao;

        // Take a query object from Room's pool (a new one when the pool is empty)
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM threedmedata ORDER BY profile_name", 0);

        // Room's check that this blocking query is not made while a suspending transaction is in
        // progress on the thread.
        dao.db.assertNotSuspendingTransaction();
        // The null cancellation signal means the query cannot be cancelled once started.
        Cursor cursor = dao.db.query(query, null);
        // Declared outside the try block so it is still in scope after finally. If any read
        // throws, the exception propagates after cleanup and nothing is posted.
        ArrayList<PresetData> profileList;
        try {
            // Looking columns up by name makes the loop independent of the table's column order;
            // each index is reused for every row.
            int uidIndex = Utils.columnIndexOf(cursor, "uid");
            int nameIndex = Utils.columnIndexOf(cursor, "profile_name");
            int leftAmbIndex = Utils.columnIndexOf(cursor, "left_amb");
            int rightAmbIndex = Utils.columnIndexOf(cursor, "right_amb");
            int leftLimitIndex = Utils.columnIndexOf(cursor, "left_limit");
            int rightLimitIndex = Utils.columnIndexOf(cursor, "right_limit");
            int linkAllMainIndex = Utils.columnIndexOf(cursor, "link_all_main_switch");
            int linkAllEqIndex = Utils.columnIndexOf(cursor, "link_all_EQ_switch");
            int limiterOnOffIndex = Utils.columnIndexOf(cursor, "limiter_on_off");
            int limiterLinkIndex = Utils.columnIndexOf(cursor, "limiter_link_unlink");
            int dspBypassIndex = Utils.columnIndexOf(cursor, "dsp_bypass");
            int left60Index = Utils.columnIndexOf(cursor, "left_60hz");
            int left141Index = Utils.columnIndexOf(cursor, "left_141hz");
            int left330Index = Utils.columnIndexOf(cursor, "left_330hz");
            int left775Index = Utils.columnIndexOf(cursor, "left_775hz");
            int left1800Index = Utils.columnIndexOf(cursor, "left_1800hz");
            int left4260Index = Utils.columnIndexOf(cursor, "left_4260hz");
            int left10kIndex = Utils.columnIndexOf(cursor, "left_10Khz");
            int right60Index = Utils.columnIndexOf(cursor, "right_60hz");
            int right141Index = Utils.columnIndexOf(cursor, "right_141hz");
            int right330Index = Utils.columnIndexOf(cursor, "right_330hz");
            int right775Index = Utils.columnIndexOf(cursor, "right_775hz");
            int right1800Index = Utils.columnIndexOf(cursor, "right_1800hz");
            int right4260Index = Utils.columnIndexOf(cursor, "right_4260hz");
            int right10kIndex = Utils.columnIndexOf(cursor, "right_10Khz");
            int stepwiseIndex = Utils.columnIndexOf(cursor, "stepwise_mode");
            int presetModeIndex = Utils.columnIndexOf(cursor, "preset_mode");
            int leftPlusIndex = Utils.columnIndexOf(cursor, "left_plus_NP");
            int rightPlusIndex = Utils.columnIndexOf(cursor, "right_plus_NP");
            int leftMinusIndex = Utils.columnIndexOf(cursor, "left_minus_NP");
            int rightMinusIndex = Utils.columnIndexOf(cursor, "right_minus_NP");
            int leftToRightIndex = Utils.columnIndexOf(cursor, "left_to_right_switch");
            int rightToLeftIndex = Utils.columnIndexOf(cursor, "right_to_left_switch");
            // Presized to the row count. An empty table gives an empty list, which is still
            // posted.
            profileList = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // it returns false after the last row.
            while (cursor.moveToNext()) {
                PresetData preset = new PresetData();
                preset.uid = cursor.getInt(uidIndex);
                preset.name = cursor.getString(nameIndex);
                preset.leftAmbience = cursor.getFloat(leftAmbIndex);
                preset.rightAmbience = cursor.getFloat(rightAmbIndex);
                preset.leftLimit = cursor.getFloat(leftLimitIndex);
                preset.rightLimit = cursor.getFloat(rightLimitIndex);
                // Flags are stored as integers: 0 becomes false, and any other value, for example
                // 1 or 2, becomes true.
                preset.linkAllMainSwitch = cursor.getInt(linkAllMainIndex) != 0;
                preset.linkAllEqSwitch = cursor.getInt(linkAllEqIndex) != 0;
                preset.limiterOnOffSwitch = cursor.getInt(limiterOnOffIndex) != 0;
                preset.limiterLinkUnlinkSwitch = cursor.getInt(limiterLinkIndex) != 0;
                // The dsp_bypass column fills flatSwitch.
                preset.flatSwitch = cursor.getInt(dspBypassIndex) != 0;
                preset.leftEqualizer60 = cursor.getFloat(left60Index);
                preset.leftEqualizer141 = cursor.getFloat(left141Index);
                preset.leftEqualizer330 = cursor.getFloat(left330Index);
                preset.leftEqualizer775 = cursor.getFloat(left775Index);
                preset.leftEqualizer1800 = cursor.getFloat(left1800Index);
                preset.leftEqualizer4260 = cursor.getFloat(left4260Index);
                preset.leftEqualizer10000 = cursor.getFloat(left10kIndex);
                preset.rightEqualizer60 = cursor.getFloat(right60Index);
                preset.rightEqualizer141 = cursor.getFloat(right141Index);
                preset.rightEqualizer330 = cursor.getFloat(right330Index);
                preset.rightEqualizer775 = cursor.getFloat(right775Index);
                preset.rightEqualizer1800 = cursor.getFloat(right1800Index);
                preset.rightEqualizer4260 = cursor.getFloat(right4260Index);
                preset.rightEqualizer10000 = cursor.getFloat(right10kIndex);
                preset.stepwiseMode = cursor.getInt(stepwiseIndex) != 0;
                preset.presetMode = cursor.getInt(presetModeIndex) != 0;
                // The four plus and minus values are read as text, not numbers.
                preset.leftUpPmTv = cursor.getString(leftPlusIndex);
                preset.rightUpPmTv = cursor.getString(rightPlusIndex);
                preset.leftDownPmTv = cursor.getString(leftMinusIndex);
                preset.rightDownPmTv = cursor.getString(rightMinusIndex);
                preset.leftToRightSwitch = cursor.getInt(leftToRightIndex) != 0;
                preset.rightToLeftSwitch = cursor.getInt(rightToLeftIndex) != 0;
                profileList.add(preset);
            }
        } finally {
            // This runs even if a read throws, so the cursor is closed and query.release() is called on
            // every path.
            cursor.close();
            // The query goes back to Room's pool here, so it must not be touched after this line.
            query.release();
        }

        // Hand the list to the activity
        AudioSenseActivity.postUiUpdate(
                ( (AudioSenseActivity.PresetReadCallback)comm).activity,
                profileList);
    }
}
