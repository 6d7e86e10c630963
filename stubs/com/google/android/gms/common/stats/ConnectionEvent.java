// Stand-in for Play services' ConnectionEvent: a record of one service connection, parcelled by
// the creator ConnectionEventCreator.
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements Parcelable directly, while the real ConnectionEvent extends the library's abstract
 * StatsEvent record class.
 */
public class ConnectionEvent implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ConnectionEvent> CREATOR = new ConnectionEventCreator();

    final int versionCode;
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
        this.versionCode = versionCode;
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

    /** field 2 */
    public long getTimeMillis() {
        return timeMillis;
    }

    /** field 12 */
    public int getEventType() {
        return eventType;
    }

    /** field 4 */
    public String getCallingProcess() {
        return callingProcess;
    }

    /** field 5 */
    public String getCallingService() {
        return callingService;
    }

    /** field 6 */
    public String getTargetProcess() {
        return targetProcess;
    }

    /** field 7 */
    public String getTargetService() {
        return targetService;
    }

    /** field 8 */
    public String getStackTrace() {
        return stackTrace;
    }

    /** field 13 */
    public String getConnectionKey() {
        return connectionKey;
    }

    /** field 11 */
    public long getHeapAlloc() {
        return heapAlloc;
    }

    /** field 10 */
    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ConnectionEventCreator.writeToParcel(this, parcel, flags);
    }
}
