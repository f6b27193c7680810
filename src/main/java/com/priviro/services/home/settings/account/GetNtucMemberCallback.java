/*
 * Callback that receives an NtucMember when a lookup succeeds.
 */
package com.priviro.services.home.settings.account;

import com.priviro.services.model.NtucMember;

public interface GetNtucMemberCallback {
    void success(NtucMember ntucMember);
}
