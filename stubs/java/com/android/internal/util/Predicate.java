/*
 * Stand-in for the framework interface com.android.internal.util.Predicate, which the android-all
 * jar of SDK 35 no longer holds. Only the member the app calls.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
