/*
 * Transaction records one card operation: its id, type, amount, unit power price, station, card
 * reference, dates, and delivery start and end times. It is passed between Android components as a
 * Parcelable. The enum type and every Date go through Serializable parceling, so the Parcel
 * constructor must read each field back in exactly the order writeToParcel writes it. Instances
 * can be ordered three ways: natural order puts earlier creation dates first, compByDate puts
 * later ones first, and compByAmount sorts by amount ascending. Several accessor pairs share one
 * field, so setting through either name changes both.
 */
package fr.sysato.kiwhipass.android.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.sysato.kiwhipass.android.backend.enums.TransactionType;

import java.util.Comparator;
import java.util.Date;

public class Transaction
        implements Parcelable, Comparable<Transaction> {

    private long idTransaction;
    private TransactionType type;
    private double amount;
    /**
     * Backs both getAmountHourly/setAmountHourly and getUnitPowerPrice/setUnitPowerPrice.
     */
    private int unitPowerPrice;
    private String stationName;
    private String refCard;
    /**
     * Backs both the creation-date and the transaction-date accessors.
     */
    private Date transactionDate;
    private Date time;
    private Date deliveryStartTime;
    private Date deliveryEndTime;

    public Transaction() {
    }

    /**
     * The int id and amount are widened to long and double. deliveryStartTime and deliveryEndTime
     * stay null until set.
     */
    public Transaction(int idTransaction, TransactionType type, int amount, int amountHourly, String stationName, String refCard, Date creationDate, Date time) {
        this.idTransaction = idTransaction;
        this.type = type;
        this.amount = amount;
        this.unitPowerPrice = amountHourly;
        this.stationName = stationName;
        this.refCard = refCard;
        this.transactionDate = creationDate;
        this.time = time;
    }

    /**
     * Reads ten values in the order writeToParcel wrote them; any difference in order would shift
     * every later field.
     */
    protected Transaction(Parcel in) {
        this.idTransaction = in.readLong();
        this.type = (TransactionType) in.readSerializable();
        this.amount = in.readDouble();
        this.unitPowerPrice = in.readInt();
        this.stationName = in.readString();
        this.refCard = in.readString();
        this.transactionDate = (Date) in.readSerializable();
        this.time = (Date) in.readSerializable();
        this.deliveryStartTime = (Date) in.readSerializable();
        this.deliveryEndTime = (Date) in.readSerializable();
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };


    public long getIdTransaction() {
        return idTransaction;
    }

    public void setIdTransaction(long idTransaction) {
        this.idTransaction = idTransaction;
    }

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getAmountHourly() {
        return unitPowerPrice;
    }

    public void setAmountHourly(int amountHourly) {
        this.unitPowerPrice = amountHourly;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getRefCard() {
        return refCard;
    }

    public void setRefCard(String refCard) {
        this.refCard = refCard;
    }

    public Date getCreationDate() {
        return transactionDate;
    }

    public void setCreationDate(Date creationDate) {
        this.transactionDate = creationDate;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    @Override
    public int compareTo(Transaction arg) {

        Date otherDate = arg.getCreationDate();
        Date date = this.getCreationDate();

        // Ascending by creation date: if the other transaction is later, this one sorts first.
        // Both creation dates must be non-null, or Date.after throws.
        if (otherDate.after(date))
            return -1;
        else if (otherDate.before(date))
            return 1;
        else
            return 0;
    }

    public int getUnitPowerPrice() {
        return unitPowerPrice;
    }

    public void setUnitPowerPrice(int unitPowerPrice) {
        this.unitPowerPrice = unitPowerPrice;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public Date getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(Date deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    public Date getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(Date deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idTransaction);
        dest.writeSerializable(type);
        dest.writeDouble(amount);
        dest.writeInt(unitPowerPrice);
        dest.writeString(stationName);
        dest.writeString(refCard);
        // Date fields go through Serializable, and a null date round-trips as null.
        dest.writeSerializable(transactionDate);
        dest.writeSerializable(time);
        dest.writeSerializable(deliveryStartTime);
        dest.writeSerializable(deliveryEndTime);
    }

    /**
     * Reverse of the natural order, with the newest creation date first. For dates on day 2 and
     * day 1, date0.after(date1) is true, so the day-2 transaction sorts before the day-1 one.
     */
    public static Comparator<Transaction> compByDate = new Comparator<Transaction>() {
        @Override
        public int compare(Transaction arg0, Transaction arg1) {

            Date date0 = arg0.getCreationDate();
            Date date1 = arg1.getCreationDate();

            if (date0.after(date1))
                return -1;
            else if (date0.before(date1))
                return 1;
            else
                return 0;
        }
    };

    /**
     * Smallest amount first. Equal amounts compare as 0, so a stable sort such as Collections.sort
     * keeps their existing order.
     */
    public static Comparator<Transaction> compByAmount = new Comparator<Transaction>() {
        @Override
        public int compare(Transaction arg0, Transaction arg1) {

            double amount0 = arg0.getAmount();
            double amount1 = arg1.getAmount();

            if (amount0 < amount1)
                return -1;
            else if (amount0 > amount1)
                return 1;
            else
                return 0;
        }
    };


}
