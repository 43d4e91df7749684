package app.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils {
    private ParcelUtils() {
    }

    /** Reads the presence flag that precedes a parcelable (0: none, null), then the parcelable. */
    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // A nonzero flag means one parcelable follows; 0 leaves the parcel just after the flag.
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }
}
