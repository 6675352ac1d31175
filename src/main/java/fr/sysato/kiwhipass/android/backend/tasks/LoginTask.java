/*
 * Authenticates a user against the SOAP web service off the main thread and turns the reply into a
 * filled Account. The caller passes the login and password as execute arguments. doInBackground
 * builds an Account from them, sends it as the request content and, on a success code, copies the
 * response fields onto it. A non-success code or any caught exception yields null, and
 * onPostExecute uses that null to choose between the listener's onSuccess and an error toast
 * followed by onError.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.CivilityType;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.listeners.LoginListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class LoginTask extends AsyncTask<String, Void, Account> {

    private LoginListener listener;
    /**
     * The dialog also supplies the Context for the error toast, so it must be non-null even though
     * onPreExecute tolerates failures from show().
     */
    private ProgressDialog progressDialog;
    private HttpUtils httpUtils = new HttpUtils();

    public LoginTask(LoginListener listener, ProgressDialog progressDialog) {
        this.listener = listener;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Account doInBackground(String... params) {
        // At least two arguments are required, login first and password second; with fewer, an
        // ArrayIndexOutOfBoundsException is thrown before any request is sent.
        String login = params[0];
        String password = params[1];
        Account account = new Account();
        account.setEmail(login);
        account.setPassword(password);


        try {
            // The account is the request content, so its email and password must be set before
            // this call.
            SoapObject result = httpUtils.soap("authenticateUser", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), account, null,null,null,null);
            int code = httpUtils.getResponseCode(result);
            // Only RESULT_CODE_SUCCESS counts as authenticated; any other code discards the
            // account.
            if (isAuthenticated(code)) {
                HashMap<String, Object> elements = new HashMap<String, Object>();
                elements = httpUtils.getResponseElements(result, elements);
                // Each key read here with toString() must be present in the reply. Only
                // complementaryLabel and uid are checked for null, so they are the only optional
                // fields.
                account.setToken(elements.get("token").toString());
                account.setFirstName(elements.get("firstName").toString());
                account.setLastName(elements.get("lastName").toString());
                // birthDate arrives as text and is converted by HttpUtils.string2Date; the
                // ParseException handler below covers this conversion.
                account.setBirthDate(HttpUtils.string2Date(elements.get("birthDate").toString()));
                account.setBirthLocation(elements.get("birthDepartment").toString());
                // The email from the reply replaces the login the user typed.
                account.setEmail(elements.get("email").toString());
                account.setPhone(elements.get("phone").toString());
                account.setAddress(elements.get("label").toString());
                if (elements.get("complementaryLabel")!=null) {
                    account.setComplementaryAddress(elements.get("complementaryLabel").toString());
                }
                account.setCity(elements.get("name").toString());
                account.setPostalCode(elements.get("zipCode").toString());
                // The card uid is optional: when the uid key is missing, null is stored instead.
                Object cardUid = elements.get("uid");
                if(cardUid!=null){
                    account.setCardUid(cardUid.toString());
                }
                else{
                    account.setCardUid(null);
                }
                account.setCivility(CivilityType.checkCivility(elements.get("civility").toString()));
                Log.i("LoggerDebug", "Login task retreived : " + account.getBirthDate());
                Log.i("LoggerDebug", "Login task elements gets to string: " + elements.get("birthDate").toString());
                Log.i("LoggerDebug", "Login task elements gets : " + elements.get("birthDate"));
            } else {
                // null is the failure signal that onPostExecute reads.
                account = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed call must not be reported as a successful login
            account = null;

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Every caught failure ends the same way as a rejected login.
            account = null;

        } catch (ParseException e) {
            e.printStackTrace();
            account = null;
        }


        return account;
    }

    @Override
    protected void onPreExecute() {
        try {
            // Any exception from show() is swallowed so the request still runs; onPostExecute
            // still calls dismiss().
            progressDialog.show();

        } catch (Exception e) {
        }

    }

    @Override
    protected void onPostExecute(Account result) {
        progressDialog.dismiss();
        if (result != null) {
            listener.onSuccess(result);
        } else {
            showErrorAuthenticationMessageToast();
            // The listener always receives 500 here, whatever the server code or exception was,
            // because the code is not kept.
            listener.onError(500);
        }
    }

    private boolean isAuthenticated(int code) {
        return code == ServerSideReturnCodes.RESULT_CODE_SUCCESS;
    }

    private void showErrorAuthenticationMessageToast() {
        Toast.makeText(progressDialog.getContext(),
                R.string.authenticationError, Toast.LENGTH_LONG)
                .show();
    }

}
