/*
 * Runs the Nordic DFU library's firmware-update service, with MainActivity as the target its
 * notification opens.
 */
package com.cyvetro.chip.dfu;

import android.app.Activity;

import com.cyvetro.chip.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
