package com.cyvetro.chip.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static helpers that put fragments into the activity's containers. Every fragment switched in is
 * remembered in fragments, so a language change can reload the ones still shown.
 */
public class FragmentHelper {
    public static ArrayList<WeakReference<Fragment>> fragments = new ArrayList<>();

    /**
     * Replaces whatever the container shows. State loss is allowed, because callers switch from
     * robot callbacks that may arrive while the activity is stopped.
     */
    public static void switchFragment(FragmentManager fm, Fragment fragment, int containerId, boolean addToBackStack) {
        // Entries whose fragment is gone or no longer shown are dropped.
        Iterator<WeakReference<Fragment>> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment f = iterator.next().get();
            if (f == null || !f.isAdded()) {
                iterator.remove();
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
        fragments.add(new WeakReference<>(fragment));
    }

    public static void removeFragment(FragmentManager fm, int containerId) {
        Fragment fragment = fm.findFragmentById(containerId);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Pops every entry of the back stack, so the next Back leaves the activity. While the
     * activity's state is saved nothing is popped: the next onStart clears the stack itself.
     */
    public static void clearAllBackStackFragments(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Detaching and attaching again rebuilds the fragment's view, so its texts follow the
     * current language. A fragment that is not shown is left alone; pending transactions run
     * first, so a fragment that one of them replaces is not brought back.
     */
    public static void reloadFragment(FragmentManager fm, Fragment fragment) {
        fm.executePendingTransactions();
        if (fragment != null && fragment.isAdded()) {
            fm.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
        }
    }
}
