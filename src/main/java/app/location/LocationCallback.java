package app.location;

import android.os.IInterface;

/** Binder interface of the fused location provider's callback. */
public interface LocationCallback extends IInterface {
}
