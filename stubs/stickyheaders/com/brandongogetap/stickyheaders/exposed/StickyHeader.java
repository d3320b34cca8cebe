// Stand-in for the sticky-headers library (not on Maven Central): marks a row that is a section header.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
