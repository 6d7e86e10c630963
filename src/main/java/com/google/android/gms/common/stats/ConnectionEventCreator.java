/*
 * Converts ConnectionEvent to and from a Parcel in the SafeParcel layout: an object header, then
 * values each tagged with a numeric field id, then the header is closed with the total size.
 * writeToParcel writes ids 1, 2, 4–8 and 10–13, and readEvent walks the tagged fields up to the
 * recorded end and assigns each one by its id. Writer and reader must therefore agree on the id of
 * every value, but not on the order of the fields. createFromParcel and newArray are the
 * Parcelable.Creator entry points, and they delegate to readEvent and newEventArray.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ConnectionEventCreator implements Parcelable.Creator {
    static void writeToParcel(ConnectionEvent event, Parcel parcel, int flags) {
        // beginObjectHeader reserves room for the header and returns its position.
        // finishObjectHeader later fills in the size from that position, so every field write must
        // sit between the two calls.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, event.versionCode);
        SafeParcelWriter.writeLong(parcel, 2, event.getTimeMillis());
        // With false, a null string writes no field at all, and the reader then keeps its null
        // default.
        SafeParcelWriter.writeString(parcel, 4, event.getCallingProcess(), false);
        SafeParcelWriter.writeString(parcel, 5, event.getCallingService(), false);
        SafeParcelWriter.writeString(parcel, 6, event.getTargetProcess(), false);
        SafeParcelWriter.writeString(parcel, 7, event.getTargetService(), false);
        SafeParcelWriter.writeString(parcel, 8, event.getStackTrace(), false);
        SafeParcelWriter.writeLong(parcel, 10, event.getElapsedRealtime());
        SafeParcelWriter.writeLong(parcel, 11, event.getHeapAlloc());
        SafeParcelWriter.writeInt(parcel, 12, event.getEventType());
        SafeParcelWriter.writeString(parcel, 13, event.getConnectionKey(), false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    public ConnectionEvent readEvent(Parcel parcel) {
        // A field that is absent from the parcel keeps the null or 0 it is given here and is
        // passed to the constructor as such.
        String stringField13 = null;
        // Returns the position where this object's data ends. The loop reads fields only up to
        // that point.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int intField12 = 0;
        String stringField4 = null;
        String stringField5 = null;
        String stringField6 = null;
        String stringField7 = null;
        String stringField8 = null;
        long longField10 = 0;
        long longField11 = 0;
        int intField1 = 0;
        long longField2 = 0;
        while (parcel.dataPosition() < end) {
            // Each header holds a field id and a size. getFieldId takes out the id.
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    intField1 = SafeParcelReader.readInt(parcel, header);
                    // The continue statements bypass skipUnknownField below, so only ids with no
                    // case reach it.
                    continue;
                }
                case 2: {
                    longField2 = SafeParcelReader.readLong(parcel, header);
                    continue;
                }
                case 4: {
                    stringField4 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 5: {
                    stringField5 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 6: {
                    stringField6 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 7: {
                    stringField7 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 8: {
                    stringField8 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 10: {
                    longField10 = SafeParcelReader.readLong(parcel, header);
                    continue;
                }
                case 11: {
                    longField11 = SafeParcelReader.readLong(parcel, header);
                    continue;
                }
                case 12: {
                    intField12 = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 13: {
                    stringField13 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
            }
            // Ids not listed here, such as 3 or 9, are skipped by their recorded size instead of
            // failing the read.
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        // Ending past end means the last field overran the object. The read then throws
        // ParseException instead of returning a partly read event.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException(new StringBuilder(37)
                    .append("Overread allowed size end=").append(end).toString(), parcel);
        }
        // The constructor order differs from the id order: version, time, event type (12), the
        // strings 4–8 and 13, then the longs 10 and 11.
        return new ConnectionEvent(intField1, longField2, intField12, stringField4, stringField5, stringField6,
                stringField7, stringField8, stringField13, longField10, longField11);
    }

    public ConnectionEvent[] newEventArray(int size) {
        // The slots start as null, as Parcelable.Creator.newArray expects.
        return new ConnectionEvent[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.readEvent(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newEventArray(size);
    }
}
