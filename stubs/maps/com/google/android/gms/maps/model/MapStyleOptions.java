// Stand-in for Play-services maps: a map style, as its JSON text.
package com.google.android.gms.maps.model;



public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        if (json == null) {
            throw new NullPointerException("json must not be null");
        }
        this.json = json;
    }


    public String getJson() {
        return json;
    }
}
