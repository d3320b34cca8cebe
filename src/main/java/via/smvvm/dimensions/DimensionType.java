/*
 * Only two edges exist, and DimensionsUtils picks one from a view's vertical middle.
 */
package via.smvvm.dimensions;

/** The screen edge that a view takes room from. */
public enum DimensionType {
    TOP, BOTTOM
}
