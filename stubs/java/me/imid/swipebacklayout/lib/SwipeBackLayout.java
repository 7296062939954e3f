package me.imid.swipebacklayout.lib;

/**
 * Stand-in for the SwipeBackLayout library's layout (the library is not served here): it only
 * stores the edges that swiping back is tracked from.
 */
public class SwipeBackLayout {

    private int edges;

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edges = edgeFlags;
    }
}
