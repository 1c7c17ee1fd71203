/*
 * Shows the splash layout, locks the activity to portrait, and one second after the view is
 * created swaps in the robot scan screen.
 */
package com.cyvetro.chip.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.FragmentHelper;

public class SplashFragment extends ChipRobotBaseFragment {
    public SplashFragment() {
        super.setLayoutId(R.layout.fragment_splash);
    }

    @Override
    public void onViewCreated(final View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The Handler binds to the calling thread's looper, here the main thread, so the swap runs
        // on the UI thread after 1000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                        new ChipScanFragment(), R.id.view_id_content, false);
            }
        }, 1000);

    }
}
