package tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime annotation placed on a method to mark it as the handler of a lifecycle event.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface MethodAnnotation {
    /**
     * The lifecycle event handled by the annotated method.
     */
    Lifecycle.Event value();
}
