// Stand-in for Play services' ConnectionEvent: a record of one service connection, parcelled by
// the creator a_2.
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionEvent implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ConnectionEvent> CREATOR = new a_2();

    final int a;
    private final long timeMillis;
    private final int eventType;
    private final String callingProcess;
    private final String callingService;
    private final String targetProcess;
    private final String targetService;
    private final String stackTrace;
    private final String connectionKey;
    private final long elapsedRealtime;
    private final long heapAlloc;

    public ConnectionEvent(int versionCode, long timeMillis, int eventType, String callingProcess, String callingService,
            String targetProcess, String targetService, String stackTrace, String connectionKey, long elapsedRealtime,
            long heapAlloc) {
        this.a = versionCode;
        this.timeMillis = timeMillis;
        this.eventType = eventType;
        this.callingProcess = callingProcess;
        this.callingService = callingService;
        this.targetProcess = targetProcess;
        this.targetService = targetService;
        this.stackTrace = stackTrace;
        this.connectionKey = connectionKey;
        this.elapsedRealtime = elapsedRealtime;
        this.heapAlloc = heapAlloc;
    }

    /** getTimeMillis, field 2 */
    public long a() {
        return timeMillis;
    }

    /** getEventType, field 12 */
    public int b() {
        return eventType;
    }

    /** getCallingProcess, field 4 */
    public String c() {
        return callingProcess;
    }

    /** getCallingService, field 5 */
    public String d() {
        return callingService;
    }

    /** getTargetProcess, field 6 */
    public String e() {
        return targetProcess;
    }

    /** getTargetService, field 7 */
    public String f() {
        return targetService;
    }

    /** getStackTrace, field 8 */
    public String g() {
        return stackTrace;
    }

    /** getConnectionKey, field 13 */
    public String h() {
        return connectionKey;
    }

    /** getHeapAlloc, field 11 */
    public long j() {
        return heapAlloc;
    }

    /** getElapsedRealtime, field 10 */
    public long k() {
        return elapsedRealtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        a_2.a(this, parcel, flags);
    }
}
