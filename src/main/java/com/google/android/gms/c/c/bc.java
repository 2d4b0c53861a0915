/*
 * Orders ba objects by walking both with bg iterators in step and comparing ba.a of each element,
 * so 1,5 sorts before 1,7; if no pair differs, s.a() decides.
 */
package com.google.android.gms.c.c;

import java.util.Comparator;

final class bc implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        ba s1 = (ba) lhs;
        ba s2 = (ba) rhs;
        bg iter1 = (bg) s1.iterator();
        bg iter2 = (bg) s2.iterator();
        while (iter1.hasNext() && iter2.hasNext()) {
            int compare = Integer.compare(ba.a(iter1.a()), ba.a(iter2.a()));
            if (compare != 0) return compare;
        }
        return Integer.compare(s1.a(), s2.a());
    }
}
