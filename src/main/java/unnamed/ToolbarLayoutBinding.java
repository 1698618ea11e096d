/*
 * View binding for a toolbar layout: the constructor collects the root and four child views by id
 * into fields, and a dirty flag tracks whether bindings still need to run.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.seltedex.center.R;

public final class ToolbarLayoutBinding extends DataBindingBase {

    /**
     * Maps each child view id to its slot in the bindings array; slot 0 is the root, which is why
     * mapBindings gets 5 slots.
     */
    public static final SparseIntArray idMap;
    public final ImageButton backButton;
    public final FrameLayout flContent;
    public long dirtyFlags;

    public final ConstraintLayout rootLayout;
    public final TextView titleView;
    public final Toolbar toolbar;

    static {
        idMap = new SparseIntArray();

        idMap.put(R.id.toolbar, 1);
        idMap.put(R.id.back_btn, 2);
        idMap.put(R.id.textView, 3);
        idMap.put(R.id.fl_content, 4);
    }

    public ToolbarLayoutBinding(View view) {
        super(view, null);
        Object[] bindings = mapBindings(view, 5, idMap);
        backButton = (ImageButton) bindings[2];
        flContent  = (FrameLayout) bindings[4];
        rootLayout = (ConstraintLayout) bindings[0];
        titleView = (TextView) bindings[3];
        toolbar = (Toolbar) bindings[1];
        dirtyFlags = -1L;
        rootLayout.setTag(null);
        setRootTag(view);
        // Set to 1 under the lock before requestRebind, so hasPendingBindings reports true until
        // executeBindings runs.
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate; running the bindings only clears the flag.
            dirtyFlags = 0L;
        }

    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }
}
