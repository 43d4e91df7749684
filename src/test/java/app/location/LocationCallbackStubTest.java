/*
 * Robolectric tests of LocationCallbackStub. Each test builds a Parcel as the location service
 * would send it, calls transact directly, and checks which statuses reach the received list.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationCallbackStubTest {
    private static final String DESCRIPTOR = "com.google.android.gms.location.internal.IFusedLocationProviderCallback";

    private final List<Status> received = new ArrayList<>();
    private final LocationCallbackStub stub = new LocationCallbackStub(received::add);

    /** A transaction as the location service writes it. */
    private static Parcel transaction(String token) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(token);
        // A flag of 1 before the ResultParcel marks it as present, the layout
        // ParcelUtils.readParcelable expects.
        data.writeInt(1);
        new ResultParcel(new Status(8, "internal error")).writeToParcel(data, 0);
        // Rewinds the parcel so the stub reads from the interface token onward.
        data.setDataPosition(0);
        return data;
    }

    @Test
    public void resultStatusReachesTheCallback() throws Exception {
        // The stub answers queryLocalInterface for the callback descriptor with itself.
        assertSame(stub, stub.queryLocalInterface(DESCRIPTOR));
        assertTrue(stub.transact(1, transaction(DESCRIPTOR), Parcel.obtain(), 0));
        assertEquals(1, received.size());
        assertEquals(8, received.get(0).getStatusCode());
        assertEquals("internal error", received.get(0).getStatusMessage());
    }

    @Test
    public void otherCodesAndTokens() throws Exception {
        // Code 2 is accepted, code 3 is refused, and neither adds a status, as the final check
        // shows.
        assertTrue(stub.transact(2, transaction(DESCRIPTOR), Parcel.obtain(), 0));
        assertFalse(stub.transact(3, transaction(DESCRIPTOR), Parcel.obtain(), 0));
        Parcel reply = Parcel.obtain();
        stub.transact(1, transaction("other.Interface"), reply, 0);
        // The wrong token's SecurityException arrives written into the reply, and readException
        // throws it again.
        assertThrows(SecurityException.class, reply::readException);
        assertTrue(received.isEmpty());
    }
}
