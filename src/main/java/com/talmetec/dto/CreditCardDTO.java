/*
 * Carries a card holder's details and the payment amount to purchaseLicense, which copies each
 * field onto a PayPal CreditCard and uses amount as the transaction total. No field is checked:
 * the expiry month and year default to 0, and the strings default to null.
 */
package com.talmetec.dto;

public class CreditCardDTO
{
	private String number;

	private String type;

	private int expireMonth;

	private int expireYear;

	private String cvv2;

	private String firstName;

	private String lastName;

	/**
	 * The amount is kept as text and passed unchanged to Amount.setTotal.
	 */
	private String amount;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getExpireMonth() {
		return expireMonth;
	}

	public void setExpireMonth(int expireMonth) {
		this.expireMonth = expireMonth;
	}

	public int getExpireYear() {
		return expireYear;
	}

	public void setExpireYear(int expireYear) {
		this.expireYear = expireYear;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
