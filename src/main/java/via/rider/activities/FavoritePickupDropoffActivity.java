package via.rider.activities;

/**
 * The map in its favorite-address mode: the rider moves the map to the place to keep as home, work or another
 * favorite (the extras "extra.favorite.action", "extra.favorite.address.type" and "extra.favorite"). The map screens
 * check for this class to leave out what only the booking map does.
 */
public class FavoritePickupDropoffActivity extends MapActivity {
}
