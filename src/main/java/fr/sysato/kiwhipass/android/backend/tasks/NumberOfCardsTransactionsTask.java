/*
 * Asks the SOAP web service for the number of card transactions on the current account and stores
 * that number on the account. doInBackground sends the account, keeps the response code in a field
 * and, on success, copies nbTransacs onto the account. The account is saved through AccountManager
 * and returned on every path. onPostExecute reads the code field to choose between the listener's
 * onSuccess and one of two alert dialogs followed by onError.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.listeners.TransactionListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class NumberOfCardsTransactionsTask extends AsyncTask<String, Void, Account> {

    private Account currentAccount;
    private String nbTransactions;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * -1 until a reply is parsed. An IOException or XmlPullParserException leaves it at -1, which
     * onPostExecute treats as the default error.
     */
    private int code = -1;
    private ProgressDialog progressDialog;
    private TransactionListener transactionListener;
    private Context context;

    //Constructor, calling origin Activity sends an account
    public NumberOfCardsTransactionsTask(ProgressDialog progressDialog, TransactionListener transactionListener, Account currentAccount, Context context) {

        this.currentAccount = currentAccount;
        this.transactionListener = transactionListener;
        this.progressDialog = progressDialog;
        this.context = context;
    }

    @Override
    protected Account doInBackground(String... params) {
        try {
            SoapObject result = httpUtils.soap("getNumberOfCardsTransactions", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), currentAccount, null,null,null,null);
            code = httpUtils.getResponseCode(result);


            // The reply is parsed before the code is checked. On success it must contain
            // nbTransacs, which is read with toString().
            HashMap<String, Object> elements = new HashMap<>();
            elements = httpUtils.getResponseElements(result, elements);
            if (code == ServerSideReturnCodes.RESULT_CODE_SUCCESS) {
                nbTransactions = elements.get("nbTransacs").toString();
                // The count is kept as text, both in the field and on the account.
                currentAccount.setNbTransactions(nbTransactions);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } catch (XmlPullParserException e) {
            e.printStackTrace();

        }

        // Runs on every path, so a failed call stores the account with its previous count.
        AccountManager.getInstance().setAccount(currentAccount, context);
        return currentAccount;
    }

    //start executor
    @Override
    protected void onPreExecute() {
        progressDialog.show();

    }

    //End of executor
    @Override
    protected void onPostExecute(Account result) {
        progressDialog.dismiss();
        if (code == ServerSideReturnCodes.RESULT_CODE_SUCCESS) {
            transactionListener.onSuccess(result);
        }
        else if(code ==ServerSideReturnCodes.SERVER_SIDE_TECHNICAL_ERROR)
        {
            showNoActiveCardMessageToast();
            transactionListener.onError(code);
        }
        else{
            showErrorMessageToast();
            transactionListener.onError(500);

        }
    }


    private void showErrorMessageToast() {
        // Despite its name, this shows an AlertDialog, built with the progress dialog's context,
        // whose OK button only dismisses it.
        new AlertDialog.Builder(progressDialog.getContext())
                .setMessage(
                        R.string.transacAucune)
                .setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss(); // fermeture
                            }
                        }).create().show();
    }

    private void showNoActiveCardMessageToast(){

        // The same single-button dialog, carrying the no-active-card text.
        new AlertDialog.Builder(progressDialog.getContext())
                .setMessage(
                        R.string.noActiveCardError)
                .setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss(); // fermeture
                            }
                        }).create().show();
    }

}
