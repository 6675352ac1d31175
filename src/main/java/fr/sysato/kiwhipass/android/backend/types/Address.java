/*
 * Exposes three fields to the ksoap2 serializer by index: 0 label, 1 complementary label, 2 the
 * nested City; getProperty, setProperty and getPropertyInfo must use the same index for each, and
 * getPropertyCount sets how many indexes are asked for.
 */
package fr.sysato.kiwhipass.android.backend.types;

import fr.sysato.kiwhipass.android.utils.HttpUtils;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The holder's address, sent inside Holder: label, complementary label, then the city.
 */
public class Address implements KvmSerializable {

    private String label;
    private String complementaryLabel;
    private City city;

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return label;
            case 1:
                return complementaryLabel;
            case 2:
                return city;
        }
        // Indexes outside 0 to 2 give null instead of throwing.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must match the cases handled above; raising it without new cases sends nulls.
        return 3;
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                // toString means a null o throws a NullPointerException; the City case casts
                // instead and throws ClassCastException for any other type.
                label = o.toString();
                break;
            case 1:
                complementaryLabel = o.toString();
                break;
            case 2:
                city = (City) o;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = HttpUtils.LABEL;
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = HttpUtils.COMPLEMENTARY_LABEL;
                break;
            case 2:
                // OBJECT_TYPE lets ksoap2 write the City through its own KvmSerializable methods
                // as a nested element.
                propertyInfo.type = PropertyInfo.OBJECT_TYPE;
                propertyInfo.name = HttpUtils.CITY;
                break;
            default:
                break;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setComplementaryLabel(String complementaryLabel) {
        this.complementaryLabel = complementaryLabel;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
