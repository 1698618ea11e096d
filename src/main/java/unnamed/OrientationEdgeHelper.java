/*
 * Measures child views and the layout manager along one axis: orientation 0 uses left and right,
 * and any other value uses top and bottom. Decorated edges widen a child by its decoration insets
 * and margins, taken from ItemLayoutParams, so a child with another params type throws
 * ClassCastException.
 */
package unnamed;

import android.view.View;

public final class OrientationEdgeHelper {
    public final int orientation;
    public final ItemLayoutManager layoutManager;

    public OrientationEdgeHelper(ItemLayoutManager layoutManager, int orientation) {
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }

    public final int getDecoratedEnd(View view) {
        switch (orientation) {
            case 0:
                ItemLayoutParams params = (ItemLayoutParams) view.getLayoutParams();
                // E.g. right 100, inset 4 and margin 8 give an end of 112.
                return view.getRight() + ((ItemLayoutParams) view.getLayoutParams()).decorInsets.right
                        + params.rightMargin;
            default:
                ItemLayoutParams params2 = (ItemLayoutParams) view.getLayoutParams();
                return view.getBottom() + ((ItemLayoutParams) view.getLayoutParams()).decorInsets.bottom
                        + params2.bottomMargin;
        }
    }

    public final int getDecoratedStart(View view) {
        switch (orientation) {
            case 0:
                ItemLayoutParams params = (ItemLayoutParams) view.getLayoutParams();
                // E.g. left 20, inset 4 and margin 8 give a start of 8; a child at the edge can
                // yield a negative start.
                return view.getLeft() - ((ItemLayoutParams) view.getLayoutParams()).decorInsets.left
                        - params.leftMargin;
            default:
                ItemLayoutParams params2 = (ItemLayoutParams) view.getLayoutParams();
                return view.getTop() - ((ItemLayoutParams) view.getLayoutParams()).decorInsets.top
                        - params2.topMargin;
        }
    }

    public final int getTotalSpace() {
        switch (orientation) {
             case 0:
                 // The result is the coordinate where end padding begins, not a length: width 1080
                 // with right padding 16 gives 1064.
                 return layoutManager.width
                         - layoutManager.getPaddingRight();
             default:
                 return layoutManager.height
                         - layoutManager.getPaddingBottom();
        }
    }

    public final int getEndAfterPadding() {
        switch (orientation) {
            case 0:
                // Returns the start-side padding, left here and top otherwise.
                return layoutManager.getPaddingLeft();
            default:
                return layoutManager.getPaddingTop();
        }
    }
}
