/*
 * Records one view's claim on a screen edge: the class it came from, which edge, and a size and
 * offset. DimensionsUtils fills these from the view's measured pixels.
 */
package via.smvvm.dimensions;

/** How much room (size) and offset a view of the source class takes at one screen edge. */
public class DimensionSpec {

    private final Class<?> source;
    private final DimensionType type;
    /**
     * Only size and offset have setters; the source and the edge stay fixed after construction.
     */
    private int size;
    private int offset;

    public DimensionSpec(Class<?> source, DimensionType type, int size, int offset) {
        this.source = source;
        this.type = type;
        this.size = size;
        this.offset = offset;
    }

    public Class<?> getSource() {
        return source;
    }

    public DimensionType getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
