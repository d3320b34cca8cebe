/*
 * Stores the place fields and the passenger count as plain Java fields behind getters and setters,
 * with no checks and no side effects. CorePayload extends it to add the rest of the trip state,
 * and CorePayloadHolderPlaces repeats the same accessors for holders, forwarding them here.
 */
package via.rider.statemachine.payload;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;
import via.rider.model.AddressEntity;
import via.rider.repository.entities.PoiEntity;

/**
 * The places a {@link CorePayload} carries (origin, destination, their addresses and POIs, the map's centre) and its
 * passenger count, kept as Java getters: each place may be null until set, and its callers read it as a Java field
 * (unchecked).
 */
public abstract class CorePayloadPlaces implements Serializable {
    /**
     * All place fields start null, and setting one never touches the others, so an origin position
     * can exist with no origin address or POI.
     */
    private LatLng originLatLng;
    private LatLng destinationLatLng;
    private AddressEntity originAddress;
    private AddressEntity destinationAddress;
    private PoiEntity originPoiEntity;
    private PoiEntity destinationPoiEntity;
    private LatLng currentMapLocation;
    /**
     * Starts at one passenger; the setter stores any int unchanged, including zero or a negative
     * count.
     */
    private int passengersCount = 1;

    public LatLng getOriginLatLng() { return originLatLng; }
    public void setOriginLatLng(LatLng value) { originLatLng = value; }
    public LatLng getDestinationLatLng() { return destinationLatLng; }
    public void setDestinationLatLng(LatLng value) { destinationLatLng = value; }
    public AddressEntity getOriginAddress() { return originAddress; }
    public void setOriginAddress(AddressEntity value) { originAddress = value; }
    public AddressEntity getDestinationAddress() { return destinationAddress; }
    public void setDestinationAddress(AddressEntity value) { destinationAddress = value; }
    public PoiEntity getOriginPoiEntity() { return originPoiEntity; }
    public void setOriginPoiEntity(PoiEntity value) { originPoiEntity = value; }
    public PoiEntity getDestinationPoiEntity() { return destinationPoiEntity; }
    public void setDestinationPoiEntity(PoiEntity value) { destinationPoiEntity = value; }
    public LatLng getCurrentMapLocation() { return currentMapLocation; }
    public void setCurrentMapLocation(LatLng value) { currentMapLocation = value; }
    public int getPassengersCount() { return passengersCount; }
    public void setPassengersCount(int value) { passengersCount = value; }
}
