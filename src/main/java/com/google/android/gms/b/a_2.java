/*
 * Resolves a binder to the a_2 interface: a_3.a returns null for a null binder, the local object
 * when the binder belongs to this process and already implements a_2, and otherwise a new a_4
 * proxy wrapped around the binder.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

	public static class a_3 extends com.google.android.gms.c.e.b
            implements a_2 {
        public static a_2 a(IBinder ib) {
            if (ib == null) return null;
            IInterface ii = ib.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (ii instanceof a_2) return (a_2) ii;
            return new a_4(ib);
        }

        public a_3() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static class a_4 extends com.google.android.gms.c.e.a_2
                implements a_2 {
            a_4(IBinder ib) {
                super(ib, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
