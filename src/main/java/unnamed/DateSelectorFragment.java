/*
 * Fragment that keeps its theme resource id and calendar bounds across recreation, reading them
 * from saved state or, on first creation, from the fragment arguments.
 */
package unnamed;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DateSelectorFragment<S> extends BaseFragment {
    public CalendarBounds calendarConstraints;
    public int themeResId;

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("THEME_RES_ID_KEY", themeResId);
        // Always stores null for the date selector, so a restore through onCreate takes the normal
        // path.
        bundle.putParcelable("DATE_SELECTOR_KEY", null);
        bundle.putParcelable("CALENDAR_CONSTRAINTS_KEY", calendarConstraints);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            bundle = arguments;
        }
        themeResId = bundle.getInt("THEME_RES_ID_KEY");
        // A non-null date selector entry ends in FailureHelper.fail instead of reading the bounds.
        if (bundle.getParcelable("DATE_SELECTOR_KEY") == null) {
            calendarConstraints = (CalendarBounds) bundle.getParcelable("CALENDAR_CONSTRAINTS_KEY");
            return;
        }
        FailureHelper.fail();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        layoutInflater.cloneInContext(new ContextThemeWrapper(getContext(), themeResId));
        throw null;
    }
}
