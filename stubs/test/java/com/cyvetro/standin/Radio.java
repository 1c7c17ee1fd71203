package com.cyvetro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Lets time pass for the stand-ins: runs the main looper, whose clock is Robolectric's, while the
 * library's own threads run in real time. Meanwhile it does what Android does with a started
 * IntentService (Robolectric only records the start): creates it, hands it each intent in turn,
 * and destroys it once it has stopped itself after its last intent.
 */
public final class Radio {

    private static Application sApplication;
    private static final Map<Class<?>, ServiceController<?>> sServices = new HashMap<Class<?>, ServiceController<?>>();
    private static final Map<Class<?>, Integer> sLastStartId = new HashMap<Class<?>, Integer>();

    private Radio() {
    }

    /** Runs the main looper for the given milliseconds of its clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runStartedServices();
    }

    /** Runs the main looper until the condition holds; false after ten seconds of real time. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() - end < 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void runStartedServices() {
        Application application = RuntimeEnvironment.getApplication();
        if (application != sApplication) {
            sApplication = application;
            sServices.clear();
            sLastStartId.clear();
        }
        for (Iterator<Map.Entry<Class<?>, ServiceController<?>>> it = sServices.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Class<?>, ServiceController<?>> running = it.next();
            if (shadowOf(running.getValue().get()).getStopSelfId() == sLastStartId.get(running.getKey())) {
                running.getValue().destroy();
                it.remove();
            }
        }
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Class<?> serviceClass;
            try {
                serviceClass = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException | NullPointerException e) {
                continue;
            }
            if (!IntentService.class.isAssignableFrom(serviceClass)) {
                continue;
            }
            ServiceController<?> controller = sServices.get(serviceClass);
            if (controller == null) {
                controller = Robolectric.buildService((Class) serviceClass, intent).create();
                sServices.put(serviceClass, controller);
            }
            int startId = sLastStartId.containsKey(serviceClass) ? sLastStartId.get(serviceClass) + 1 : 1;
            sLastStartId.put(serviceClass, startId);
            controller.get().onStartCommand(intent, 0, startId);
        }
    }
}
