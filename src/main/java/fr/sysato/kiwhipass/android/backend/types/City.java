/*
 * Two string properties for the ksoap2 serializer, index 0 the zip code and 1 the name, named
 * through HttpUtils constants.
 */
package fr.sysato.kiwhipass.android.backend.types;

import fr.sysato.kiwhipass.android.utils.HttpUtils;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The city of an address, sent inside Address: zip code, then name.
 */
public class City implements KvmSerializable {

    private String zipCode;
    private String name;

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return zipCode;
            case 1:
                return name;
        }
        // Any other index returns null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Matches the two cases of getProperty and setProperty; all three must change together.
        return 2;
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                // o.toString() turns whatever value is read into text; a null o throws a
                // NullPointerException.
                zipCode = o.toString();
                break;
            case 1:
                name = o.toString();
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        // Set before the switch so every index, even an unknown one, is typed as a string; only
        // the name depends on i.
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        switch (i) {
            case 0:
                propertyInfo.name = HttpUtils.ZIP_CODE;
                break;
            case 1:
                propertyInfo.name = HttpUtils.NAME;
                break;
            default:
                break;
        }
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
