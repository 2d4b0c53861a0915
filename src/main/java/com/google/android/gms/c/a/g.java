/*
 * Makes client calls on a binder opened under the advertising-id service descriptor: each method
 * takes a parcel from e_(), passes it with a fixed code (1, 2 or 6) to a, reads one value from the
 * returned parcel and recycles that parcel before returning.
 */
package com.google.android.gms.c.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class g extends a_2 implements e {
	
	g(IBinder ib) {
        super(ib, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String a() throws RemoteException {
          Parcel data = e_();
           Parcel reply = a(1, data);
            String id = reply.readString();
            // The string is read before recycling, because a recycled parcel must not be read.
            reply.recycle();
            return id;
    }

    @Override
    public final boolean a(boolean enabled) throws RemoteException {
        Parcel data = e_();
            c.a(data, enabled);
            Parcel reply = a(2, data);
            boolean success = c.a(reply);
            reply.recycle();
            return success;
    }

    @Override
    public final boolean b() throws RemoteException {
        Parcel data = e_();
            Parcel reply = a(6, data);
            boolean limited = c.a(reply);
            reply.recycle();
            return limited;
    }
}
