/*
 * Converts WakeLockEvent to and from a Parcel in the SafeParcel layout, in which each value is
 * tagged with a numeric field id inside a header that records the object's size. writeToParcel
 * writes ids 1, 2, 4, 5, 6, 8 and 10–17, one of them a list of strings and one a float. readEvent
 * loops over the tagged fields until the recorded end, stores each one by its id and skips any
 * unknown id. The Parcelable.Creator methods createFromParcel and newArray delegate to readEvent
 * and newEventArray.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class WakeLockEventCreator implements Parcelable.Creator {
    static void writeToParcel(WakeLockEvent event, Parcel parcel, int flags) {
        // The returned position lets finishObjectHeader fill in the final size, so all field
        // writes must come before that call.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, event.versionCode);
        SafeParcelWriter.writeLong(parcel, 2, event.getTimeMillis());
        SafeParcelWriter.writeString(parcel, 4, event.getWakeLockName(), false);
        SafeParcelWriter.writeInt(parcel, 5, event.getWakeLockType());
        // The calling packages go out as a single string-list field under id 6.
        SafeParcelWriter.writeStringList(parcel, 6, event.getCallingPackages(), false);
        SafeParcelWriter.writeLong(parcel, 8, event.getElapsedRealtime());
        SafeParcelWriter.writeString(parcel, 10, event.getSecondaryWakeLockName(), false);
        SafeParcelWriter.writeInt(parcel, 11, event.getEventType());
        SafeParcelWriter.writeString(parcel, 12, event.getEventKey(), false);
        SafeParcelWriter.writeString(parcel, 13, event.getHostPackage(), false);
        SafeParcelWriter.writeInt(parcel, 14, event.getDeviceState());
        // The power percentage is written as a float and is read back with readFloat under the
        // same id, 15.
        SafeParcelWriter.writeFloat(parcel, 15, event.getBeginPowerPercentage());
        SafeParcelWriter.writeLong(parcel, 16, event.getTimeout());
        SafeParcelWriter.writeString(parcel, 17, event.getCodePackage(), false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    public WakeLockEvent readEvent(Parcel parcel) {
        String stringField17 = null;
        // Gives the position where this object ends. Fields that are never seen keep the zero or
        // null defaults declared around it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long longField8 = 0;
        int intField1 = 0;
        String stringField4 = null;
        int intField11 = 0;
        int intField5 = 0;
        ArrayList<String> listField6 = null;
        String stringField12 = null;
        long longField2 = 0;
        int intField14 = 0;
        String stringField10 = null;
        String stringField13 = null;
        float floatField15 = 0.0f;
        long longField16 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The cases are matched by id, so their order in the switch has no effect on the
            // result.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    intField1 = SafeParcelReader.readInt(parcel, header);
                    // continue bypasses the skip call after the switch. Only ids with no case fall
                    // through to it.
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
                case 12: {
                    stringField12 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 13: {
                    stringField13 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 14: {
                    intField14 = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 15: {
                    floatField15 = SafeParcelReader.readFloat(parcel, header);
                    continue;
                }
                case 16: {
                    longField16 = SafeParcelReader.readLong(parcel, header);
                    continue;
                }
                case 17: {
                    stringField17 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 5: {
                    intField5 = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 6: {
                    // The list is created from the parcel. If id 6 is missing, listField6 stays
                    // null.
                    listField6 = SafeParcelReader.createStringList(parcel, header);
                    continue;
                }
                case 8: {
                    longField8 = SafeParcelReader.readLong(parcel, header);
                    continue;
                }
                case 10: {
                    stringField10 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 11: {
                    intField11 = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
            }
            // Ids that have no case here, such as 3, 7 or 9, are skipped by their recorded size.
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        // A position past end means a field ran beyond the object's declared size, and
        // ParseException is thrown. The 37 only sets the builder's starting capacity.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException(new StringBuilder(37)
                    .append("Overread allowed size end=").append(end).toString(), parcel);
        }
        // The argument order follows the constructor, not the ids: 1, 2, 11, 4, 5, 6, 12, 8, 14,
        // 10, 13, 15, 16, 17.
        return new WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, listField6, stringField12,
                longField8, intField14, stringField10, stringField13, floatField15, longField16, stringField17);
    }

    public WakeLockEvent[] newEventArray(int size) {
        return new WakeLockEvent[size];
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
