/*
 * Holds one country's codes, currency, calling code and flag as read from JSON. Keys such as
 * region-code contain hyphens, so they need explicit @JsonProperty names. The selected flag and
 * the other unannotated fields bind, if at all, by their own names.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Country {
    @JsonProperty("region-code")
    public String regionCode;
    @JsonProperty("sub-region-code")
    public String subRegionCode;
    @JsonProperty("country-code")
    public String countryCode;
    public String citizenship;
    public boolean eea;
    public String capital;
    public String currency;
    @JsonProperty("currency_code")
    public String currencyCode;
    @JsonProperty("iso_3166_2")
    public String iso2;
    @JsonProperty("iso_3166_3")
    public String iso3;
    @JsonProperty("full_name")
    public String fullName;
    @JsonProperty("name")
    public String name;
    @JsonProperty("calling_code")
    public String callingCode;
    public String flag;
    @JsonProperty("currency_symbol")
    public String currencySymbol;
    @JsonProperty("currency_sub_unit")
    public String currencySubUnit;

    public boolean selected;
}
