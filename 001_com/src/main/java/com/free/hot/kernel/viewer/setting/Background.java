/*
 * A mutable, cloneable page background. The constructor derives builtIn from the sign of resIndex,
 * and picking an image turns the background into a custom one. differsFrom compares every field,
 * so changes can be spotted between two copies.
 */
package com.free.hot.kernel.viewer.setting;

/**
 * A page background: a built-in paper (resIndex 1..Theme.BACKGROUND_RES.length, 0 is the night
 * background), or a custom one (resIndex -1) made of an image, a flat colour or a gradient of the
 * colour (gradient 1..8 picks the direction, 0 is flat).
 */
public class Background implements Cloneable {
    public int resIndex;
    public String imagePath;
    public int gradient;
    public int color;
    public boolean builtIn;

    /**
     * All fields keep their zero defaults here: resIndex 0, builtIn false, no image and colour 0.
     */
    public Background() {
    }

    public Background(int resIndex, int color) {
        this.resIndex = resIndex;
        this.color = color;
        // Any resIndex of 0 or more counts as built in: Background(0, c) is the night paper, and
        // Background(-1, c) is custom.
        this.builtIn = resIndex >= 0;
    }

    public int getResIndex() {
        return resIndex;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** A picked image makes the background a custom one. */
    public void setImagePath(String path) {
        // resIndex and builtIn are both reset, so an image always wins over any built-in paper
        // chosen before.
        imagePath = path;
        resIndex = -1;
        builtIn = false;
    }

    public boolean differsFrom(Background other) {
        if (other == null)
            return true;
        // The image paths are compared null-safely: two nulls are equal, while null against a path
        // counts as a difference.
        return resIndex != other.resIndex || gradient != other.gradient || color != other.color
                || builtIn != other.builtIn
                || (imagePath == null ? other.imagePath != null : !imagePath.equals(other.imagePath));
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the fields one by one; here they are all primitives or an
            // immutable String, so the copy is independent of the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
