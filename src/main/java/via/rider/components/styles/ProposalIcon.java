package via.rider.components.styles;

/**
 * The icon a proposal is shown with: a drawable, or an animation with its still image.
 */
public interface ProposalIcon {
}
