package com.zh.base.event;

/**
 * Posted on the EventBus when the joke reader is closed.
 */
public class ReaderClosedEvent {
}
