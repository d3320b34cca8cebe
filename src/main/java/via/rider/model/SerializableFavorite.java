/*
 * Adds a saved place's id, optional name and type code to an address, while the coordinates,
 * description and short address stay with the address part.
 */
package via.rider.model;

import androidx.annotation.Nullable;

/**
 * A saved place: an address with the rider's name for it, its id and its type (0 a custom
 * favorite, 1 home, 2 work, 3 a point of interest shown among the favorites).
 */
public class SerializableFavorite extends SerializableAddress {

    private int id;
    @Nullable
    private String name;
    private int type;

    public SerializableFavorite() {
    }

    /**
     * Sets only the type, so the id stays 0 and the name null until setId and setName run.
     */
    public SerializableFavorite(double latitude, double longitude, String desc, int type, @Nullable String shortAddress) {
        super(latitude, longitude, desc, shortAddress);
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
