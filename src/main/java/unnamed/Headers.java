/*
 * Holds headers in one flat array that alternates name and value, so pair i sits in slots 2i and
 * 2i+1. Lookup, equality, hashing, iteration and printing all read that single array, so it must
 * keep that even layout.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;

public final class Headers implements Iterable<NameValuePair>, HeaderIterable {
    public final String[] namesAndValues;

    public static final Headers EMPTY = new Headers(new String[0]);

    public Headers(String[] _namesAndValues) {
        namesAndValues = _namesAndValues;
    }

    // 从后向前查找，返回同名的最后一个值
    public final String get(String name) {
        String[] consumers = namesAndValues;
        // Scans from the last name slot backwards two at a time, comparing names without regard to
        // case, and stops at the bound given by progressionLast; reaching that bound without a
        // match yields null.
        int extraIndex = consumers.length - 2;
        int progressionLast = CommonUtils.progressionLast(extraIndex, 0, -2);
        if (progressionLast <= extraIndex) {
            for (; !name.equalsIgnoreCase(consumers[extraIndex]); extraIndex -= 2) {
                if (extraIndex == progressionLast) {
                    return null;
                }
            }
            return consumers[extraIndex + 1];
        }
        return null;
    }


    @Override
    public boolean equals(Object obj) {

        boolean isEqual = false;

        do {
            if (obj instanceof Headers) {
                Headers headers = (Headers) obj;
                String[] varNamesAndValues = headers.namesAndValues;
                // Equality compares the arrays element by element, so two lists with the same
                // headers in a different order, or with different name case, are not equal.
                if (Arrays.equals(namesAndValues, varNamesAndValues)) {
                    isEqual = true;
                }
            }
        } while (false);

        return isEqual;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(namesAndValues);
    }

    public int size() {
        // Counts pairs by integer division, so an odd trailing element is never treated as a name.
        return namesAndValues.length / 2;
    }

    @Override
    public Iterator<NameValuePair> iterator() {
        int iterLen = size();
        // All pairs are collected into an array before the iterator is returned.
        NameValuePair[] nvp = new NameValuePair[iterLen];
        for (int index = 0; index < iterLen; index++) {
            String name = HeaderUtils.name(this, index);
            String value = HeaderUtils.value(this, index);
            NameValuePair pair = new NameValuePair(name, value);
            nvp[index] = pair;
        }
        return new PairArrayIterator(1, nvp);
    }

    @Override
    public String toString() {
        int size = size();
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < size; index++) {
            String name = HeaderUtils.name(this, index);
            String value = HeaderUtils.value(this, index);
            builder.append(name);
            builder.append(": ");
            // Names that HttpUtils reports as sensitive have their value masked, so secrets never
            // appear in the "name: value" lines.
            boolean isSensitive = HttpUtils.isSensitive(name);
            if (isSensitive) {
                value = "\u2588\u2588";
            }
            builder.append(value).append("\n");
        }
        String result = builder.toString();
        return result;
    }

}
