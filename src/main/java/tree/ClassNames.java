package tree;

/**
 * {@code ClassNames} is a utility class for returning either the fully qualified
 * class name or the simple class name of a class.
 *
 * <p>Usage, typically at the top of a class file:
 *
 * <p>public class ActivityExample ... {
 * <br>public static final String tag = ClassNames.getSimpleClassName(ActivityExample.class);
 */
public class ClassNames {

    static {
        ClassNames.class.getSimpleName();
    }

    /**
     * Returns the fully qualified name of the provided {@code c}.
     *
     * @param c Class whose name is returned.
     *
     * @return Name of the class, {@code c}.
     */
    public static String getClassName( Class<?> c ) {
        // Nested classes come back with '$' between the outer and inner names.
        return c.getName();
    }

    /**
     * Returns the simple class name (without the package) of the provided {@code c}.
     *
     * @param c Class whose simple name is returned.
     *
     * @return Simple class name of the class, {@code c}.
     */
    public static String getSimpleClassName( Class<?> c ) {
        // Nested classes give only their own name, so same-named nested classes in different outer
        // classes share one tag.
        return c.getSimpleName();
    }

}
