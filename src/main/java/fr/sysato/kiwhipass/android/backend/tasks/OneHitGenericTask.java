/*
 * Base for tasks that make one web-service call and report the outcome with a message. A subclass
 * supplies sendRequest, which runs in doInBackground, and the notify hooks. onPostExecute maps the
 * returned code onto exactly one hook, sending unlisted codes to notifyError, and then separately
 * shows a connection toast when no network is available. Subclasses choose the text of each
 * message by assigning the protected id fields, and call the matching show methods from their
 * hooks. The progress dialog is shown before the call and dismissed after it.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.utils.ConnectivityUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.UnsupportedEncodingException;

/**
 * AsyncTask template method pattern.
 * This class has to be extended by any task which uses the web service only once.
 */
public abstract class OneHitGenericTask extends AsyncTask<String, Void, Integer> {

    private ProgressDialog progressDialog;
    /**
     * Used for every toast and for the network check in onPostExecute.
     */
    protected Context context;

    //Error and success messages
    protected int successMessageId;
    /**
     * String resource ids. Any id a subclass leaves unassigned stays 0, so the subclass must set
     * it before calling the show method that reads it.
     */
    protected int failureMessageId;
    protected int parameterErrorId ;
    protected int technicalErrorId;
    protected int addressErrorId;
    protected int zipCodeErrorId;
    protected int existentEmailErrorId;
    protected int unknownEmailErrorId;
    protected int unknownCardErrorId;
    protected int activatedCardErrorId;
    protected int noActivateCardErrorId;


    @Override
    protected Integer doInBackground(String... params) {
        // Stays null when sendRequest throws UnsupportedEncodingException.
        Integer responseCode = null;
        try {
            // Runs on the background thread; the value returned becomes the code dispatched in
            // onPostExecute.
            responseCode = sendRequest();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return responseCode;
    }

    //Constructor
    public OneHitGenericTask(Context context, ProgressDialog progressDialog) {

        this.progressDialog = progressDialog;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();

    }

    @Override
    protected void onPostExecute(Integer code) {

        progressDialog.dismiss();
        // Each comparison unboxes code against an int constant from ServerSideReturnCodes, and the
        // first match wins. An unlisted code such as 99 fails every test and reaches
        // notifyError(99).
        if(code == ServerSideReturnCodes.RESULT_CODE_SUCCESS) {
            notifySuccess();
        }
        else if(code == ServerSideReturnCodes.TECHNICAL_ERROR) {
            notifyTechnicalError(code);
        }
        else if(code == ServerSideReturnCodes.PARAMETER_ERROR) {
            notifyParameterError(code);
        }
        else if(code == ServerSideReturnCodes.NO_ADDRESS_ERROR) {
            notifyAddressError(code);
        }
        else if(code == ServerSideReturnCodes.NO_ZIP_CODE_ERROR) {
            notifyZipCodeError(code);
        }
        else if(code == ServerSideReturnCodes.EXISTENT_EMAIL_ERROR) {
            notifyExistentEmailError(code);
        }
        else if(code == ServerSideReturnCodes.UNKNOWN_EMAIL_ERROR) {
            notifyUnknownEmailError(code);
        }
        else if(code == ServerSideReturnCodes.UNKNOWN_CARD_ERROR) {
            notifyUnknownCardError(code);
        }
        else if(code == ServerSideReturnCodes.ACTIVATED_CARD_ERROR) {
            notifyActivatedCardError(code);
        }
        else if(code == ServerSideReturnCodes.NO_ACTIVE_CARD_ERROR) {
            notifyNoActivateCardError(code);
        }
        else {
            notifyError(code);
        }
        // Checked after every outcome, including success, so a missing network adds a second toast
        // on top of the hook's message.
        if (!new ConnectivityUtils().isNetworkAvailable(context)) {
            ConnectivityUtils.showConnexionErrorMessageToast(context);
        }
    }

    protected abstract Integer sendRequest() throws UnsupportedEncodingException;

    protected abstract void notifySuccess();

    //error thrown if an unexpected code is returned
    protected abstract void notifyError(Integer code);
    /**
     * Each hook receives the code that selected it, so an implementation can pass it on or ignore
     * it.
     */
    protected abstract void notifyTechnicalError(Integer code);
    protected abstract void notifyParameterError(Integer code);
    protected abstract void notifyAddressError(Integer code);
    protected abstract void notifyZipCodeError(Integer code);
    protected abstract void notifyExistentEmailError(Integer code);
    protected abstract void notifyUnknownEmailError(Integer code);
    protected abstract void notifyUnknownCardError(Integer code);
    protected abstract void notifyActivatedCardError(Integer code);
    protected abstract void notifyNoActivateCardError(Integer code);

    /**
     * 0 means success return. Shows a message to the user
     */
    protected void showSuccessMessageToast() {
        Toast.makeText(context, successMessageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Default error message.
     */
    protected void showErrorMessageToast() {
        Toast.makeText(context, failureMessageId, Toast.LENGTH_LONG).show();
    }

    /**
     * 41 means parameter error
     */
    protected  void showParameterErrorMessageToast(){
        Toast.makeText(context,parameterErrorId,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 503 means Technical error
     */
    protected void showTechnicalErrorMessageToast(){
        Toast.makeText(context,technicalErrorId,
                Toast.LENGTH_LONG).show();
    }
    /**
     * 17 means Address error
     */
    protected void showAddressErrorMessageToast(){
        Toast.makeText(context,addressErrorId,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 16 means ZipCode error
     */
    protected void showZipCodeErrorMessageToast(){
        Toast.makeText(context,zipCodeErrorId,
                Toast.LENGTH_LONG).show();
    }
    /**
     * 12 means Existent Email error
     */
    protected void showExistentEmailErrorMessageToast(){
        Toast.makeText(context,existentEmailErrorId,
                Toast.LENGTH_LONG).show();
    }
    /**
     * 13 means Unknown Email error
     */
    protected void showUnknownEmailErrorMessageToast(){
        Toast.makeText(context,unknownEmailErrorId,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 21 means Unknown card id error
     */
    protected void showUnknownCardErrorMessageToast(){
        Toast.makeText(context,unknownCardErrorId,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 23 means Activated Card error
     */
    protected void showActivatedCardErrorMessageToast(){
        Toast.makeText(context,activatedCardErrorId,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 18 means No activated card error
     */
    protected void showNoActivateCardErrorMessageToast(){
        Toast.makeText(context,noActivateCardErrorId,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Custom toast
     * @param message
     */
    protected void showMessageToast(int message) {
        // Takes any string resource id directly, for messages that have no id field.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Connection error message.
     */
    protected void showConnectionErrorMessageToast() {
        // The same connection toast that onPostExecute shows by itself when the network is down,
        // made callable from subclasses.
        ConnectivityUtils.showConnexionErrorMessageToast(context);
    }
}
