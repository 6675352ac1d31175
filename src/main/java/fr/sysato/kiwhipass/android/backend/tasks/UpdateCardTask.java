/*
 * Fetches the current card of an account off the UI thread and reports it to a CardInfoListener.
 * onPreExecute announces the request. doInBackground takes a token and a uid, calls the
 * getCardInfo SOAP operation, keeps the result code in one field and the parsed response elements
 * in another, then builds a Card from those elements and stores it in the card cache.
 * onPostExecute reads the same code field to choose the listener callback. AsyncTask runs these
 * steps in order, so the code is written on the worker thread before the UI thread reads it.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.sysato.kiwhipass.android.backend.enums.CardStatus;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.ui.listeners.CardInfoListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateCardTask extends  AsyncTask<String, Void, Card> {

    private HttpUtils httpUtils = new HttpUtils();
    private ProgressDialog progressDialog;
    private CardInfoListener listener;
    /**
     * Result code of the last SOAP call; -1 means no code was obtained because the call threw.
     */
    private int code = -1;
    private String uid;
    private String token;
    /**
     * Name/value pairs parsed from the response; stays null when the service answers with one of
     * the three error codes checked below or when the call throws.
     */
    HashMap<String,Object> elements;
    private Context context;

    public UpdateCardTask(CardInfoListener listener, ProgressDialog progressDialog){
        this.listener = listener;
        this.progressDialog = progressDialog;

    }

    /**
     * The context given here is what the card cache calls receive when they read and write the
     * card.
     */
    public UpdateCardTask(CardInfoListener listener,Context context){
        this.listener = listener;
        this.context=context;

    }


    @Override
    protected Card doInBackground(String... strings) {
        // Callers pass the token first and the uid second; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        token = strings[0];
        uid=strings[1];
        Account account = new Account(token,uid);

        try
        {
            Log.e("UpdateCardTask","Account = "+account);

            SoapObject response = httpUtils.soap("getCardInfo","", "urn:emoneto-ws-mobile-webapp",
                                                                        HttpUtils.getUrl(), account,
                                                                        null, null, null, null
            );

            code = httpUtils.getResponseCode(response);


            // These three codes carry no card data, so parsing is skipped. For example, a 401
            // leaves elements null, but since the code is not -1 the resulting card is still
            // cached, and onPostExecute then reports an expired session.
            if ((code == ServerSideReturnCodes.NO_ACTIVE_CARD_ERROR ) ||
                    (code == HttpURLConnection.HTTP_UNAUTHORIZED)|| (code == ServerSideReturnCodes.SERVER_SIDE_TECHNICAL_ERROR))
            {
                elements = null;
            } else{
                HashMap<String,Object> toBeReturned = new HashMap<>();
                elements = httpUtils.getResponseElements(response, toBeReturned);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        Card card = new Card();
        setCardInfo(card);
        Log.e("CardInfo : Balance",""+card.getBalance());

        // A call that failed (code still -1) brings no news of the card: the cached one stays.
        if (code != -1)
            CardCacheManager.getInstance().setCard(card,context)  ;
        return card;
    }

    /**
     * Sets Card info (uid, balance, status)
     * @param card Card to be updated
     */
    private void setCardInfo(Card card){
        if (elements != null){
            if(elements.get("uid") != null) {
                card.setUid(elements.get("uid").toString());
            } else {
                card.setUid(null);
            }

            if(elements.get("balance") != null) {
                // The balance must be text that Double.parseDouble accepts, e.g. "12.50" becomes
                // 12.5; an absent key leaves the Card's own value in place.
                card.setBalance(Double.parseDouble(elements.get("balance").toString()));
            }

            if(elements.get("status") != null) {
                card.setStatus(CardStatus.checkStatus(elements.get("status").toString()));
            }
        }

        // A missing uid overrides any status read above, except the mark of a card ordered on the
        // portal, which the service knows nothing of until the card is made.
        if (card.getUid() == null){
            Card cached = CardCacheManager.getInstance().getCard(context);
            card.setStatus(cached != null && cached.getStatus() == CardStatus.ORDERED ? CardStatus.ORDERED : CardStatus.INEXISTENT);
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onRequestStarted();
    }

    @Override
    protected void onPostExecute(Card cardInfo) {
        // cardInfo is never null here, since doInBackground always returns a new Card, so success
        // rests on the service's success code alone.
        if ((code == ServerSideReturnCodes.RESULT_CODE_SUCCESS) && (cardInfo != null)){
            listener.onSuccess(cardInfo);
        }else if (code == HttpURLConnection.HTTP_UNAUTHORIZED){
            Log.e("Refresh Banner", "Session has Expired");
            listener.onSessionExpired();
        } else {
            // Every other code, including -1 and the no-active-card and technical error codes, is
            // reported as a fixed 500.
            listener.onError(500);
        }

    }
}
