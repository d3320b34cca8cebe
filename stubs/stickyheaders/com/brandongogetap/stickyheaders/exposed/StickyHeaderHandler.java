// Stand-in for the sticky-headers library (not on Maven Central): the adapter hands over its rows.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
