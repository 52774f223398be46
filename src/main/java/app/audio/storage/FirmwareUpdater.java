package app.audio.storage;

import android.content.Context;
import android.util.Log;

import app.device.CommandSender;
import app.device.command.DeviceCommands;
import app.text.TextUtils;

public class FirmwareUpdater implements VersionChecker.VersionListener {

    public static final String TAG = VersionChecker.class.getSimpleName();

    public VersionChecker versionChecker;
    public UpdateCallback callback;

    public interface UpdateCallback
    {
        public void onCheckComplete(boolean updatesAvailable);
    }


    public FirmwareUpdater(Context context, UpdateCallback callback)
    {
        // The shared checker's constructor already starts a check. The call below starts another
        // only if none is pending.
        versionChecker = VersionChecker.getInstance(context);

        this.callback = callback;

        versionChecker.startVersionCheck();
    }

    public boolean isVersionCheckDone()
    {
        boolean checkValue = versionChecker.checkDone.get();
        Log.d("l", TextUtils.newBuilder("Checking if first version check has completed: ")
                .append(String.valueOf(checkValue).toString())
                .toString());
        // Registering here makes a later finished check call callback.onCheckComplete. If the
        // check is already done, the callback also fires right away.
        versionChecker.listener = this;

        if (checkValue)
        {
            callback.onCheckComplete(true);
        }

        return checkValue;
    }

    public boolean isSoftwareOutdated()
    {
        String softwareVersion = versionChecker.getSoftwareVersion();

        if (softwareVersion != null)
        {
            String[] currentVersion = "2.5.10".split("\\.");
            String[] latestVersion = softwareVersion.split("\\.");
            boolean newVersionFound = false;

            //Loop through until we hit an index outside the array length of either of the version string arrays
            for (int i = 0; (i < latestVersion.length || i < currentVersion.length); i++)
            {
                //If we are still in both arrays
                if ((i < latestVersion.length) && (i < currentVersion.length))
                {
                    //If the latest version has any digit that is lower than the current version .. We can stop
                    if (Integer.parseInt(latestVersion[i]) < Integer.parseInt(currentVersion[i]))
                    {
                        break;
                    }
                    //If the latest version has any digit that is higher than the current version, we have an update that we can stop checking for
                    else if (Integer.parseInt(latestVersion[i]) > Integer.parseInt(currentVersion[i]))
                    {
                        newVersionFound = true;
                        break;
                    }
                }
                //We have reached an index that exceeds the size of the current version array
                else if (i < latestVersion.length)
                {
                    if (Integer.parseInt(latestVersion[i]) != 0)
                    {
                        newVersionFound = true;
                        break;
                    }
                }
                else
                {
                    if (i < currentVersion.length)
                    {
                        if (Integer.parseInt(currentVersion[i]) != 0)
                        {
                            break;
                        }
                    }
                }
            }

            return newVersionFound;
        }
        else
        {
            // With no version downloaded yet, the app counts as up to date.
            return false;
        }
    }

    public boolean isFirmwareOutdated(CommandSender communicationService)
    {
        boolean newVersionFound = false;
        String latestVersion = versionChecker.getFirmwareVersion();

        // Skipped unless UiHelper.attachedDeviceCount is positive and a firmware version was
        // downloaded. The downloaded value must parse as an int.
        if ((UiHelper.attachedDeviceCount > 0) && (latestVersion != null))
        {
            int currentVersion = readFirmwareVersion(communicationService);
            Log.d(TAG, "TEST: Current Firmware Version: " + currentVersion);

            if (currentVersion != -1)
            {
                if (Integer.parseInt(latestVersion) > currentVersion)
                {
                    newVersionFound = true;
                }
            }
        }

        return newVersionFound;
    }

    public int readFirmwareVersion(CommandSender communicationService )
    {
        Log.d(TAG, "FW_LOAD: readCurrentFirmwareVersion() Sending FIRMWARE_VERSION_READ_COMMAND");
        //Asks the device for its firmware version
        int retVal = communicationService.readValue(DeviceCommands.commandCode32);

        try
        {
            // Waits 100 ms after every read. An interrupt only prints a stack trace, and the value
            // is still returned.
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        if (retVal == -1)
        {
            Log.i("READ ERROR- BREAK", "Unable to read some values from 3DME");
        }

        // Other negative readings are taken as unsigned bytes, so -10 becomes 246. Values -1 and
        // -2 are returned unchanged.
        if((retVal < 0) && (retVal != -1) && (retVal != -2))
        {
            retVal = retVal + 256;
        }

        return retVal;
    }

}
