/*
 * An immutable pair passed to ViewerListener methods; value is an untyped Object, so a listener
 * must know which type its event carries.
 */
package com.free.hot.kernel.viewer;

/**
 * What a viewer event is about: the viewer and a value (the new full-screen flag, the battery
 * level, the opened path).
 */
public class ViewerEvent {
    public final KJViewer viewer;
    public final Object value;

    public ViewerEvent(KJViewer viewer, Object value) {
        this.viewer = viewer;
        this.value = value;
    }
}
