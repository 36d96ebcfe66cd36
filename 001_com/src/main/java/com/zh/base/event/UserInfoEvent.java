package com.zh.base.event;

/**
 * Posted on the EventBus when the stored user info has changed.
 */
public class UserInfoEvent {
}
