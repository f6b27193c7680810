/*
 * Holds one currency's display data (name, symbol, decimal and separator strings, alphabetic and
 * numeric codes) read from JSON, and offers only getters, so the shown code gives no way to change
 * a value once it is set.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Currency {

    private String currency;
    private String symbol;
    private String decimal;
    private String alpha;
    /**
     * A plain int, so a missing numeric code reads as 0.
     */
    private int numeric;
    /**
     * The JSON key is spelled "seperator"; this mapping is what fills the field, so changing the
     * annotation value would leave it null.
     */
    @JsonProperty("seperator")
    private String separator;

    /**
     *
     * @return
     * The decimal
     */
    public String getDecimal() {
        return decimal;
    }

    /**
     *
     * @return
     * The alpha
     */
    public String getAlpha() {
        return alpha;
    }

    /**
     *
     * @return
     * The numeric
     */
    public int getNumeric() {
        return numeric;
    }

    /**
     *
     * @return
     * The currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     *
     * @return
     * The symbol
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     *
     * @return
     * The separator
     */
    public String getSeparator() {
        return separator;
    }
}
