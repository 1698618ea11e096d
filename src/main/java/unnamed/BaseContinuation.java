/*
 * Abstract subtype of CommonExtensions that adds no members of its own.
 */
package unnamed;

public abstract class BaseContinuation extends CommonExtensions {}
