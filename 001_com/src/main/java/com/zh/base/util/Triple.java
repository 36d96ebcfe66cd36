/*
 * Immutable references to three values of any types, read through public fields.
 */
package com.zh.base.util;

/**
 * Three values held together, in the order given.
 */
public class Triple<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
