// Stand-in for the crash-reporting service's kit base class: holds nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
