/*
 * Saved-state provider with two modes chosen by constructor: kind 0 wraps a SaveController, and
 * kind 1 registers itself under the Restarter key and saves an ordered set as a string list.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class SavedStateRegistryProvider implements StateProvider {

    public final int kind;
    public final Object state;

    public SavedStateRegistryProvider(SaveController controller) {
        this.kind = 0;
        this.state = controller;
    }

    public SavedStateRegistryProvider(StateRegistry activity) {
        this.kind = 1;
        // Insertion-ordered and without duplicates, so saved entries keep their order.
        this.state = new LinkedHashSet();
        activity.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        int kind = this.kind;
        Object state = this.state;
        switch (kind) {
            // Calls the controller for its side effects and returns a new empty bundle.
            case 0: {
                Bundle bundle = new Bundle();
                ((SaveController) state).onSaveState();
                return bundle;
            }
            default: {
                Bundle bundle = BundleUtils.bundleOf(new KeyValuePair[0]);
                List list = CollectionUtils.toList((LinkedHashSet) state);
                // putStringArrayList needs an ArrayList, so any other list type is copied into
                // one.
                if (!(list instanceof ArrayList)) {
                    list = new ArrayList(list);
                }
                bundle.putStringArrayList("classes_to_restore", (ArrayList) list);
                return bundle;
            }
        }
    }
}
