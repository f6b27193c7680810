/*
 * Holds a one-time password token and its expiry time, both kept as strings from JSON.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OTP {
	@JsonProperty("otp_expire_time")
	public String otpExpireTime;
	@JsonProperty("otp_token")
	public String otpToken;
}
