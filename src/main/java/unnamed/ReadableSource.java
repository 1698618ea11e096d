/*
 * Marker interface over okio's Source that adds no methods of its own.
 */
package unnamed;

import okio.Source;

public interface ReadableSource extends Source {
}
