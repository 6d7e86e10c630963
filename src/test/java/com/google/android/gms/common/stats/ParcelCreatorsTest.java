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
    private static Parcel written(android.os.Parcelable event) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(event, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    private static List<Object> fields(ConnectionEvent e) {
        return Arrays.asList(e.a, e.a(), e.b(), e.c(), e.d(), e.e(), e.f(), e.g(), e.h(), e.k(), e.j());
    }

    private static List<Object> fields(WakeLockEvent e) {
        return Arrays.asList(e.a, e.a(), e.b(), e.c(), e.f(), e.g(), e.h(), e.j(), e.k(), e.d(), e.m(), e.n(), e.o(), e.e());
    }

    @Test
    public void eventsReadBackWithEveryField() {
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
        int header = SafeParcelWriter.a(parcel);
        SafeParcelWriter.a(parcel, 9, "unknown", false);
        SafeParcelWriter.a(parcel, 2, 7L);
        SafeParcelWriter.a(parcel, header);
        parcel.setDataPosition(0);
        ConnectionEvent event = ConnectionEvent.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(0, 7L, 0, null), Arrays.asList(event.a, event.a(), event.b(), event.c()));

        parcel = Parcel.obtain();
        header = SafeParcelWriter.a(parcel);
        SafeParcelWriter.a(parcel, 1, 1);
        SafeParcelWriter.a(parcel, header);
        parcel.setDataPosition(4);
        parcel.writeInt(4); // the object claims 4 bytes; its one field takes 8
        parcel.setDataPosition(0);
        Parcel shortened = parcel;
        assertThrows(SafeParcelReader.ParseException.class, () -> WakeLockEvent.CREATOR.createFromParcel(shortened));
    }
}
