/*
 * Describes the card holder to the ksoap2 serializer as nine indexed properties, eight strings and
 * then the Address. NAMES gives the element name for each index and its length is the property
 * count, so getProperty, setProperty and getPropertyInfo must follow the array's order. All
 * values, dates included, are plain text, formatted before the setters are called.
 */
package fr.sysato.kiwhipass.android.backend.types;

import fr.sysato.kiwhipass.android.utils.HttpUtils;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The card holder sent inside OpRequest. Index order is the wire order; the address is the only
 * nested object.
 */
public class Holder implements KvmSerializable {

    private String civility;
    private String firstName;
    private String lastName;
    private String birthDate;
    private String birthDepartment;
    private String email;
    private String password;
    private String phone;
    private Address address;

    /**
     * Position in this array is the property index, civility 0 through address 8; reordering it
     * renames elements without moving the values returned by getProperty.
     */
    private static final String[] NAMES = { HttpUtils.CIVILITY, HttpUtils.FIRST_NAME, HttpUtils.LAST_NAME,
            HttpUtils.BIRTH_DATE, HttpUtils.BIRTH_DEPARTMENT, HttpUtils.EMAIL, HttpUtils.PASSWORD, HttpUtils.PHONE,
            HttpUtils.ADDRESS };

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return civility;
            case 1:
                return firstName;
            case 2:
                return lastName;
            case 3:
                return birthDate;
            case 4:
                return birthDepartment;
            case 5:
                return email;
            case 6:
                return password;
            case 7:
                return phone;
            case 8:
                return address;
        }
        // Indexes outside 0 to 8 give null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Derived from NAMES, so adding a name raises the count, but getProperty and setProperty
        // need a matching case or the new index returns null.
        return NAMES.length;
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                // A null o throws a NullPointerException here; index 8 casts instead and needs an
                // Address.
                civility = o.toString();
                break;
            case 1:
                firstName = o.toString();
                break;
            case 2:
                lastName = o.toString();
                break;
            case 3:
                birthDate = o.toString();
                break;
            case 4:
                birthDepartment = o.toString();
                break;
            case 5:
                email = o.toString();
                break;
            case 6:
                password = o.toString();
                break;
            case 7:
                phone = o.toString();
                break;
            case 8:
                address = (Address) o;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        // The bounds check leaves propertyInfo untouched for an out-of-range index instead of
        // throwing ArrayIndexOutOfBoundsException.
        if (i >= 0 && i < NAMES.length) {
            propertyInfo.name = NAMES[i];
            // Index 8 is hard-coded as the object slot; moving address in NAMES means changing
            // this test too.
            propertyInfo.type = i == 8 ? PropertyInfo.OBJECT_TYPE : PropertyInfo.STRING_CLASS;
        }
    }

    public void setCivility(String civility) {
        this.civility = civility;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setBirthDepartment(String birthDepartment) {
        this.birthDepartment = birthDepartment;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
