package com.zh.base.event;

/**
 * Posted on the EventBus when a login has finished; the login screen closes on it.
 */
public class LoginFinishEvent {
}
