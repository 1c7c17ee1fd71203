package com.cyvetro.standin;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A test helper, not a stand-in: records the calls that the library makes on a callback
 * interface, each as "method[arguments]" (a robot shows as "robot", a byte array as its values).
 * Methods that return a boolean answer false.
 */
public final class Calls {

    public final List<String> list = Collections.synchronizedList(new ArrayList<String>());

    public <T> T of(Class<T> callbackInterface) {
        return callbackInterface.cast(Proxy.newProxyInstance(callbackInterface.getClassLoader(),
                new Class<?>[] { callbackInterface }, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    List<Object> shown = new ArrayList<Object>();
                    for (Object arg : args == null ? new Object[0] : args) {
                        shown.add(arg instanceof BluetoothRobot ? "robot"
                                : arg instanceof byte[] ? Arrays.toString((byte[]) arg) : arg);
                    }
                    list.add(method.getName() + shown);
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    /** Lets the stand-ins' time pass until the call has been made; false if it never is. */
    public boolean seen(String call) {
        return Radio.until(() -> list.contains(call));
    }

    /** The calls made to the method so far, in order. */
    public List<String> to(String method) {
        List<String> result = new ArrayList<String>();
        synchronized (list) {
            for (String call : list) {
                if (call.startsWith(method + "[")) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    /** Waits for the first call to the method and returns it, or null if none comes. */
    public String first(String method) {
        return Radio.until(() -> !to(method).isEmpty()) ? to(method).get(0) : null;
    }
}
