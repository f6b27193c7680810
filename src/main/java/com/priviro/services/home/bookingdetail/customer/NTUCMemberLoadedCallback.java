/*
 * Reports the outcome of loading a member record: the loaded member, or failure.
 */
package com.priviro.services.home.bookingdetail.customer;

import com.priviro.services.model.NtucMember;

public interface NTUCMemberLoadedCallback {
    void success(NtucMember member);
    void failure();
}
