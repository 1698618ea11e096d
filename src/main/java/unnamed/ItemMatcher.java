/*
 * Decides whether two raw result lists count as a match.
 */
package unnamed;

import java.util.ArrayList;

//匹配器接口
public interface ItemMatcher {
    boolean matches(ArrayList result1, ArrayList result2);
}
