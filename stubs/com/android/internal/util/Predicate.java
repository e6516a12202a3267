/*
 * Stand-in for the host's hidden interface that ACRA 4.9.2 links against and that android-all 15
 * no longer holds: see README.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
