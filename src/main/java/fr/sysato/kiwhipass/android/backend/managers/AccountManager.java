/*
 * Keeps one Account in memory for the whole process and copies it into a private SharedPreferences
 * file so it survives a restart. setAccount replaces the in-memory copy and writes it through
 * retainAccount. getAccount rebuilds it with restoreAccount when nothing is in memory.
 * clearAccount empties both the file and the cache. All of these share the preferences field,
 * which getPreferences refreshes whenever a Context is given. With a null Context they fall back
 * to the handle cached by an earlier call, or do nothing if none was ever cached.
 */
package fr.sysato.kiwhipass.android.backend.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import fr.sysato.kiwhipass.android.backend.enums.CivilityType;
import fr.sysato.kiwhipass.android.backend.enums.ClientProfileType;
import fr.sysato.kiwhipass.android.backend.model.Account;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class AccountManager {

    private static final String TAG = AccountManager.class.getName();
    /**
     * Built eagerly; with the constructor private, getInstance is the only way to reach this
     * shared cache.
     */
    private static AccountManager instance = new AccountManager();

    private static final String KEY_ID = "acc_id";
    private static final String KEY_NAME = "acc_name";
    private static final String KEY_CIVILITY = "acc_civility";
    private static final String KEY_FIRST_NAME = "acc_first_name";
    private static final String KEY_LAST_NAME = "acc_last_name";
    private static final String KEY_ADDRESS = "acc_address";
    private static final String KEY_COMP_ADDRESS = "acc_comp_address";
    private static final String KEY_POSTAL_CODE = "acc_postal_code";
    private static final String KEY_CITY = "acc_city";
    private static final String KEY_PHONE = "acc_phone";
    private static final String KEY_BIRTH_DATE = "acc_birth_date";
    private static final String KEY_BIRTH_LOCATION = "acc_birth_location";
    private static final String KEY_EMAIL = "acc_email";
    private static final String KEY_CREATED_DATE = "acc_created_date";
    private static final String KEY_UPDATED_DATE = "acc_updated_date";
    private static final String KEY_TOKEN = "acc_token";
    private static final String UID = "acc_uid";

    /**
     * Name of the preferences file; changing it leaves every account stored under the old name
     * unreadable.
     */
    private final String preferencesName = "s8df74s5d1fs98d4";

    private SharedPreferences preferences;
    /**
     * Null means "not loaded": getAccount retries a restore on every call while it stays null.
     */
    private Account currentAccount = null;

    // A fixed locale, so a date stored before the device's language changed still reads back.
    private DateFormat sdf = DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.FRANCE);

    private AccountManager() {
        ;
    }

    /**
     * The handle comes from the application context, so the cached field keeps no reference to the
     * caller's Activity; a null Context returns the last cached handle, which may itself be null.
     */
    private SharedPreferences getPreferences(Context context) {
        if (context != null)
            preferences = context.getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences;
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * With an empty store or a failed restore, currentAccount stays null and null is returned.
     */
    public Account getAccount(Context context) {
        if (currentAccount == null)
            restoreAccount(context);
        return currentAccount;
    }

    /**
     * Passing null clears only the in-memory copy; the stored account stays in the file, so the
     * next getAccount restores it again.
     */
    public void setAccount(Account account, Context context) {
        this.currentAccount = account;
        if (account != null)
            retainAccount(context);
    }

    /**
     * All fields go into one editor and are committed together; the profile is stored by its enum
     * name() so restoreAccount can turn it back with valueOf.
     */
    public void retainAccount(Context context) {
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            if (currentAccount != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(KEY_ID, currentAccount.getId());
                editor.putString(KEY_NAME, currentAccount.getProfileName().name());
                editor.putString(KEY_ADDRESS, currentAccount.getAddress());
                editor.putString(KEY_BIRTH_LOCATION, currentAccount.getBirthLocation());
                editor.putString(KEY_CITY, currentAccount.getCity());
                editor.putString(KEY_COMP_ADDRESS, currentAccount.getComplementaryAddress());
                editor.putString(KEY_EMAIL, currentAccount.getEmail());
                editor.putString(KEY_FIRST_NAME, currentAccount.getFirstName());
                editor.putString(KEY_LAST_NAME, currentAccount.getLastName());
                editor.putString(KEY_PHONE, currentAccount.getPhone());
                editor.putString(KEY_POSTAL_CODE, currentAccount.getPostalCode());
                editor.putString(KEY_TOKEN, currentAccount.getToken());
                editor.putString(UID, currentAccount.getCardUid());
                Log.i(TAG, "currentAccount UID " + currentAccount.getCardUid());

                // Civility and birth date are written only when present; on restore a missing
                // civility becomes M and a missing birth date becomes null.
                if (currentAccount.getCivility() != null)
                    editor.putString(KEY_CIVILITY, currentAccount.getCivility().name());
                if (currentAccount.getBirthDate() != null)
                    editor.putString(KEY_BIRTH_DATE, sdf.format(currentAccount.getBirthDate()));
                // commit() writes before returning, so a restoreAccount right after reads the new
                // values.
                editor.commit();
                Log.i(TAG, "Account stored");
            } else {
                Log.e(TAG, "No account to retain, try to call setAccount first");
            }
        }
    }

    /**
     * Clears every key in this file, not only the ones written above, and then drops the in-memory
     * account; with no usable handle the cache is left as it was.
     */
    public void clearAccount(Context context) {
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
            currentAccount = null;
            Log.i(TAG, "Account cleared");
        }
    }

    /**
     * Rebuilds the account from its stored strings; a missing id reads as -1 and every missing
     * text field as null.
     */
    public void restoreAccount(Context context) {
        Log.e(TAG, "restoreAccount");
        SharedPreferences pref = getPreferences(context);
        if (pref != null) {
            int id = pref.getInt(KEY_ID, -1);

            String accountName = pref.getString(KEY_NAME, null);
            Log.d(TAG, "accountName " + accountName);

            String address = pref.getString(KEY_ADDRESS, null);

            String birthLocation = pref.getString(KEY_BIRTH_LOCATION, null);

            String city = pref.getString(KEY_CITY, null);

            // Default M, so an account saved without a civility comes back as M.
            String civilityCode = pref.getString(KEY_CIVILITY, CivilityType.M.name());
            Log.d(TAG, "civilityCode " + civilityCode);

            String compAddress = pref.getString(KEY_COMP_ADDRESS, null);

            String email = pref.getString(KEY_EMAIL, null);

            String firstName = pref.getString(KEY_FIRST_NAME, null);

            String lastName = pref.getString(KEY_LAST_NAME, null);

            String phone = pref.getString(KEY_PHONE, null);

            String postalCode = pref.getString(KEY_POSTAL_CODE, null);

            String birthDateString = pref.getString(KEY_BIRTH_DATE, null);

            String token = pref.getString(KEY_TOKEN, null);

            String uid = pref.getString(UID, null);

            Date birthDate;

            try {
                // An account saved with no birth date, such as the host-token one, has none to read.
                birthDate = birthDateString != null ? sdf.parse(birthDateString) : null;
                CivilityType civility = CivilityType.valueOf(civilityCode);
                // The profile name has no default: with nothing stored, valueOf(null) throws
                // NullPointerException, which the catch below treats as "nothing to restore".
                ClientProfileType clientProfileType = ClientProfileType.valueOf(accountName);
                // The card UID is not a constructor argument and is set afterwards through its
                // setter.
                Account account = new Account(id, clientProfileType, civility, firstName, lastName, address, compAddress,
                        postalCode, city, phone, birthDate, birthLocation, email, null, null, token);
                // Assigned only after every parse has succeeded, so any failure leaves
                // currentAccount as it was, normally null.
                currentAccount = account;
                currentAccount.setCardUid(uid);
            } catch (ParseException | NullPointerException e) {
                Log.e(TAG, "Error while parsing stored dates. Giving up restoration...");
            }
        }
    }
}
