/*
 * A Professional that also carries a separate Professional in a public field.
 */
package com.priviro.services.model;

public class PremiumListing extends Professional {
    public Professional professional;
}
