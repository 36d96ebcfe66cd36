/*
 * Default effects for each kind of screen change. Page turns and navigation slide for 300 ms, and
 * the "previous" side runs backward; opening a file fades for 250 ms. Sound is off by default.
 */
package com.free.hot.kernel.viewer.setting;

/**
 * The effects used for each kind of screen change, and whether a page turn plays a sound.
 */
public class AnimationSetting {
    public AnimationFx prevPage = new AnimationFx(14, 300, true);
    public AnimationFx nextPage = new AnimationFx(14, 300, false);
    public AnimationFx imagePrevPage = new AnimationFx(14, 300, true);
    public AnimationFx imageNextPage = new AnimationFx(14, 300, false);
    public AnimationFx openFile = new AnimationFx(1, 250, false);
    /**
     * Type 0 with 0 ms: there is no effect when leaving or entering full screen.
     */
    public AnimationFx exitFullScreen = new AnimationFx(0, 0, false);
    public AnimationFx enterFullScreen = new AnimationFx(0, 0, false);
    public AnimationFx navigateFront = new AnimationFx(14, 300, true);
    public AnimationFx navigateBack = new AnimationFx(14, 300, false);
    public boolean sound;
}
