/*
 * Plug holds one charging plug's name, its charge deliveries, its state, and a power type with its
 * price, and carries them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order. CREATOR is what the platform
 * calls to rebuild a Plug from a parcel.
 */
package fr.sysato.kiwhipass.android.backend.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import fr.sysato.kiwhipass.android.backend.enums.PlugState;

import java.util.ArrayList;
import java.util.List;

public class Plug
        implements Parcelable {
    private String name;
    private List<ChargeDelivery> chargeDeliveries;
    private PlugState state;

    private String powerType;
    private double powerTypePrice;



    /**
     * Leaves powerType null and powerTypePrice at 0.0; set them afterwards through their setters.
     */
    public Plug(String name, List<ChargeDelivery> chargeDeliveries, PlugState state) {
        this.name = name;
        this.chargeDeliveries = chargeDeliveries;
        this.state = state;
    }

    public Plug(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ChargeDelivery> getChargeDeliveries() {
        return chargeDeliveries;
    }

    public void setChargeDeliveries(List<ChargeDelivery> chargeDeliveries) {
        this.chargeDeliveries = chargeDeliveries;
    }

    public PlugState getState() {
        return state;
    }

    public void setState(PlugState state) {
        this.state = state;
    }

    public String getPowerType() {
        return powerType;
    }

    public void setPowerType(String powerType) {
        this.powerType = powerType;
    }

    public double getPowerTypePrice() {
        return powerTypePrice;
    }

    public void setPowerTypePrice(double powerTypePrice) {
        this.powerTypePrice = powerTypePrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(chargeDeliveries);
        // A null state is written as an empty string, so the reader always gets a non-null string.
        // On reading, that empty string fails the enum lookup and state stays null.
        dest.writeString(null != state ? state.name() : "");
        dest.writeString(powerType);
        dest.writeDouble(powerTypePrice);
    }

    public Plug(Parcel in) {
        this.name = in.readString();
        // readTypedList adds to an existing list, so a fresh one is created first.
        this.chargeDeliveries = new ArrayList<ChargeDelivery>();
        in.readTypedList(chargeDeliveries, ChargeDelivery.CREATOR);
        try {
            // The name is upper-cased before lookup. A name that matches no constant is logged and
            // leaves state null instead of failing the whole read.
            this.state = PlugState.valueOf(in.readString().toUpperCase());
        } catch (IllegalArgumentException e) {
            // an empty string is written when no state was set
            Log.e(Plug.class.getSimpleName(), "Error in convert PlugState : " + e.getMessage());
        }
        this.powerType = in.readString();
        this.powerTypePrice = in.readDouble();

    }




    public static final Creator<Plug> CREATOR = new Creator<Plug>() {
        @Override
        public Plug createFromParcel(Parcel source) {
            return new Plug(source);
        }

        @Override
        public Plug[] newArray(int size) {
            return new Plug[size];
        }
    };


}
