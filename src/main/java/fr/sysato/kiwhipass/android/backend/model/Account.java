/*
 * Carries the account between screens as a Parcelable: writeToParcel writes every field in one
 * fixed order and the Parcel constructor reads them back in that same order, so both lists must
 * change together. Enums and dates go through writeSerializable, strings through writeString, and
 * id as an int. Three constructors cover an empty account, a token and card uid pair, and the full
 * record; the full one leaves password, cardUid and nbTransactions null. Most fields have setters,
 * but id, profileName and createdDate can only be set by a constructor or the parcel.
 */
package fr.sysato.kiwhipass.android.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.sysato.kiwhipass.android.backend.enums.CivilityType;
import fr.sysato.kiwhipass.android.backend.enums.ClientProfileType;

import java.util.Date;

/**
 * The holder's account: identity, address, credentials, session token and card uid. An id of -1
 * marks an account that the service does not hold yet.
 */
public class Account implements Parcelable {

	/**
	 * The no-argument and token constructors keep -1; only the full constructor or a parcel sets
	 * another id.
	 */
	private int id = -1;
	/**
	 * Default profile when a constructor does not pass one; the full constructor replaces it, even
	 * with null.
	 */
	private ClientProfileType profileName = ClientProfileType.CLIENT_FIDELE;
	private CivilityType civility;
	private String firstName;
	private String lastName;
	private String address;
	private String complementaryAddress;
	private String postalCode;
	private String city;
	private String phone;
	private Date birthDate;
	private String birthLocation;
	private String email;
	private String password;
	private Date createdDate;
	private Date updatedDate;
	private String token;
	private String cardUid;
	/**
	 * Held as text, not a number, and set only through its setter or a parcel.
	 */
	private String nbTransactions;

	public Account() {
	}

	/**
	 * Builds an account from a session token and card uid alone; every other field stays null, id
	 * stays -1 and the profile stays CLIENT_FIDELE.
	 */
	public Account(String token, String cardUid) {
		this.token = token;
		this.cardUid = cardUid;
	}

	/**
	 * Every argument is stored as is, nulls included, so a null profileName overrides the
	 * CLIENT_FIDELE default.
	 */
	public Account(int id, ClientProfileType profileName, CivilityType civility, String firstName, String lastName,
			String address, String complementaryAddress, String postalCode, String city, String phone, Date birthDate,
			String birthLocation, String email, Date createdDate, Date updatedDate, String token) {
		this.id = id;
		this.profileName = profileName;
		this.civility = civility;
		this.firstName = firstName;
		this.lastName = lastName;
		this.address = address;
		this.complementaryAddress = complementaryAddress;
		this.postalCode = postalCode;
		this.city = city;
		this.phone = phone;
		this.birthDate = birthDate;
		this.birthLocation = birthLocation;
		this.email = email;
		this.createdDate = createdDate;
		this.updatedDate = updatedDate;
		this.token = token;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a field added, removed or moved on one side
	 * only shifts every later read, e.g. a string read where a Serializable was written.
	 */
	protected Account(Parcel in) {
		id = in.readInt();
		// readSerializable returns null when null was written, so a missing civility or date
		// survives the round trip.
		profileName = (ClientProfileType) in.readSerializable();
		civility = (CivilityType) in.readSerializable();
		firstName = in.readString();
		lastName = in.readString();
		address = in.readString();
		complementaryAddress = in.readString();
		postalCode = in.readString();
		city = in.readString();
		phone = in.readString();
		birthDate = (Date) in.readSerializable();
		birthLocation = in.readString();
		email = in.readString();
		password = in.readString();
		createdDate = (Date) in.readSerializable();
		updatedDate = (Date) in.readSerializable();
		token = in.readString();
		cardUid = in.readString();
		nbTransactions = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeSerializable(profileName);
		dest.writeSerializable(civility);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(address);
		dest.writeString(complementaryAddress);
		dest.writeString(postalCode);
		dest.writeString(city);
		dest.writeString(phone);
		dest.writeSerializable(birthDate);
		dest.writeString(birthLocation);
		dest.writeString(email);
		dest.writeString(password);
		dest.writeSerializable(createdDate);
		dest.writeSerializable(updatedDate);
		dest.writeString(token);
		dest.writeString(cardUid);
		dest.writeString(nbTransactions);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this to rebuild accounts from a Parcel or Bundle, e.g. the argument read by
	 * getParcelable.
	 */
	public static final Creator<Account> CREATOR = new Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel in) {
			return new Account(in);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	/**
	 * The login is the email address.
	 */
	public String getLogin() {
		// Same value as getEmail; there is no separate login field.
		return email;
	}

	public int getId() {
		return id;
	}

	public ClientProfileType getProfileName() {
		return profileName;
	}

	public CivilityType getCivility() {
		return civility;
	}

	public void setCivility(CivilityType civility) {
		this.civility = civility;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getComplementaryAddress() {
		return complementaryAddress;
	}

	public void setComplementaryAddress(String complementaryAddress) {
		this.complementaryAddress = complementaryAddress;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getBirthLocation() {
		return birthLocation;
	}

	public void setBirthLocation(String birthLocation) {
		this.birthLocation = birthLocation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Only updatedDate has a setter; no getter reads it back, and createdDate has neither.
	 */
	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCardUid() {
		return cardUid;
	}

	public void setCardUid(String cardUid) {
		this.cardUid = cardUid;
	}

	public String getNbTransactions() {
		return nbTransactions;
	}

	public void setNbTransactions(String nbTransactions) {
		this.nbTransactions = nbTransactions;
	}
}
