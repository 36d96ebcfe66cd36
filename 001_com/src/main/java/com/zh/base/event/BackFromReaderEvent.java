package com.zh.base.event;

/**
 * Posted on the EventBus when the user leaves the book reader.
 */
public class BackFromReaderEvent {
}
