/*
 * Asks the SOAP web service to resend the password for a given account, as a OneHitGenericTask.
 * The constructor assigns the message ids, sendRequest makes the single call and returns its code,
 * and the base class dispatches that code to the hooks here. Only success, unknown email and
 * unlisted codes show a message. Every other hook is empty, so those outcomes end with just the
 * dialog dismissed, plus the base's connection toast when there is no network.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class asks the web service to resend the password of the account
 */
public class ResendPasswordTask extends OneHitGenericTask {

    HttpUtils httpUtils = new HttpUtils();
    /**
     * Passed whole as the request content of the call.
     */
    Account account;

    //using parent ONCE task constructor as super
    public ResendPasswordTask(Context context, ProgressDialog progressDialog, Account account) {
        super(context, progressDialog);
        this.account = account;

        //Define Successful  annd Failed send password

        successMessageId = R.string.passwordResent;
        // These ids feed the base show methods; the hooks below display only the success, failure
        // and unknown email ones.
        failureMessageId = R.string.genericError;
        technicalErrorId = R.string.technicalError;
        parameterErrorId = R.string.parameterError;
        unknownEmailErrorId = R.string.unknownEmailError;
        existentEmailErrorId = R.string.existentEmailError;
    }


    @Override
    protected void notifyError(Integer code) {
        // Reached for codes with no dedicated hook; it shows failureMessageId.
        showErrorMessageToast();
    }

    @Override
    protected void notifyTechnicalError(Integer code) {

    }

    @Override
    protected void notifyParameterError(Integer code) {

    }

    @Override
    protected void notifyAddressError(Integer code) {

    }

    @Override
    protected void notifyZipCodeError(Integer code) {

    }

    @Override
    protected void notifyExistentEmailError(Integer code) {

    }

    @Override
    protected void notifyUnknownEmailError(Integer code) {

        showUnknownEmailErrorMessageToast();

    }

    @Override
    protected void notifyUnknownCardError(Integer code) {

    }

    @Override
    protected void notifyActivatedCardError(Integer code) {

    }

    @Override
    protected void notifyNoActivateCardError(Integer code) {

    }

    @Override
    protected void notifySuccess() {
        showSuccessMessageToast();
    }

    @Override
    protected Integer sendRequest() {
        // Stays 503 (technical error) when the call throws.
        Integer code = ServerSideReturnCodes.TECHNICAL_ERROR;
        try {
            //Sending SOAP request, using HTTP Utils and filling the content of the resquest
            SoapObject result = httpUtils.soap("retrievePassword", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), account, null,null,null,null);
            //Getting response code
            code = httpUtils.getResponseCode(result);
        } catch (IOException e) {
            e.printStackTrace();

        } catch (XmlPullParserException e) {
            e.printStackTrace();

        }

        // Exceptions are caught above, so this method never throws, even though the base allows
        // UnsupportedEncodingException.
        return code;

    }

}
