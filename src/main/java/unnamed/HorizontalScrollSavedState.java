/*
 * Saved view state carrying one scroll position, written after the superclass state and read back
 * in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class HorizontalScrollSavedState extends View.BaseSavedState {

    /**
     * Parcel rebuilds this state through the static CREATOR.
     */
    public static final Parcelable.Creator<HorizontalScrollSavedState> CREATOR = new SavedStateCreator(13);

    public int scrollPosition;

    public HorizontalScrollSavedState(Parcel source) {
        super(source);
        // Must read in the same order that writeToParcel writes.
        scrollPosition = source.readInt();
    }

    /**
     * Used when saving; scrollPosition stays 0 until the caller sets it.
     */
    public HorizontalScrollSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(scrollPosition);
    }

    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState"
                + "{"
                + Integer.toHexString(System.identityHashCode(this))
                + " scrollPosition="
                + scrollPosition
                + "}";
    }
}
