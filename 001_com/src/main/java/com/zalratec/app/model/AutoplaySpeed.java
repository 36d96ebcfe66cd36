/*
 * Plain data holder; unset fields stay 0 and null.
 */
package com.zalratec.app.model;

/**
 * One autoplay speed of the remote config: characters read per second and its label.
 */
public class AutoplaySpeed {
    public int speed;
    public String name;
}
