package via.smvvm;

/** Marks a state that is passed through on the way to another, which views don't redraw for. */
public interface TransientState<P> {
}
