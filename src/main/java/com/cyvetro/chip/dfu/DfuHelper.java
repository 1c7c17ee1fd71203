package com.cyvetro.chip.dfu;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DfuHelper
{
    public static DfuHelper instance;

    public static DfuHelper getInstance()
    {
        if (instance == null) {
            instance = new DfuHelper();
        }

        return instance;
    }

    public void startUpload(Context context, BluetoothDevice mDevice, int mFileType, String mFilePath, Uri mFileStreamUri, String mInitFilePath, Uri mInitFileStreamUri)
    {
        // A second call while DfuService is still running is dropped, so only one upload runs at a
        // time.
        if (!isDfuServiceRunning(context)) {
            final Intent service = new Intent(context, DfuService.class);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", mDevice.getAddress());
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", mDevice.getName());
            // The extra keys are the Nordic DFU library's. File type 0 is sent as a zip package;
            // any other type is sent as a raw binary.
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", mFileType == 0 ? "application/zip" : "application/octet-stream");
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", mFileType);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);
            context.startService(service);
        }
    }

    private boolean isDfuServiceRunning(Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // This matches by class name across all running services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        }

        return false;
    }
}
