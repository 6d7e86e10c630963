package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * Parcelable creator for WakeLockEvent. The field ids written here must match the case labels read
 * below. Ids 3, 7 and 9 are used by neither side.
 */
public class g implements Parcelable.Creator {
    static void a(WakeLockEvent event, Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.a(parcel);
        SafeParcelWriter.a(parcel, 1, event.a);
        SafeParcelWriter.a(parcel, 2, event.a());
        SafeParcelWriter.a(parcel, 4, event.c(), false);
        SafeParcelWriter.a(parcel, 5, event.f());
        SafeParcelWriter.a(parcel, 6, event.g(), false);
        SafeParcelWriter.a(parcel, 8, event.j());
        SafeParcelWriter.a(parcel, 10, event.d(), false);
        SafeParcelWriter.a(parcel, 11, event.b());
        SafeParcelWriter.a(parcel, 12, event.h(), false);
        SafeParcelWriter.a(parcel, 13, event.m(), false);
        SafeParcelWriter.a(parcel, 14, event.k());
        SafeParcelWriter.a(parcel, 15, event.n());
        SafeParcelWriter.a(parcel, 16, event.o());
        SafeParcelWriter.a(parcel, 17, event.e(), false);
        SafeParcelWriter.a(parcel, headerPosition);
    }

    /**
     * Fields may arrive in any order. A repeated id overwrites the earlier value. An id that never
     * arrives keeps its default of 0, 0.0f or null.
     */
    public WakeLockEvent a(Parcel parcel) {
        String stringField17 = null;
        int end = SafeParcelReader.b(parcel);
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
            int header = SafeParcelReader.a(parcel);
            // The case labels are not in numeric order. That does not matter, because each id is
            // matched on its own.
            switch (SafeParcelReader.a(header)) {
                case 1: {
                    intField1 = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 2: {
                    longField2 = SafeParcelReader.g(parcel, header);
                    continue;
                }
                case 4: {
                    stringField4 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 12: {
                    stringField12 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 13: {
                    stringField13 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 14: {
                    intField14 = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 15: {
                    floatField15 = SafeParcelReader.h(parcel, header);
                    continue;
                }
                case 16: {
                    longField16 = SafeParcelReader.g(parcel, header);
                    continue;
                }
                case 17: {
                    stringField17 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 5: {
                    intField5 = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 6: {
                    listField6 = SafeParcelReader.p(parcel, header);
                    continue;
                }
                case 8: {
                    longField8 = SafeParcelReader.g(parcel, header);
                    continue;
                }
                case 10: {
                    stringField10 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 11: {
                    intField11 = SafeParcelReader.e(parcel, header);
                    continue;
                }
            }
            // Only ids that none of the cases above match reach this call.
            SafeParcelReader.b(parcel, header);
        }
        // Reading must stop exactly at end. Landing past it means a field ran over the object's
        // declared size.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException(new StringBuilder(37)
                    .append("Overread allowed size end=").append(end).toString(), parcel);
        }
        // The constructor order differs from the id order. For example, id 11 is passed third and
        // id 8 eighth.
        return new WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, listField6, stringField12,
                longField8, intField14, stringField10, stringField13, floatField15, longField16, stringField17);
    }

    public WakeLockEvent[] a(int size) {
        return new WakeLockEvent[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.a(size);
    }
}
