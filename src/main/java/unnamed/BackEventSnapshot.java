/*
 * Copies the touch position, progress, swipe edge and frame time of a BackEventSource into final
 * primitive fields, so later changes to the source leave this snapshot unchanged.
 */
package unnamed;

public final class BackEventSnapshot {
    public final long frameTimeMillis;
    public final float progress;
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;

    public BackEventSnapshot(BackEventSource backEvent) {
        // A null event throws NullPointerException here, before any field is read.
        backEvent.getClass();
        float touchX = backEvent.touchX;
        float touchY = backEvent.touchY;
        float progress = backEvent.progress;
        int edge = backEvent.swipeEdge;
        long timestamp = backEvent.frameTimeMillis;
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = edge;
        this.frameTimeMillis = timestamp;
    }

    @Override
    public final String toString() {
        return "BackEventCompat(touchX=" + touchX + ", touchY=" + touchY +
                ", progress=" + progress + ", swipeEdge=" + swipeEdge +
                ", frameTimeMillis=" + frameTimeMillis + ")";
    }
}
