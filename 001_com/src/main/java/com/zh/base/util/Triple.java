package com.zh.base.util;

/**
 * Three values held together. The constructor takes them in the order (second, third, first):
 * ReaderAdConfig builds the autoplay setting as (speed, delay, interval) and the reader reads the
 * speed from second, the page delay from third and the end-of-chapter delay (the interval) from
 * first.
 */
public class Triple<A, B, C> {
    public final C first;
    public final A second;
    public final B third;

    public Triple(A second, B third, C first) {
        this.second = second;
        this.third = third;
        this.first = first;
    }
}
