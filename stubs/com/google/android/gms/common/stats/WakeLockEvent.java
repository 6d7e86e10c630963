// Stand-in for Play services' WakeLockEvent: a record of one wake lock acquire or release,
// parcelled by the creator g.
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WakeLockEvent implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<WakeLockEvent> CREATOR = new g();

    final int a;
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
        this.a = versionCode;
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

    /** getTimeMillis, field 2 */
    public long a() {
        return timeMillis;
    }

    /** getEventType, field 11 */
    public int b() {
        return eventType;
    }

    /** getWakeLockName, field 4 */
    public String c() {
        return wakeLockName;
    }

    /** getSecondaryWakeLockName, field 10 */
    public String d() {
        return secondaryWakeLockName;
    }

    /** getCodePackage, field 17 */
    public String e() {
        return codePackage;
    }

    /** getWakeLockType, field 5 */
    public int f() {
        return wakeLockType;
    }

    /** getCallingPackages, field 6 */
    public List<String> g() {
        return callingPackages;
    }

    /** getEventKey, field 12 */
    public String h() {
        return eventKey;
    }

    /** getElapsedRealtime, field 8 */
    public long j() {
        return elapsedRealtime;
    }

    /** getDeviceState, field 14 */
    public int k() {
        return deviceState;
    }

    /** getHostPackage, field 13 */
    public String m() {
        return hostPackage;
    }

    /** getBeginPowerPercentage, field 15 */
    public float n() {
        return beginPowerPercentage;
    }

    /** getTimeout, field 16 */
    public long o() {
        return timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        g.a(this, parcel, flags);
    }
}
