// Parcel codec for booleans sent as ints.
package evritix;

import android.os.Parcel;

public class LevelSession {
    public static boolean readBoolean(Parcel parcel) {
        // Any non-zero int reads as true, and writeBoolean only ever writes 1 or 0, so both sides
        // agree.
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
