package via.rider;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.location.LatLng;

public class RiderConsts {
    static {
        // instance is created and discarded
        new LatLng(0.0, 0.0);
    }

    /**
     * Boxed types are used, so callers that unbox these constants get the primitive values (120,
     * 1f, and so on).
     */
    public static final Integer TIMEOUT_SECONDS = 120;
    public static final Float FULL_ALPHA = 1f;
    public static final Float ENABLED_ALPHA = 1f;
    public static final Float ZERO_ALPHA = 0f;
    /**
     * The alpha values run from 0f (fully transparent) to 1f (fully opaque).
     */
    public static final Float HALF_ALPHA = 0.5f;

    public static final Float LOW_ALPHA = 0.2f;
    /** The alpha of an enabled and of a disabled control. */
    public static final Float ALPHA_ENABLED = FULL_ALPHA;
    public static final Float ALPHA_DISABLED = HALF_ALPHA;
    public static final Float DISABLED_BUTTON_ALPHA = HALF_ALPHA;
    /** Request code of the multi-leg route screen opened from the proposals. */
    public static final Integer MULTI_LEG_REQUEST_CODE = 30;
    public static final Integer RETRY_COUNT = 15;
    public static final Integer MAX_ITEMS = 20;
    public static final Integer MIN_ITEMS = 10;
    public static final Integer PAGE_SIZE = 5;

    /**
     * DEFAULT_ITEMS aliases MIN_ITEMS, so it is 10 and changes whenever MIN_ITEMS changes.
     */
    public static final Integer DEFAULT_ITEMS = MIN_ITEMS;

    public static final List<String> AB_TEST_KEYS = new ArrayList<String>() {{
        add("rider_ab01");
        add("rider_ab02");
        add("rider_ab03");
        add("rider_ab04");
        add("rider_ab05");
        add("rider_ab06");
        add("rider_ab07");
        add("rider_ab08");
        add("rider_ab09");
        add("rider_ab10");
    }};

    static {
        // instance is created and discarded
        new CreditCard("2223 0000 4840 0011", 11, 2022, "476", "000", "");
    }

    /**
     * Static fields initialize in textual order. PAGE_SIZE is already set to 5 when this line
     * runs, so DEFAULT_PAGE_SIZE is 5.
     */
    public static final Integer DEFAULT_PAGE_SIZE = PAGE_SIZE;

    /** Seconds before the accepted-proposal drawer collapses by itself, unless an A/B variable says otherwise. */
    public static final int DEFAULT_DRAWER_AUTO_COLLAPSE_TIME = 10;

    public static class Defaults {
        /**
         * The value -1 marks an id that is not set.
         */
        public static final Long UNSET_ID = -1L;
        /** No city: a city sync from it always loads the new city's configuration. */
        public static final Long INVALID_CITY_ID = -1L;
    }
}
