/*
 * Tests that ConnectionEvent and WakeLockEvent come back unchanged after a round trip through a
 * Parcel. They also check that the reader skips an id it does not know and rejects an object whose
 * declared size is shorter than its fields. Each round trip compares ordered lists of getter
 * values rather than the event objects themselves.
 */
package com.google.android.gms.common.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.ralrolia.period.AppTestBase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ParcelCreatorsTest extends AppTestBase {
    /**
     * Writes the event with writeParcelable and then rewinds to position 0, so the caller's
     * readParcelable starts at the beginning of what was written.
     */
    private static Parcel written(android.os.Parcelable event) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(event, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * The list follows the constructor's argument order, not the field ids, so it can be checked
     * against the arguments passed in the test.
     */
    private static List<Object> fields(ConnectionEvent e) {
        return Arrays.asList(e.versionCode, e.getTimeMillis(), e.getEventType(), e.getCallingProcess(), e.getCallingService(),
                e.getTargetProcess(), e.getTargetService(), e.getStackTrace(), e.getConnectionKey(), e.getElapsedRealtime(),
                e.getHeapAlloc());
    }

    private static List<Object> fields(WakeLockEvent e) {
        return Arrays.asList(e.versionCode, e.getTimeMillis(), e.getEventType(), e.getWakeLockName(), e.getWakeLockType(),
                e.getCallingPackages(), e.getEventKey(), e.getElapsedRealtime(), e.getDeviceState(), e.getSecondaryWakeLockName(),
                e.getHostPackage(), e.getBeginPowerPercentage(), e.getTimeout(), e.getCodePackage());
    }

    @Test
    public void eventsReadBackWithEveryField() {
        // The stack trace is null, so the round trip also checks that a null string reads back as
        // null.
        ConnectionEvent connection = new ConnectionEvent(1, 2L, 3, "cp", "cs", "tp", "ts", null, "key", 10L, 11L);
        ConnectionEvent connectionBack = written(connection).readParcelable(getClass().getClassLoader());
        assertEquals(fields(connection), fields(connectionBack));

        WakeLockEvent lock = new WakeLockEvent(1, 2L, 3, "name", 5, Arrays.asList("p1", "p2"), "key", 8L, 9,
                "second", "host", 0.5f, 16L, "code");
        assertEquals(fields(lock), fields((WakeLockEvent) written(lock).readParcelable(getClass().getClassLoader())));
    }

    @Test
    public void unknownFieldIsSkippedAndOverreadRejected() {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Id 9 has no case in the ConnectionEvent reader, so it goes to skipUnknownField. Id 2
        // after it must still be read, which gives a time of 7 while every unwritten id stays at 0
        // or null.
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeLong(parcel, 2, 7L);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        ConnectionEvent event = ConnectionEvent.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(0, 7L, 0, null), Arrays.asList(event.versionCode, event.getTimeMillis(), event.getEventType(), event.getCallingProcess()));

        parcel = Parcel.obtain();
        header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 1);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Position 4 holds the object's size word, which follows its header. A size of 4 puts the
        // declared end inside the int field, whose header and value take 8 bytes. Reading that
        // field therefore lands past end, and the WakeLockEvent reader's overread check throws
        // ParseException.
        parcel.setDataPosition(4);
        parcel.writeInt(4); // the object claims 4 bytes; its one field takes 8
        parcel.setDataPosition(0);
        // A second, effectively final name is needed because the lambda below cannot capture
        // parcel, which is reassigned above.
        Parcel shortened = parcel;
        assertThrows(SafeParcelReader.ParseException.class, () -> WakeLockEvent.CREATOR.createFromParcel(shortened));
    }
}
