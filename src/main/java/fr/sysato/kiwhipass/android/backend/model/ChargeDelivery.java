/*
 * Immutable pair of display strings, parcelled in value then amount order, with equality on both
 * texts so duplicates collapse in sets or maps.
 */
package fr.sysato.kiwhipass.android.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One kind of charge a plug delivers: its power, as shown, and its price, as shown. Two deliveries
 * with the same power and price are the same one.
 */
public class ChargeDelivery implements Parcelable {

	private String value;
	private String amount;

	public ChargeDelivery(String value, String amount) {
		this.value = value;
		this.amount = amount;
	}

	protected ChargeDelivery(Parcel in) {
		value = in.readString();
		amount = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
		dest.writeString(amount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Lets a Parcel or Bundle rebuild deliveries.
	 */
	public static final Creator<ChargeDelivery> CREATOR = new Creator<ChargeDelivery>() {
		@Override
		public ChargeDelivery createFromParcel(Parcel in) {
			return new ChargeDelivery(in);
		}

		@Override
		public ChargeDelivery[] newArray(int size) {
			return new ChargeDelivery[size];
		}
	};

	public String getValue() {
		return value;
	}

	public String getAmount() {
		return amount;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ChargeDelivery)) {
			return false;
		}
		ChargeDelivery other = (ChargeDelivery) o;
		// String.valueOf maps null to the text "null", so two null fields count as equal with no
		// NullPointerException.
		return String.valueOf(value).equals(String.valueOf(other.value))
				&& String.valueOf(amount).equals(String.valueOf(other.amount));
	}

	@Override
	public int hashCode() {
		// The same valueOf mapping as equals keeps equal objects on equal hashes; mixing by 31
		// usually gives ("a","b") and ("b","a") different hashes.
		return String.valueOf(value).hashCode() * 31 + String.valueOf(amount).hashCode();
	}
}
