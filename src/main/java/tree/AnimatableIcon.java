package tree;

import android.graphics.drawable.Animatable;

/**
 * An icon with animation.
 */
public interface AnimatableIcon extends Animatable {
}
