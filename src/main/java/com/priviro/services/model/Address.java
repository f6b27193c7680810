/*
 * Holds a postal address with coordinates and delivery details, read from JSON, along with flags
 * the app sets itself.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Address {

    @JsonProperty("_id")
    public String id;

    public String name;

    @JsonProperty("address1")
    public String address;

    @JsonProperty("address2")
    public String address2;

    public String city;

    public String state;

    @JsonProperty("postal_code")
    public String postal;

    public String country;

    public double latitude;

    public double longitude;

    public String notes;

    public String floor;

    public String unit;

    public String full;
    public boolean isNew;
    public boolean isHouseCall;

    // Addresses loaded again from the server are the same address when their ids match
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Address)) return false;
        // Equal only when both addresses have the same non-null id. An address without an id, such
        // as one not yet saved, equals only itself.
        return id != null && id.equals(((Address) o).id);
    }

    @Override
    public int hashCode() {
        // Without an id the hash falls back to object identity, which matches equals, so such an
        // address still works as a key in hash-based collections.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
