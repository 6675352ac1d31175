/*
 * Parcelable station record with its plugs: writeToParcel and the Parcel constructor move thirteen
 * fields in one shared order, the boolean as an int and the plug list through Plug's own CREATOR.
 * The plug list starts empty, so a station built by either constructor has a non-null list until
 * setPlugs is given null. formatAddress builds the two-line text for the station from the three
 * address parts, skipping any that is null.
 */
package fr.sysato.kiwhipass.android.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.sysato.kiwhipass.android.backend.enums.StationStatus;
import fr.sysato.kiwhipass.android.backend.enums.StationType;

import java.util.ArrayList;
import java.util.List;

/**
 * A charging station: where it is, whether it is open to the public, and its plugs. id and pos
 * are its row and its place in the favourite stations store.
 */
public class Station implements Parcelable {

	private int id;
	private int pos;
	private String name;
	private String address;
	private String postalCode;
	private String city;
	private StationType type;
	private double latitude;
	private double longitude;
	private boolean isPublic;
	private StationStatus status;
	private String stationRef;
	/**
	 * Initialised here so readTypedList in the Parcel constructor has a list to fill.
	 */
	private List<Plug> plugs = new ArrayList<Plug>();

	public Station() {
	}

	/**
	 * stationRef and plugs are not parameters: stationRef stays null and plugs stays the empty
	 * list.
	 */
	public Station(int id, int pos, String name, String address, String postalCode, String city, StationType type,
			double latitude, double longitude, boolean isPublic, StationStatus status) {
		this.id = id;
		this.pos = pos;
		this.name = name;
		this.address = address;
		this.postalCode = postalCode;
		this.city = city;
		this.type = type;
		this.latitude = latitude;
		this.longitude = longitude;
		this.isPublic = isPublic;
		this.status = status;
	}

	protected Station(Parcel in) {
		id = in.readInt();
		pos = in.readInt();
		name = in.readString();
		address = in.readString();
		postalCode = in.readString();
		city = in.readString();
		type = (StationType) in.readSerializable();
		latitude = in.readDouble();
		longitude = in.readDouble();
		// The flag travels as an int: 1 reads as true, any other value as false.
		isPublic = in.readInt() == 1;
		status = (StationStatus) in.readSerializable();
		stationRef = in.readString();
		// Fills the existing empty list with the parcelled plugs, in order.
		in.readTypedList(plugs, Plug.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(pos);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(postalCode);
		dest.writeString(city);
		dest.writeSerializable(type);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(isPublic ? 1 : 0);
		dest.writeSerializable(status);
		dest.writeString(stationRef);
		// Each plug goes through its own writeToParcel, in list order.
		dest.writeTypedList(plugs);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Station> CREATOR = new Creator<Station>() {
		@Override
		public Station createFromParcel(Parcel in) {
			return new Station(in);
		}

		@Override
		public Station[] newArray(int size) {
			return new Station[size];
		}
	};

	/**
	 * The street on one line, then the postal code and the city, e.g. "2 rue X\n03100 Montluçon".
	 */
	public String formatAddress() {
		// Example: address "2 rue X", postalCode null and city "Vichy" give "2 rue X\nVichy"; with
		// only postalCode "03200" the trailing space is trimmed, giving "03200".
		StringBuilder sb = new StringBuilder();
		if (address != null) {
			sb.append(address).append('\n');
		}
		if (postalCode != null) {
			sb.append(postalCode).append(' ');
		}
		if (city != null) {
			sb.append(city);
		}
		// trim removes the newline or space left when later parts are missing, and gives "" when
		// all three are null.
		return sb.toString().trim();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public StationType getType() {
		return type;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public StationStatus getStatus() {
		return status;
	}

	public void setStatus(StationStatus status) {
		this.status = status;
	}

	public String getStationRef() {
		return stationRef;
	}

	public void setStationRef(String stationRef) {
		this.stationRef = stationRef;
	}

	/**
	 * Returns the live list, so callers adding plugs change this station directly.
	 */
	public List<Plug> getPlugs() {
		return plugs;
	}

	/**
	 * Stores the given reference as is; a null here makes plugs null instead of the empty default.
	 */
	public void setPlugs(List<Plug> plugs) {
		this.plugs = plugs;
	}
}
