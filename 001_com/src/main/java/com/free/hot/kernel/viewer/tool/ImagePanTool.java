/*
 * Takes all of its touch handling from TextPanTool; only the name differs, and that name matches
 * the imageTool default in Setting.
 */
package com.free.hot.kernel.viewer.tool;

/**
 * Turns pages of an image document by a tap or a swipe, like TextPanTool.
 */
public class ImagePanTool extends TextPanTool {

    @Override
    public Object getName() {
        return "Image.PanTool";
    }
}
