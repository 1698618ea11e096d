/*
 * Property reference whose value is the simple class name of its receiver, with identity based on
 * owner, name, signature and receiver. getReflected caches this instance as its reflected form,
 * and equals and toString go through that form.
 */
package unnamed;

public final class ClassSimpleNameReference extends ReferenceBase implements ReadableProperty, ReflectedCallable {
    public final boolean isSelfBound;

    public ClassSimpleNameReference(ReferenceReceiver receiver) {
        // Declares the reference as property classSimpleName of CommonExtensions, with its JVM
        // signature.
        super(receiver, CommonExtensions.class, "classSimpleName", "getClassSimpleName(Ljava/lang/Object;)Ljava/lang/String;", true);
        this.isSelfBound = false;
    }

    @Override
    public final Object simpleName() {
        return receiver.getClass().getSimpleName();
    }

    public final ReflectedCallable getReflected() {
        if (isSelfBound) return this;
        ReflectedCallable reflected = this.reflected;
        return reflected != null
                ? reflected
                : (this.reflected = this);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj instanceof ClassSimpleNameReference) {
            ClassSimpleNameReference other = (ClassSimpleNameReference) obj;
            return getOwner().equals(other.getOwner()) &&
                    name.equals(other.name) &&
                    signature.equals(other.signature) &&
                    receiver.equals(other.receiver);
        }
        else if (obj instanceof ReadableProperty) {
            // Any other ReadableProperty is compared by its own equals against the reflected form.
            return obj.equals(getReflected());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Leaves out the receiver that equals also compares, so equal objects still get equal
        // hashes.
        return 31 * (31 * getOwner().hashCode() + name.hashCode()) + signature.hashCode();
    }

    @Override
    public final String toString() {
        ReflectedCallable reflected = getReflected();
        if (reflected != this) {
            return reflected.toString();
        }
        // Reached when getReflected returns this, as it does once the cache holds this instance.
        return "property " + name + " (Kotlin reflection is not available)";
    }
}
