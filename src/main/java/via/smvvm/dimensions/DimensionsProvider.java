/*
 * DimensionsUtils.getDimensions builds a matching single-entry list from any View.
 */
package via.smvvm.dimensions;

import java.util.List;

/** A view that tells the screen how much room it takes at its edges (null when none). */
public interface DimensionsProvider {

    List<DimensionSpec> getDimensions();
}
