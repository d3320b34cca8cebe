/*
 * Gives Java-style getters and setters for the origin, destination, their addresses and POIs, the
 * map centre and the passenger count, each forwarding to the CorePayload that places() returns at
 * that moment. Nothing is stored here, so a subclass that swaps its core payload changes what
 * these accessors see with no further work.
 */
package via.rider.statemachine.payload;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;
import via.rider.model.AddressEntity;
import via.rider.repository.entities.PoiEntity;

/** The places and passenger count of a {@link CorePayloadHolder}, read and written through its current core payload (Java getters). */
public abstract class CorePayloadHolderPlaces implements Serializable {
    /**
     * Called on every access and never cached; it must return a non-null payload, since each
     * accessor calls a method on the result.
     */
    protected abstract CorePayload places();

    public LatLng getOriginLatLng() { return places().getOriginLatLng(); }
    public void setOriginLatLng(LatLng value) { places().setOriginLatLng(value); }
    public LatLng getDestinationLatLng() { return places().getDestinationLatLng(); }
    public void setDestinationLatLng(LatLng value) { places().setDestinationLatLng(value); }
    public AddressEntity getOriginAddress() { return places().getOriginAddress(); }
    public void setOriginAddress(AddressEntity value) { places().setOriginAddress(value); }
    public AddressEntity getDestinationAddress() { return places().getDestinationAddress(); }
    public void setDestinationAddress(AddressEntity value) { places().setDestinationAddress(value); }
    public PoiEntity getOriginPoiEntity() { return places().getOriginPoiEntity(); }
    public void setOriginPoiEntity(PoiEntity value) { places().setOriginPoiEntity(value); }
    public PoiEntity getDestinationPoiEntity() { return places().getDestinationPoiEntity(); }
    public void setDestinationPoiEntity(PoiEntity value) { places().setDestinationPoiEntity(value); }
    public LatLng getCurrentMapLocation() { return places().getCurrentMapLocation(); }
    public void setCurrentMapLocation(LatLng value) { places().setCurrentMapLocation(value); }
    /**
     * The default of one passenger comes from CorePayloadPlaces; this only passes the value
     * through.
     */
    public int getPassengersCount() { return places().getPassengersCount(); }
    public void setPassengersCount(int value) { places().setPassengersCount(value); }
}
