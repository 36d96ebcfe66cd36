/*
 * Holds one document's tool array and the active tool. register replaces the tools and activates
 * the default one, and activate calls the tool's onActivate with the owning viewer. Tools are
 * looked up by name without regard to case, or by index, and no tool is active until one is
 * activated.
 */
package com.free.hot.kernel.viewer.tool;

import com.free.hot.kernel.viewer.KJViewer;

/**
 * The tools of one document and which of them is active.
 */
public class ToolManager {
    private final KJViewer viewer;
    /**
     * Starts empty, so lookups return null before register is called.
     */
    private Tool[] tools = new Tool[0];
    private Tool active;

    public ToolManager(KJViewer viewer) {
        this.viewer = viewer;
    }

    /** Puts tools in place and activates the one at defaultIndex. */
    public void register(Tool[] tools, int defaultIndex) {
        this.tools = tools;
        // Cleared first, so an out-of-range defaultIndex such as -1 leaves no tool active.
        active = null;
        if (defaultIndex >= 0 && defaultIndex < tools.length)
            activate(tools[defaultIndex]);
    }

    public Tool findByName(String name) {
        if (name == null)
            return null;
        for (Tool t : tools) {
            // Case is ignored: "text.pantool" finds the tool named "Text.PanTool".
            if (name.equalsIgnoreCase((String) t.getName()))
                return t;
        }
        return null;
    }

    public void activate(Tool tool) {
        // A null tool is ignored, so activate(findByName(unknownName)) keeps the current active
        // tool.
        if (tool == null)
            return;
        active = tool;
        // The previous tool gets no call when it is replaced.
        tool.onActivate(viewer);
    }

    /** The tool at index (0 pan, 1 drag, 2 selection for text), or null. */
    public Tool getTool(int index) {
        return index >= 0 && index < tools.length ? tools[index] : null;
    }

    public int getCount() {
        return tools.length;
    }

    public Tool getActiveTool() {
        return active;
    }
}
