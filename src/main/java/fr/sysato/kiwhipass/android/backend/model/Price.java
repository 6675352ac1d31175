/*
 * Price pairs a user type and a power load with an hourly amount. It travels between Android
 * components as a Parcelable whose write and read order is typeUtilisateur, powerLoad,
 * amountHoraire.
 */
package fr.sysato.kiwhipass.android.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Price implements Parcelable{
    private String typeUtilisateur;
    private String powerLoad;
    private double amountHoraire;

    public Price(String typeUtilisateur, String powerLoad, double amountHoraire) {
        this.typeUtilisateur = typeUtilisateur;
        this.powerLoad = powerLoad;
        this.amountHoraire = amountHoraire;
    }

    public String getTypeUtilisateur() {
        return typeUtilisateur;
    }

    public void setTypeUtilisateur(String typeUtilisateur) {
        this.typeUtilisateur = typeUtilisateur;
    }

    public String getPowerLoad() {
        return powerLoad;
    }

    public void setPowerLoad(String powerLoad) {
        this.powerLoad = powerLoad;
    }

    public double getAmountHoraire() {
        return amountHoraire;
    }

    /**
     * Formats the amount with Double.toString and a euro sign, so 2.5 gives "2.5 €" and a whole 3
     * gives "3.0 €"; no rounding or locale is applied.
     */
    public String getStrAmountHoraire() {
        return Double.toString(amountHoraire) + " \u20ac";
    }

    public void setAmountHoraire(double amountHoraire) {
        this.amountHoraire = amountHoraire;
    }

    /**
     * Must read in the same order writeToParcel writes: two strings, then the double.
     */
    public Price(Parcel in) {
        this.typeUtilisateur = in.readString();
        this.powerLoad = in.readString();
        this.amountHoraire = in.readDouble();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typeUtilisateur);
        dest.writeString(this.powerLoad);
        dest.writeDouble(this.amountHoraire);
    }


    /**
     * Used by the platform to rebuild a Price, or an array of them, from a parcel.
     */
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
