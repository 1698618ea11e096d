/*
 * Read-only view of a regex match's capture groups, taken from the Matcher held in the registry's
 * value field, with one element per group index including group 0.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;

public final class MatchResultCollection extends ReadOnlyCollection<GroupMatch> {
    public final ObserverRegistry matcher;

    public MatchResultCollection(ObserverRegistry matchResult) {
        super();
        this.matcher = matchResult;
    }

    @Override
    public final int getSize() {
        // Group 0, the whole match, is counted on top of groupCount, so a pattern with two groups
        // gives a size of 3.
        return ((Matcher) matcher.value).groupCount() + 1;
    }

    public final GroupMatch getGroup(int index) {
        Matcher mat = (Matcher) matcher.value;
        IntStepRange range = RangeUtils.until(mat.start(index), mat.end(index));
        // A group that took no part in the match has start -1, so it yields null instead of a
        // GroupMatch.
        if (range.first >= 0) {
            String group = Objects.requireNonNull(mat.group(index));
            return new GroupMatch(group, range);
        }
        else return null;
    }

    @Override
    public final boolean contains(Object element) {
        if (element == null ? false : !(element instanceof GroupMatch)) return false;
        return super.contains((GroupMatch) element);
    }

    @Override
    public final boolean isEmpty() {
        // Never empty, since group 0 always exists.
        return false;
    }

    @Override
    public final Iterator<GroupMatch> iterator()
    {
        return new SequenceIterator(
                new MappedSequence(
                        new RangeSequence(0, new IntStepRange(0, size() - 1, 1)),
                        new IndexLookup(2, this),
                        2
                )
        );
    }
}
