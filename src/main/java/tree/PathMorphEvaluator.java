/*
 * Morphs between two compatible sets of path nodes for a path animation. The interpolated nodes
 * are written into one cached array that is reused across frames.
 */
package tree;

import android.animation.TypeEvaluator;
import android.support.v4.graphics.PathParser;

public class PathMorphEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {

    public PathParser.PathDataNode[] cachedNodes;

    @Override
    public PathParser.PathDataNode[] evaluate(final float fraction,
                                              final PathParser.PathDataNode[] nodesFrom,
                                              final PathParser.PathDataNode[] nodesTo) {

        // Reuse the cached node array while it stays compatible with the start nodes
        if (PathParser.canMorph(nodesFrom, nodesTo)) {

            // A new deep copy is made on the first call, or when the cache no longer matches the
            // structure of the start nodes, such as when a different pair of paths is animated.
            if ((cachedNodes == null) || !PathParser.canMorph(cachedNodes, nodesFrom)) {
                cachedNodes = PathParser.deepCopyNodes(nodesFrom);
            }

        } else {
            throw new IllegalArgumentException("Can't interpolate between"
                                                + " two incompatible pathData");
        }

        for (int countVal = 0; countVal < nodesFrom.length; countVal++) {
            cachedNodes[countVal].interpolatePathDataNode(nodesFrom[countVal],
                                                                    nodesTo[countVal], fraction);
        }

        // The same array comes back on every compatible call, so a caller that keeps the result
        // sees it change on the next frame.
        return cachedNodes;
    }
}
