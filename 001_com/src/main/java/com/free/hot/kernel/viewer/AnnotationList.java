/*
 * Keeps a document's annotations as a plain list and returns the first one, in list order, whose
 * range covers a given offset.
 */
package com.free.hot.kernel.viewer;

import java.util.ArrayList;

/**
 * The annotations of a document.
 */
public class AnnotationList extends ArrayList<Annotation> {
    private static final long serialVersionUID = 1L;

    /** The annotation over offset, or null. */
    public Annotation find(long offset) {
        for (Annotation a : this) {
            if (a.contains(offset))
                return a;
        }
        return null;
    }
}
