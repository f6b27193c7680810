/*
 * Holds one payment's amounts and fees, each as a double plus a formatted display string, together
 * with its transaction id, timestamps and a linked Payout.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

@Deprecated
public class Payment {
	
	/**
	 * id and method carry no key annotation, unlike the fields below, and method is a bare int
	 * with no constants defined here.
	 */
	private long id; //payment id
	private int method; //payment method
	@JsonProperty("payment_txn_id")
	private String paymentTxnId; //payment transaction id
	/**
	 * Every money value comes in two forms, a double for arithmetic and a string for display; the
	 * class does not derive one from the other, so they match only if the source sends matching
	 * values.
	 */
	@JsonProperty("payment_amount")
	private double paymentAmount;
	@JsonProperty("payment_amount_display")
	private String paymentAmountDisplay;
	@JsonProperty("new_customer_fee")
	private double newCustomerFee;
	@JsonProperty("new_customer_fee_display")
	private String newCustomerFeeDisplay;
	@JsonProperty("transaction_fee")
	private double transactionFee; //transaction fee
	@JsonProperty("transaction_fee_display")
	private String transactionFeeDisplay; //transaction fee
	@JsonProperty("credit_total")
	private double creditTotal;
	@JsonProperty("credit_total_display")
	private String creditTotalDisplay;
	/**
	 * payoutTotal, payoutComplete and payoutOutstanding are three separate values, and nothing
	 * here checks that complete plus outstanding equals total.
	 */
	@JsonProperty("payout_total")
	private double payoutTotal;
	@JsonProperty("payout_total_display")
	private String payoutTotalDisplay;
	@JsonProperty("payout_complete")
	private double payoutComplete;
	@JsonProperty("payout_complete_display")
	private String payoutCompleteDisplay;
	@JsonProperty("payout_outstanding")
	private double payoutOutstanding;
	@JsonProperty("payout_outstanding_display")
	private String payoutOutstandingDisplay;
	@JsonProperty("created_at")
	private String createdAt;
	@JsonProperty("updated_at")
	private String updatedAt;
	/**
	 * payout is a nested Payout record with no key annotation, and it is null when not filled.
	 */
	private Payout payout;
	public long getId() {
		return id;
	}
	public int getMethod() {
		return method;
	}
	public String getPaymentTxnId() {
		return paymentTxnId;
	}
	public double getPaymentAmount() {
		return paymentAmount;
	}
	public String getPaymentAmountDisplay() {
		return paymentAmountDisplay;
	}
	public double getNewCustomerFee() {
		return newCustomerFee;
	}
	public String getNewCustomerFeeDisplay() {
		return newCustomerFeeDisplay;
	}
	public double getTransactionFee() {
		return transactionFee;
	}
	public String getTransactionFeeDisplay() {
		return transactionFeeDisplay;
	}
	public double getCreditTotal() {
		return creditTotal;
	}
	public String getCreditTotalDisplay() {
		return creditTotalDisplay;
	}
	public double getPayoutTotal() {
		return payoutTotal;
	}
	public String getPayoutTotalDisplay() {
		return payoutTotalDisplay;
	}
	public double getPayoutComplete() {
		return payoutComplete;
	}
	public String getPayoutCompleteDisplay() {
		return payoutCompleteDisplay;
	}
	public double getPayoutOutstanding() {
		return payoutOutstanding;
	}
	public String getPayoutOutstandingDisplay() {
		return payoutOutstandingDisplay;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public Payout getPayout() {
		return payout;
	}
	
}
