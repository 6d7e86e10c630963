package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable creator for ConnectionEvent. The field ids written here must match the case labels
 * read below. Ids 3 and 9 are used by neither side.
 */
public class a_2 implements Parcelable.Creator {
    static void a(ConnectionEvent event, Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.a(parcel);
        SafeParcelWriter.a(parcel, 1, event.a);
        SafeParcelWriter.a(parcel, 2, event.a());
        SafeParcelWriter.a(parcel, 4, event.c(), false);
        SafeParcelWriter.a(parcel, 5, event.d(), false);
        SafeParcelWriter.a(parcel, 6, event.e(), false);
        SafeParcelWriter.a(parcel, 7, event.f(), false);
        SafeParcelWriter.a(parcel, 8, event.g(), false);
        SafeParcelWriter.a(parcel, 10, event.k());
        SafeParcelWriter.a(parcel, 11, event.j());
        SafeParcelWriter.a(parcel, 12, event.b());
        SafeParcelWriter.a(parcel, 13, event.h(), false);
        SafeParcelWriter.a(parcel, headerPosition);
    }

    /**
     * Fields may arrive in any order. A repeated id overwrites the earlier value. An id that never
     * arrives keeps its default of 0 or null.
     */
    public ConnectionEvent a(Parcel parcel) {
        String stringField13 = null;
        int end = SafeParcelReader.b(parcel);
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
        // Every handled id continues the loop. Only ids no case matches fall through to the call
        // after the switch.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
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
                case 5: {
                    stringField5 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 6: {
                    stringField6 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 7: {
                    stringField7 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 8: {
                    stringField8 = SafeParcelReader.i(parcel, header);
                    continue;
                }
                case 10: {
                    longField10 = SafeParcelReader.g(parcel, header);
                    continue;
                }
                case 11: {
                    longField11 = SafeParcelReader.g(parcel, header);
                    continue;
                }
                case 12: {
                    intField12 = SafeParcelReader.e(parcel, header);
                    continue;
                }
                case 13: {
                    stringField13 = SafeParcelReader.i(parcel, header);
                    continue;
                }
            }
            SafeParcelReader.b(parcel, header);
        }
        // Reading must stop exactly at end. Landing past it means a field ran over the object's
        // declared size.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException(new StringBuilder(37)
                    .append("Overread allowed size end=").append(end).toString(), parcel);
        }
        // The constructor order differs from the id order. For example, id 12 is passed third,
        // between ids 2 and 4.
        return new ConnectionEvent(intField1, longField2, intField12, stringField4, stringField5, stringField6,
                stringField7, stringField8, stringField13, longField10, longField11);
    }

    public ConnectionEvent[] a(int size) {
        return new ConnectionEvent[size];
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
