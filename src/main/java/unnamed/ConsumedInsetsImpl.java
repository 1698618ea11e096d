/*
 * Exposes platform window insets through the compat type: an insets lookup converts the compat
 * type mask to the platform type and converts the platform result back, and applying to a view
 * does nothing.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class ConsumedInsetsImpl extends InsetsImplBase {

    public static final WindowInsetsCompat CONSUMED_INSETS =
            WindowInsetsCompat.toCompat(null, WindowInsets.CONSUMED);

    public ConsumedInsetsImpl(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }

    @Override
    public Insets getInsets(int typeMask) {
        return Insets.toCompatInsets(platformInsets.getInsets(InsetsTypeCompat.toPlatformType(typeMask)));
    }

    @Override
    public final void applyToView(View view) {
    }
}
