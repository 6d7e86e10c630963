// Stand-in for Play services' WakeLockEvent: a record of one wake lock acquire or release,
// parcelled by the creator WakeLockEventCreator.
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Implements Parcelable directly, while the real WakeLockEvent extends the library's abstract
 * StatsEvent record class.
 */
public class WakeLockEvent implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<WakeLockEvent> CREATOR = new WakeLockEventCreator();

    final int versionCode;
    private final long timeMillis;
    private final int eventType;
    private final String wakeLockName;
    private final int wakeLockType;
    private final List<String> callingPackages;
    private final String eventKey;
    private final long elapsedRealtime;
    private final int deviceState;
    private final String secondaryWakeLockName;
    private final String hostPackage;
    private final float beginPowerPercentage;
    private final long timeout;
    private final String codePackage;

    public WakeLockEvent(int versionCode, long timeMillis, int eventType, String wakeLockName, int wakeLockType,
            List<String> callingPackages, String eventKey, long elapsedRealtime, int deviceState,
            String secondaryWakeLockName, String hostPackage, float beginPowerPercentage, long timeout,
            String codePackage) {
        this.versionCode = versionCode;
        this.timeMillis = timeMillis;
        this.eventType = eventType;
        this.wakeLockName = wakeLockName;
        this.wakeLockType = wakeLockType;
        this.callingPackages = callingPackages;
        this.eventKey = eventKey;
        this.elapsedRealtime = elapsedRealtime;
        this.deviceState = deviceState;
        this.secondaryWakeLockName = secondaryWakeLockName;
        this.hostPackage = hostPackage;
        this.beginPowerPercentage = beginPowerPercentage;
        this.timeout = timeout;
        this.codePackage = codePackage;
    }

    /** field 2 */
    public long getTimeMillis() {
        return timeMillis;
    }

    /** field 11 */
    public int getEventType() {
        return eventType;
    }

    /** field 4 */
    public String getWakeLockName() {
        return wakeLockName;
    }

    /** field 10 */
    public String getSecondaryWakeLockName() {
        return secondaryWakeLockName;
    }

    /** field 17 */
    public String getCodePackage() {
        return codePackage;
    }

    /** field 5 */
    public int getWakeLockType() {
        return wakeLockType;
    }

    /** field 6 */
    public List<String> getCallingPackages() {
        return callingPackages;
    }

    /** field 12 */
    public String getEventKey() {
        return eventKey;
    }

    /** field 8 */
    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    /** field 14 */
    public int getDeviceState() {
        return deviceState;
    }

    /** field 13 */
    public String getHostPackage() {
        return hostPackage;
    }

    /** field 15 */
    public float getBeginPowerPercentage() {
        return beginPowerPercentage;
    }

    /** field 16 */
    public long getTimeout() {
        return timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        WakeLockEventCreator.writeToParcel(this, parcel, flags);
    }
}
