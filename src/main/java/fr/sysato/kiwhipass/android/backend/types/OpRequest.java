/*
 * Holds the parameters of one SOAP request as a ksoap2 KvmSerializable, so the serializer can read
 * and write it by index. Each of the eighteen indexes, 0 to 17, names the same field in
 * getProperty, setProperty and getPropertyInfo, and getPropertyCount tells the serializer to visit
 * exactly those. The index order, not the field order, sets the order of elements on the wire.
 * Seventeen fields are strings and one, the holder, is a nested object. Plain getters and setters
 * give typed access to the same fields.
 */
package fr.sysato.kiwhipass.android.backend.types;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class OpRequest implements KvmSerializable {

    /**
     * Fields are declared in a different order from their indexes: newEmail is index 6, latitude
     * is 7 and comes before longitude at 8, and activationCode is 14.
     */
    private String appKey;
    private String email;
    private String newEmail;
    private String password;
    private String token;
    private String zipCode;
    /**
     * The only non-string field; it travels as a nested object, and setProperty assigns it by a
     * cast rather than by toString.
     */
    private Holder holder;
    private String activationCode;
    private String longitude;
    private String latitude;
    private String distance;
    private String option;
    private String optionData;
    private String stationRef;
    private String uid;
    private String reason;
    private String nbElt;
    private String startPos;

    /**
     * Returns the field at index i; e.g. getProperty(7) gives latitude, although longitude is
     * declared first.
     */
    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return appKey;
            case 1:
                return email;
            case 2:
                return password;
            case 3:
                return token;
            case 4:
                return zipCode;
            case 5:
                return holder;
            case 6:
                return newEmail;
            case 7:
                return latitude;
            case 8:
                return longitude;
            case 9:
                return distance;
            case 10:
                return option;
            case 11:
                return optionData;
            case 12:
                return stationRef;
            case 13:
                return uid;
            case 14:
                return activationCode;
            case 15:
                return reason;
            case 16:
                return nbElt;
            case 17:
                return startPos;

        }
        // Any index outside 0..17 yields null.
        return null;
    }

    /**
     * Must equal the number of cases handled by the three switch methods; adding a field means a
     * new case in each of them and raising this to 19.
     */
    @Override
    public int getPropertyCount() {
        return 18;
    }

    /**
     * Every string case calls o.toString(), so o must not be null there. Values of any type are
     * stored as their text, e.g. an Integer 20 at index 16 becomes "20".
     */
    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                appKey = o.toString();
                break;
            case 1:
                email = o.toString();
                break;
            case 2:
                password = o.toString();
                break;
            case 3:
                token = o.toString();
                break;
            case 4:
                zipCode = o.toString();
                break;
            case 5:
                // Index 5 needs a Holder instance, and anything else throws ClassCastException;
                // null is accepted and clears the holder.
                holder = (Holder)o;
                break;
            case 6:
                newEmail = o.toString();
                break;
            case 7:
                latitude = o.toString();
                break;
            case 8:
                longitude = o.toString();
                break;
            case 9:
                distance = o.toString();
                break;
            case 10:
                option = o.toString();
                break;
            case 11:
                optionData = o.toString();
                break;
            case 12:
                stationRef = o.toString();
                break;
            case 13:
                uid = o.toString();
                break;
            case 14:
                activationCode = o.toString();
                break;
            case 15:
                reason = o.toString();
                break;
            case 16:
                nbElt = o.toString();
                break;
            case 17:
                startPos = o.toString();
                break;
            // Unknown indexes are ignored, and no field changes.
            default:
                break;
        }
    }

    /**
     * Fills in the element name and type for index i; the serializer pairs these with the value
     * getProperty returns for the same index.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                // The element name is written "appkey", with a lower-case k unlike the appKey
                // field, and this is the name the service sees.
                propertyInfo.name = "appkey";
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "email";
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "password";
                break;
            case 3:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "token";
                break;
            case 4:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "zipCode";
                break;
            case 5:
                // Declared as a generic object type rather than a string, matching the Holder held
                // at this index.
                propertyInfo.type = PropertyInfo.OBJECT_TYPE;
                propertyInfo.name = "holder";
                break;
            case 6:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "newEmail";
                break;
            case 7:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "latitude";
                break;
            case 8:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "longitude";
                break;
            case 9:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "distance";
                break;
            case 10:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "option";
                break;
            case 11:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "optionData";
                break;
            case 12:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "stationRef";
                break;
            case 13:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "uid";
                break;
            case 14:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "activationCode";
                break;
            case 15:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "reason";
                break;
            case 16:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "nbElt";
                break;
            case 17:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "startPos";
                break;
            // For an unknown index, propertyInfo is left as the caller passed it.
            default:
                break;
        }
    }

    /**
     * The accessors touch the same fields as the index methods, so setHolder(h) and setProperty(5,
     * h) have one effect; unlike setProperty, they accept null for string fields too.
     */
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Holder getHolder() {
        return holder;
    }

    public void setHolder(Holder holder) {
        this.holder = holder;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }

    /**
     * Coordinates and distance are kept as strings and sent as given; no numeric check or
     * formatting happens here.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getOptionData() {
        return optionData;
    }

    public void setOptionData(String optionData) {
        this.optionData = optionData;
    }

    public String getStationRef() {
        return stationRef;
    }

    public void setStationRef(String stationRef) {
        this.stationRef = stationRef;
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

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Like the other scalars, nbElt and startPos are strings, so a caller passes e.g. "20" and "0"
     * rather than numbers.
     */
    public String getNbElt() {
        return nbElt;
    }

    public void setNbElt(String nbElt) {
        this.nbElt = nbElt;
    }

    public String getStartPos() {
        return startPos;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }
}
