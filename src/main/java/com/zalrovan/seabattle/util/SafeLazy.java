/*
 * Creates its value on the first resolve call from that call's argument and returns the same value
 * afterwards, ignoring later arguments. Reads take the volatile field without locking; creation
 * runs under the lock with a second check, so racing threads create at most one value.
 */
package com.zalrovan.seabattle.util;

import kotlin.jvm.functions.Function1;

import java.util.Objects;

/**
 * Thread-safe holder which creates its value from the passed argument on first use.
 * */
public class SafeLazy<T, A> {

    private volatile T value;

    private Function1<? super A, ? extends T> initializer;

    public SafeLazy(Function1<? super A, ? extends T> creator) {
        initializer = creator;
    }

    public final T resolve(A arg) {
        T value = this.value;
        if (value != null) {
            return value;
        }
        T newValue;
        synchronized (this) {
            newValue = this.value;
            if (newValue == null) {
                Function1<? super A, ? extends T> initializer = this.initializer;
                Objects.requireNonNull(initializer);
                newValue = initializer.invoke(arg);
                this.value = newValue;
                // The initializer is dropped once it has run, so it is no longer referenced.
                this.initializer = null;
            }
        }
        return newValue;
    }
}
