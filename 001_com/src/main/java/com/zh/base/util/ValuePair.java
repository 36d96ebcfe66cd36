/*
 * Holds two values of any types in final public fields.
 */
package com.zh.base.util;

/**
 * Two values held together.
 */
public class ValuePair<A, B> {
    public final A first;
    public final B second;

    public ValuePair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
