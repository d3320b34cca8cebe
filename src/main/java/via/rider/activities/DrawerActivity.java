/*
 * Holds only the Section interface, through which the extra side-menu parts a screen adds receive
 * the city's service areas. The class itself is never created.
 */
package via.rider.activities;

/**
 * The side menu of the map screen. A screen may add sections of its own to it
 * ({@link MapActivity#getExtraSections()}); their entries depend on where the rider is, so each is
 * told the service areas when they arrive.
 */
public final class DrawerActivity {

    /**
     * Private so that the class serves only as a holder for Section.
     */
    private DrawerActivity() {
    }

    /** A part of the side menu that a screen adds; it hears the service areas of the city. */
    public interface Section extends BaseMapActivity.ServiceBoundsListener {
    }
}
