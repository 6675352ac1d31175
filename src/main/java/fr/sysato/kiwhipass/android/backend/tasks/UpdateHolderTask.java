/*
 * Sends the account holder's details to the updateHolder SOAP operation and turns the answer into
 * listener callbacks and toast messages. The constructor stores the string resource ids for the
 * success message and for each kind of failure in fields inherited from OneHitGenericTask.
 * sendRequest performs the call and returns the service's result code. Each notify override
 * reports a code to the CreateAccountListener before showing the matching toast. The same Account
 * instance is both the request payload and what notifySuccess hands back.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.listeners.CreateAccountListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateHolderTask extends OneHitGenericTask {

    HttpUtils httpUtils;
    CreateAccountListener listener;
    Account account;
    boolean isCreation;

    public UpdateHolderTask (Context context, ProgressDialog progressDialog, CreateAccountListener listener,
                             Account account){
        super(context,progressDialog);
        this.httpUtils = new HttpUtils();
        // Message ids are assigned only for a non-null account; otherwise the inherited fields
        // keep whatever values the superclass gave them.
        if (account != null){
            if (account.getId() == -1){
                this.successMessageId = R.string.accountEdited;
            } else {
                this.successMessageId = R.string.accountEdited;
            }

            this.failureMessageId = R.string.genericError;
            this.technicalErrorId = R.string.technicalError;
            this.parameterErrorId = R.string.parameterError;
            this.addressErrorId = R.string.address;
            this.zipCodeErrorId = R.string.zipCodeError;
            this.existentEmailErrorId = R.string.existentEmailError;

        }
        this.listener = listener;
        this.account = account;
    }

    @Override
    protected void notifyError(Integer code) {
        // Each error hook passes the raw service code to the listener, then shows the toast tied
        // to the id set in the constructor.
        listener.onError(code);
        showErrorMessageToast();
    }

    @Override
    protected void notifyTechnicalError(Integer code) {
        listener.onError(code);
        showTechnicalErrorMessageToast();
    }

    @Override
    protected void notifyParameterError(Integer code) {
        listener.onError(code);
        showParameterErrorMessageToast();
    }

    @Override
    protected void notifyAddressError(Integer code) {
        listener.onError(code);
        showAddressErrorMessageToast();
    }

    @Override
    protected void notifyZipCodeError(Integer code) {
        listener.onError(code);
        showZipCodeErrorMessageToast();
    }

    @Override
    protected void notifyExistentEmailError(Integer code) {
        listener.onError(code);
        showExistentEmailErrorMessageToast();
    }

    @Override
    protected void notifyUnknownEmailError(Integer code) {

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
        // The listener receives the account that was sent, not data read from the response.
        listener.onSuccess(account);
        showSuccessMessageToast();
    }

    @Override
    protected Integer sendRequest() {
        // If the call throws IOException or XmlPullParserException, this initial 503 (technical
        // error) is what gets returned.
        Integer code = ServerSideReturnCodes.TECHNICAL_ERROR;

        try {

            // The Account is passed whole as the request object; UpdateCardTask uses the same URL
            // and namespace with getCardInfo, so the operation name is what selects this service
            // method.
            SoapObject response = httpUtils.soap("updateHolder", "", "urn:emoneto-ws-mobile-webapp",
                                                                HttpUtils.getUrl(), account, null, null, null, null);


            Log.i("LoggerDebug", "UpdateHolderTask - UpdateHolderTask getComplementaryAddress : "+ account.getComplementaryAddress());

            // Reached only when soap returns normally; the code it extracts replaces the default
            // and goes back to the caller unchanged.
            code = httpUtils.getResponseCode(response);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return code;
      }

}
