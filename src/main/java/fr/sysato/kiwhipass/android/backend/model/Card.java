/*
 * Parcelable card value: the Parcel constructor and writeToParcel handle seven fields in the same
 * fixed order, and retain passes this object with a Context to the CardCacheManager singleton.
 */
package fr.sysato.kiwhipass.android.backend.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.sysato.kiwhipass.android.backend.enums.CardStatus;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;

import java.util.Date;

/**
 * The prepaid card. The balance is held in cents.
 */
public class Card implements Parcelable {

	private String uid;
	private String activationCode;
	private String serialId;
	private String refCard;
	private Date validityEnd;
	private double balance;
	private CardStatus status;

	public Card() {
	}

	/**
	 * Card as entered for activation: only uid and activationCode are set; the balance is 0 and
	 * status null.
	 */
	public Card(String uid, String activationCode) {
		this.uid = uid;
		this.activationCode = activationCode;
	}

	/**
	 * The int balance is widened to the double field, e.g. 1250 becomes 1250.0; activationCode
	 * stays null.
	 */
	public Card(String uid, String serialId, String refCard, Date validityEnd, int balance, CardStatus status) {
		this.uid = uid;
		this.serialId = serialId;
		this.refCard = refCard;
		this.validityEnd = validityEnd;
		this.balance = balance;
		this.status = status;
	}

	/**
	 * Must read in writeToParcel's order; a shift makes every later field wrong or throws a
	 * ClassCastException on the casts.
	 */
	protected Card(Parcel in) {
		uid = in.readString();
		activationCode = in.readString();
		serialId = in.readString();
		refCard = in.readString();
		validityEnd = (Date) in.readSerializable();
		balance = in.readDouble();
		status = (CardStatus) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(activationCode);
		dest.writeString(serialId);
		dest.writeString(refCard);
		dest.writeSerializable(validityEnd);
		// Written as a double, so fractional values survive the round trip exactly.
		dest.writeDouble(balance);
		dest.writeSerializable(status);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Card> CREATOR = new Creator<Card>() {
		@Override
		public Card createFromParcel(Parcel in) {
			return new Card(in);
		}

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};

	/**
	 * Makes this card the cached one and stores it.
	 */
	public void retain(Context context) {
		// Hands over this instance with the caller's context; any storing is done by setCard.
		CardCacheManager.getInstance().setCard(this, context);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public String getSerialId() {
		return serialId;
	}

	public String getRefCard() {
		return refCard;
	}

	public Date getValidityEnd() {
		return validityEnd;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public CardStatus getStatus() {
		return status;
	}

	public void setStatus(CardStatus status) {
		this.status = status;
	}
}
