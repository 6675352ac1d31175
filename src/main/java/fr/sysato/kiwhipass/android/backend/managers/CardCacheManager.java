/*
 * Caches the last known card (uid, serial, reference, expiry, balance and status) in memory and in
 * its own private preferences file. setCard stores it through retainCard, getCard lazily restores
 * it, and clearCard wipes both copies. A stored uid marks that a card exists. The class also holds
 * a transaction-finished flag that lives only in memory.
 */
package fr.sysato.kiwhipass.android.backend.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import fr.sysato.kiwhipass.android.backend.enums.CardStatus;
import fr.sysato.kiwhipass.android.backend.model.Card;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class CardCacheManager {
	
	private final String preferencesName = "sdfijhsdifuh";
	private final String KEY_UID = "card_uid";
	private final String KEY_SERIAL = "card_serial";
	private final String KEY_REFCARD = "card_refcard";
	private final String KEY_EXP_DATE = "card_exp_date";
	private final String KEY_BALANCE = "card_balance";
	private final String KEY_STATUS = "card_status";
	
	private static final String TAG = CardCacheManager.class.getName();
	private static CardCacheManager instance = new CardCacheManager();
	private SharedPreferences preferences;
	private Card currentCard = null;
	/**
	 * Never written to preferences, so it is false again after every process restart.
	 */
	private boolean hasFinishedTransaction = false;
	
	private DateFormat sdf = DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.FRANCE);
	
	private CardCacheManager(){
		;
	}
	
	public static CardCacheManager getInstance(){
		return instance;
	}
	
	private SharedPreferences getPreferences(Context context){
		if(context != null)
			preferences = context.getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return preferences;
	}
	
	/**
	 * Returns null when nothing is cached and no uid is stored, or when the stored expiry fails to
	 * parse.
	 */
	public Card getCard(Context context) {
		if(currentCard == null)
			restoreCard(context);
		return currentCard;
	}
	
	public void restoreCard(Context context){
		SharedPreferences pref = getPreferences(context);
		if(pref != null){
			String uid = pref.getString(KEY_UID, null);
			String serial = pref.getString(KEY_SERIAL, null);
			String refCard = pref.getString(KEY_REFCARD, null);
			String expDateString = pref.getString(KEY_EXP_DATE, null);
			Card card = null;
			
			// The uid is the marker of a stored card; without it nothing is rebuilt and
			// currentCard keeps its value.
			if(uid != null){
				try {
					// A card stored with no validity end has no expiry key.
					Date expDate = expDateString != null ? sdf.parse(expDateString) : null;
					// A missing balance reads as -1.
					int balance = pref.getInt(KEY_BALANCE, -1);
					// A missing status reads as INEXISTENT, and valueOf turns the stored name back
					// into the enum.
					String statusString = pref.getString(KEY_STATUS, CardStatus.INEXISTENT.name());
					CardStatus status = CardStatus.valueOf(statusString);
					
					card = new Card(uid, serial, refCard, expDate, balance, status);
					currentCard = card;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				Log.w(TAG, "No stored account found. You should call setCard before...");
			}
		}
	}
	
	/**
	 * A null Context does nothing at all; a null card is refused, so the cache can be emptied only
	 * through clearCard.
	 */
	public void setCard(Card card, Context context){
		if(context != null){
			if(card != null){
				this.currentCard = card;
				retainCard(context);
			}else{
				Log.e(TAG, "Card should not be null. If you want to clear the cache, call clearCard.");
			}
		}
	}
	
	public void retainCard(Context context){
		if(context != null && currentCard != null){
			SharedPreferences pref = getPreferences(context);
			if(pref != null){
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(KEY_UID, currentCard.getUid());
				// The status is stored by name() and must be non-null here.
				editor.putString(KEY_STATUS, currentCard.getStatus().name());
				editor.putString(KEY_SERIAL, currentCard.getSerialId());
				editor.putString(KEY_REFCARD, currentCard.getRefCard());
				// Narrowed to int to match the getInt in restoreCard; any fractional part is
				// dropped.
				editor.putInt(KEY_BALANCE, (int) currentCard.getBalance());
				// With no validity end the expiry key is not written, and restoreCard then sets
				// the expiry to null.
				if(currentCard.getValidityEnd() != null)
					editor.putString(KEY_EXP_DATE, sdf.format(currentCard.getValidityEnd()));
				editor.commit();
				Log.i(TAG, "Card stored");
			}
		}
	}
	public void clearCard(Context context){
		if(context != null){
			SharedPreferences pref = getPreferences(context);
			if(pref != null){
				SharedPreferences.Editor editor = pref.edit();
				editor.clear();
				editor.commit();
				currentCard = null;
				Log.i(TAG, "Card cleared");
			}
		}
	}

	public boolean hasFinishedTransaction() {
		return hasFinishedTransaction;
	}

	public void setHasFinishedTransaction(boolean hasFinishedTransaction) {
		this.hasFinishedTransaction = hasFinishedTransaction;
	}
}
