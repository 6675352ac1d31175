/*
 * Shows a personal-information form for creating or editing an account, checks the entries and
 * hands them to the host activity. The factories store the account and an edit flag in the
 * arguments, which onCreate reads. onCreateView inflates the layout and hides the CGU panel when
 * editing. onActivityCreated binds the fields, installs the listeners and fills the form from the
 * passed account or with today's date. Leaving a non-empty postal code asks CitiesManager for
 * cities, and onSuccess refills the city spinner. The finish button runs setUserInfo, which
 * validates through isUserValid and, when the network is available, calls onFillAccount on the
 * activity checked in onAttach.
 */
package fr.sysato.kiwhipass.android.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.CivilityType;
import fr.sysato.kiwhipass.android.backend.managers.CitiesManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.activities.OnTheWebActivity;
import fr.sysato.kiwhipass.android.ui.listeners.CitiesListener;
import fr.sysato.kiwhipass.android.utils.ConnectivityUtils;
import fr.sysato.kiwhipass.android.utils.HttpUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FillAccountFragment extends SherlockFragment implements CitiesListener {

    /**
     * True in edit mode, where the CGU panel is hidden and both the CGU checkbox and the 18-year
     * age check are skipped. It is read from the arguments, reset in onActivityCreated and set
     * again only by initFormForExistAccount.
     */
    private Boolean isModificationFragment = false;

    private View currentView;
    private EditText tvBirthDate;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etPhoneNumber;
    private EditText etAddress;
    private EditText etCptAddress;
    private EditText etPostalCode;
    private EditText etBirthLocation;
    private Spinner spinnerCity;
    private Spinner spinnerCivility;

    private CheckBox checkBoxAcceptCgu;
    //currentAccount in the application
    private Account currentAccount;

    /**
     * Argument keys written by the create factories and read back in onCreate.
     */
    private static final String EXTRA_ACCOUNT = "fill_account.extras.account";
    private static final String EXTRA_IS_MODIFICATION = "fill_account.extras.is_modification";

    /**
     * Holds only the stored city of an existing account; onSuccess installs the manager's list
     * instead of refilling this one.
     */
    private ArrayList<String> cities = new ArrayList<String>();
    /**
     * Holds this fragment so the anonymous focus listener can pass it to CitiesManager; inside
     * that listener, this would be the listener itself.
     */
    private CitiesListener citiesListener;

    /**
     * Short date format of the default locale, fixed when the class loads and used only for the
     * new-account default date; its pattern varies by locale, unlike the fixed pattern written by
     * updateLabel.
     */
    private static final DateFormat DATE_FORMATER = DateFormat.getDateInstance(DateFormat.SHORT);


    /**
     * Limits checked in isUserValid: the postal code may have at most 5 characters, the birth
     * location at most 3, and the phone must have exactly 10.
     */
    private static final int postalCodeMaxLength = 5;
    private static final int birthLocationMaxLength = 3;
    private static final int phoneLength = 10;

    /**
     * Calendar for BirthDate. <br/>
     * Used to display the selected date of the user in the calendar dialog.<br/>
     * When the form is validated, it is refreshed from tvBirthDate with
     * {@link HttpUtils#string2UpdateAccountDate(String)}.
     */
    private Calendar birthDate;

    public FillAccountFragment() {
        citiesListener = this;
    }

    /**
     * The host activity must implement this. onFillAccount receives the validated form values, and
     * onFragmentClosed is called by the back button.
     */
    public interface FillAccountEventListener {
        void onFillAccount(final CivilityType civility,
                           String firstName, String lastName, String address, String cptAddress, String postalCode, String city, String phone, Date birthdate, String birthCda);
        void onFragmentClosed();
    }

    private FillAccountEventListener listener;

    /**
     * Without the edit flag, onCreate falls back to false for EXTRA_IS_MODIFICATION.
     */
    public static FillAccountFragment create(Account currentAccount) {
        FillAccountFragment f = new FillAccountFragment();
        Bundle args = new Bundle();
        args.putParcelable(FillAccountFragment.EXTRA_ACCOUNT, currentAccount);
        f.setArguments(args);
        return f;
    }

    public static FillAccountFragment create(Account currentAccount, boolean isModifFragment) {
        FillAccountFragment f = new FillAccountFragment();
        Bundle args = new Bundle();
        args.putParcelable(FillAccountFragment.EXTRA_ACCOUNT, currentAccount);
        args.putBoolean(FillAccountFragment.EXTRA_IS_MODIFICATION, isModifFragment);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment is built with the bare constructor, which leaves
        // currentAccount null and leads to the new-account form.
        if (getArguments() != null) {
            currentAccount = getArguments().getParcelable(EXTRA_ACCOUNT);
            isModificationFragment = getArguments().getBoolean(EXTRA_IS_MODIFICATION, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout of the fragment
        currentView = inflater.inflate(R.layout.fill_account_info, container, false);

        // manage visibility of CGU panel
        LinearLayout layoutCGU = (LinearLayout) currentView.findViewById(R.id.cgu_layout);
        // GONE also removes the panel's space from the layout, not just its drawing.
        layoutCGU.setVisibility(isModificationFragment ? View.GONE : View.VISIBLE);

        // back button
        Button backButton = (Button) currentView.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is the activity cast in onAttach, which runs before the view
                // exists.
                listener.onFragmentClosed();
            }
        });

        return currentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After this reset the flag is true only if the existing-account branch below runs,
        // whatever the arguments said.
        isModificationFragment = false;

        // initialize components of the fragment
        tvBirthDate = (EditText) currentView.findViewById(R.id.editTextBirthDate);
        spinnerCivility = (Spinner) currentView.findViewById(R.id.spinnerCivility);
        // civility values from the enum
        spinnerCivility.setAdapter(new ArrayAdapter<CivilityType>(getActivity(), android.R.layout.simple_spinner_item,
                CivilityType.values()));
        spinnerCity = (Spinner) currentView.findViewById(R.id.spinnerCity);
        etLastName = (EditText) currentView.findViewById(R.id.editTextLastName);
        etFirstName = (EditText) currentView.findViewById(R.id.editTextFirstName);
        etAddress = (EditText) currentView.findViewById(R.id.editTextAddress);
        etCptAddress = (EditText) currentView.findViewById(R.id.editTextCptAddress);
        etPostalCode = (EditText) currentView.findViewById(R.id.editTextPostalCode);

        // When focus leaves a non-empty postal code, a city lookup is started and its outcome
        // comes back through onSuccess or onError of citiesListener.
        etPostalCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus && etPostalCode.getText().length() > 0) {
                    CitiesManager.getInstance().getCitiesByZipCode(getActivity(),citiesListener, currentAccount, etPostalCode.getText().toString());
                }
            }
        });
        etPhoneNumber = (EditText) currentView.findViewById(R.id.editTextPhone);
         etBirthLocation = (EditText) currentView.findViewById(R.id.editTextBirthLocation);
        checkBoxAcceptCgu = (CheckBox) currentView.findViewById(R.id.checkBoxAcceptCgu);

        // Starts at the current moment. The date picker or initFormForExistAccount updates it, and
        // isUserValid replaces it with the date parsed from the text field.
        birthDate = Calendar.getInstance();
        tvBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the date picker on the currently selected birth date
                new DatePickerDialog(getActivity(), onDateSetListener, birthDate
                        .get(Calendar.YEAR), birthDate.get(Calendar.MONTH),
                        birthDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        /**
         * Button to display the CGU
         */
        Button btnShowCgu = (Button) currentView.findViewById(R.id.buttonShowCgu);
        btnShowCgu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // track analytics event
                KPApplication kpa = KPApplication.getInstance();
                kpa.trackEvent(getString(R.string.kiwhi_analytics_event_category),
                        getString(R.string.kiwhi_analytics_event_action),
                        getString(R.string.kiwhi_analytics_event_android_modifier_compte_consulter_les_CGU));

                String url = getResources().getString(R.string.cgu_url);
                // The CGU page opens inside OnTheWebActivity, which receives the address under the
                // "url" extra.
                Intent browserIntent = new Intent(getActivity(), OnTheWebActivity.class);
                browserIntent.putExtra("url", url);
                startActivity(browserIntent);
            }
        });

        /**
         * Finish creation button
         */
        Button btnValidCreationNewAccount = (Button) currentView.findViewById(R.id.createAccountFinishButton);
        btnValidCreationNewAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // track analytics event
                KPApplication kpa = KPApplication.getInstance();
                kpa.trackEvent(getString(R.string.kiwhi_analytics_event_category),
                        getString(R.string.kiwhi_analytics_event_action),
                        getString(R.string.kiwhi_analytics_event_android_modifier_compte_terminer));

                // CGU acceptance is required only when creating an account; in edit mode the
                // checkbox is hidden and ignored.
                if (getModificationFragment()) {
                    setUserInfo();
                } else {
                    if (checkBoxAcceptCgu.isChecked()) {
                        setUserInfo();
                    } else {
                        Toast.makeText(getActivity(), R.string.cguNotAccepted,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // An account carrying the host token gets the empty new-account form even though an
        // account object was passed.
        if (currentAccount != null && !isUserHost()) {
            // existing account
            initFormForExistAccount(currentAccount);
        } else {
            // new account
            initFormForNewAccount();
        }

        // The superclass call comes last, once all views are bound and filled.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSuccess(Integer status) {

        // Logged at error level even on success.
        Log.e("getCity", "success " + status);
        // Replaces the whole city list with the manager's results, so any earlier selection,
        // including the account's stored city, is dropped.
        // The spinner's own context, which stays valid when the user has left before the answer.
        spinnerCity.setAdapter(new ArrayAdapter<String>(spinnerCity.getContext(), android.R.layout.simple_spinner_item,CitiesManager.getInstance().getCities()));
    }

    @Override
    public void onError(int code) {
        // On error the city spinner keeps its current entries.
        Log.e("getCity","error "+ code);
    }

    @Override
       public void onAttach(Activity activity) {
           super.onAttach(activity);
           // Failing at attach time, with the activity named in the message, keeps the listener
           // calls in the click handlers from meeting a wrong type later.
           try {
               listener = (FillAccountEventListener) activity;
           } catch (ClassCastException e) {
               throw new ClassCastException(activity.toString()
                       + " must implement FillAccountEventListener");
           }
       }

    /**
     *
     * OnDateSetListener.  <br/>
     * Method called to update the date of the Calendar when the choice is made in the date selection dialog box.
     *
     * @see #birthDate
     * @see #updateLabel()
     */
    final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged, and the
            // label is then rewritten from the updated calendar.
            birthDate.set(Calendar.YEAR, year);
            birthDate.set(Calendar.MONTH, monthOfYear);
            birthDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    /**
     * Method to update the birth date
     */
    private void updateLabel() {
        // Two-digit day, month and year separated by slashes, the form in which isUserValid
        // parses this text back with string2UpdateAccountDate.
        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        tvBirthDate.setText(sdf.format(birthDate.getTime()));
    }

    //----- private methods ---------------------------------------------------

    /**
     * Method for forms to create a new account, by default only the birthday is displayed in the fields.
     */
    private void initFormForNewAccount() {

        // A new account's date field shows today's date until the user picks one.
        Calendar c = Calendar.getInstance();
        tvBirthDate.setText(DATE_FORMATER.format(c.getTime()));
        Log.i("LoggerDebug", "initFormForNewAccount : " + tvBirthDate);
    }

    /**
     * Method for filling in the forms with the personal information of an existing account. <br/>
     * The "birthDate" field is formatted with {@link HttpUtils#date2String(Date)}.
     *
     * @param account the account whose information is displayed
     */
    private void initFormForExistAccount(Account account) {


        CivilityType civility = account.getCivility();
        // Positions 0 and 1 are entries of the adapter built from CivilityType.values(); any other
        // civility leaves the spinner's current selection.
        switch (civility) {
            case M:
                spinnerCivility.setSelection(0);
                break;
            case MME:
                spinnerCivility.setSelection(1);
                break;
        }

        // completion of filling in forms
        etLastName.setText(account.getLastName());
        etFirstName.setText(account.getFirstName());
        etAddress.setText(account.getAddress());
        // The service answers an empty complement as "anyType{}": the field then stays empty.
        etCptAddress.setText("anyType{}".equals(account.getComplementaryAddress()) ? "" : account.getComplementaryAddress());
        etPostalCode.setText(account.getPostalCode());
        // Until a postal-code lookup answers, the spinner offers only the account's stored city.
        cities.clear();
        cities.add(account.getCity());
        spinnerCity.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,cities));
        etPhoneNumber.setText(account.getPhone());


        // The text comes from HttpUtils.date2String and is parsed back by string2UpdateAccountDate
        // when the form is validated.
        tvBirthDate.setText(HttpUtils.date2String(account.getBirthDate()));
        // Keeps the calendar in step with the text so that the date picker opens on the stored
        // date.
        birthDate.setTime(account.getBirthDate());


        // Puts the form in edit mode, which skips the CGU and age checks when the form is
        // finished.
        isModificationFragment = true;
        Log.i("LoggerDebug", "initFormForExistAccount cptAddress" + account.getComplementaryAddress());
        etBirthLocation.setText(account.getBirthLocation());

    }

    /**
     * Runs the checks in a fixed order; the first one that fails shows a toast, usually focuses
     * the field and returns false. It also replaces birthDate with the date parsed from the text,
     * which setUserInfo then sends.
     */
    private boolean isUserValid() {

        // The cutoff is the current moment moved back 18 years; setting the month and day to their
        // own values leaves it unchanged.
        Calendar eighteenYearsAgo = Calendar.getInstance();
        eighteenYearsAgo.set(Calendar.YEAR, eighteenYearsAgo.get(Calendar.YEAR) - 18);
        eighteenYearsAgo.set(Calendar.MONTH, eighteenYearsAgo.get(Calendar.MONTH));
        eighteenYearsAgo.set(Calendar.DAY_OF_MONTH, eighteenYearsAgo.get(Calendar.DAY_OF_MONTH));
        // If parsing throws, userBD stays at the current moment, so the age check rejects a new
        // account, and birthDate keeps its earlier value.
        Calendar userBD = Calendar.getInstance();
        try {
            Date date = HttpUtils.string2UpdateAccountDate(tvBirthDate.getText().toString());
            // A fresh Calendar replaces birthDate, so the sent date comes from the text field and
            // not from an earlier picker choice.
            birthDate = Calendar.getInstance();
            birthDate.setTime(date);
            userBD.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // check if last name field is fulfilled
        String lastName = etLastName.getText().toString();
        // Only an empty string fails here; text made only of spaces passes because nothing is
        // trimmed.
        if (lastName == null || lastName.length() == 0) {
            Toast.makeText(getActivity(), R.string.nameVoid,
                    Toast.LENGTH_LONG).show();
            etLastName.requestFocus();
            return false;
        }
        // check if first name field is fulfilled
        String firstName = etFirstName.getText().toString();
        if (firstName == null || firstName.length() == 0) {
            Toast.makeText(getActivity(), R.string.nameVoid,
                    Toast.LENGTH_LONG).show();
            etFirstName.requestFocus();
            return false;
        }
        // check if address field is fulfilled
        String address = etAddress.getText().toString();
        if (address == null || address.length() == 0) {
            Toast.makeText(getActivity(), R.string.addressVoid,
                    Toast.LENGTH_LONG).show();
            etAddress.requestFocus();
            return false;
        }

        // check if city field is fulfilled
        String city =  (String) spinnerCity.getSelectedItem();
        if (city == null || city.length() == 0) {
            Toast.makeText(getActivity(), R.string.cityVoid,
                    Toast.LENGTH_LONG).show();
            spinnerCity.requestFocus();
            return false;
        }

        // check if zip code is fulfilled
        String cp = etPostalCode.getText().toString();
        // An empty postal code shows the same message as an empty address.
        if (cp == null || cp.length() == 0) {
            Toast.makeText(getActivity(), R.string.addressVoid,
                    Toast.LENGTH_LONG).show();
            etPostalCode.requestFocus();
            return false;
        }
        // Only the length is checked: six characters fail, and non-digit characters within five
        // are not rejected here.
        if (cp.length() > postalCodeMaxLength) {
            Toast.makeText(getActivity(), R.string.cpTooLong,
                    Toast.LENGTH_LONG).show();
            etPostalCode.requestFocus();
            return false;
        }
        // check if phone field is fulfilled
        String phone = etPhoneNumber.getText().toString();
        if (phone == null || phone.length() == 0) {
            Toast.makeText(getActivity(), R.string.phoneVoid,
                    Toast.LENGTH_LONG).show();
            etPhoneNumber.requestFocus();
            return false;
        }
        // A phone passes only with a leading 0 and exactly 10 characters; an entry of 9 or 11
        // characters fails the length test below.
        if (!phone.startsWith("0")) {
            Toast.makeText(getActivity(), R.string.phoneInvalid,
                    Toast.LENGTH_LONG).show();
            etPhoneNumber.requestFocus();
            return false;
        }
        // check phone length
        if (phone.length() > phoneLength || phone.length() < phoneLength) {
            Toast.makeText(getActivity(), R.string.phoneInvalid,
                    Toast.LENGTH_LONG).show();
            etPhoneNumber.requestFocus();
            return false;
        }

        // check the age of the account owner
        if (!isModificationFragment) {
            // before is strict and compares full timestamps, including the time of day, against
            // the cutoff.
            boolean isUserOlderThan18 = userBD.before(eighteenYearsAgo);
            Log.e("FillAcountFragment", "userBD " + userBD);
            if (!isUserOlderThan18) {
                Toast.makeText(getActivity(), R.string.userTooYoung,
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // check if birth location field is fulfilled
        String dptBirth = etBirthLocation.getText().toString();
        // The birth location must hold 1 to 3 characters; its content is not checked.
        if (dptBirth == null || dptBirth.length() == 0) {
            Toast.makeText(getActivity(), R.string.dptBirthVoid,
                    Toast.LENGTH_LONG).show();
            etBirthLocation.requestFocus();
            return false;
        }
        // check birth location length
        if (dptBirth.length() > birthLocationMaxLength) {
            Toast.makeText(getActivity(), R.string.dptBirthOutOfScope,
                    Toast.LENGTH_LONG).show();
            etBirthLocation.requestFocus();
            return false;
        }
        return true;

    }

    //----- Getters -----------------------------------------------------------
    public Boolean getModificationFragment() {
        // Read by the finish button to decide whether the CGU checkbox must be ticked.
        return isModificationFragment;
    }

    //----- Setters -----------------------------------------------------------
    public void setModificationFragment(Boolean modificationFragment) {
        // A value set here also decides whether isUserValid skips the age check on the next
        // validation.
        isModificationFragment = modificationFragment;
    }

    /**
     * Attention a l'utilisation du spinner civilité. Retourner simplement la chaine de caracteres n'est pas suffisant.
     */
    private void setUserInfo() {
        // Nothing is sent unless every check in isUserValid passes.
        if (isUserValid()) {

            // Without an attached listener the click does nothing more.
            if (listener != null) {
                ConnectivityUtils connectivityUtils = new ConnectivityUtils();
                if (connectivityUtils.isNetworkAvailable(currentView.getContext())) {
                    // The adapter holds CivilityType constants, so the selection is cast back to
                    // the enum and not read as display text.
                    final CivilityType civility = (CivilityType) spinnerCivility.getSelectedItem();
                    final String firstName = etFirstName.getText().toString();
                    final String lastName = etLastName.getText().toString();
                    final String address = etAddress.getText().toString();
                    final String postalCode = etPostalCode.getText().toString();
                    Log.e("setUserInfo ","SelectedItem "+spinnerCity.getSelectedItem().toString());
                    final String city = spinnerCity.getSelectedItem().toString();
                    final String phone = etPhoneNumber.getText().toString();
                    final String birthLocation = etBirthLocation.getText().toString();

                    // An empty complement is sent as a single space, never as an empty string.
                    String cptAddress =" ";
                    if(etCptAddress.getText()!= null && !"".equals(etCptAddress.getText().toString())){
                        Log.i("FillAccountFragment","CptAddress "+etCptAddress.getText());
                        cptAddress =etCptAddress.getText().toString();
                    }

                    Log.i("LoggerDebug", "setUserInfo  CptAddress just before soap request call : " + cptAddress);

                    // birthDate here is the calendar rebuilt by isUserValid from the text field.
                    listener.onFillAccount(civility, firstName, lastName, address, cptAddress, postalCode, city, phone, birthDate.getTime(), birthLocation);
                } else {
                    // With no network nothing is sent, and only the connection-error toast
                    // appears.
                    ConnectivityUtils.showConnexionErrorMessageToast(currentView.getContext());
                }
            }

        }
    }


    //----- Security ----------------------------------------------------------
    private boolean isUserHost() {
        // getToken is called on any non-null account, and its value is compared with
        // HttpUtils.HOST_TOKEN.
        return currentAccount != null && currentAccount.getToken().equals(HttpUtils.HOST_TOKEN);
    }
}
