// Stand-in for the kit base class of the crash reporting framework.
package io.fabric.sdk.android;

public abstract class Kit {
}
