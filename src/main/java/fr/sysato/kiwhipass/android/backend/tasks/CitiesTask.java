/*
 * Looks up the city names for a zip code over SOAP on a background thread and stores them in the
 * CitiesManager singleton. The constructor writes the zip code onto the caller's Account, and that
 * account is what the request receives. The progress dialog is shown around the work.
 * onPostExecute then picks one of three outcomes from the server code: success notifies the
 * listener, a missing zip code only shows a toast, and any other code shows a toast and calls
 * onError(500).
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.CitiesManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.types.City;
import fr.sysato.kiwhipass.android.ui.listeners.CitiesListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class CitiesTask extends AsyncTask<String, Void, List<String>> {

	private HttpUtils httpUtils = new HttpUtils();
	private int code = -1;
	private Account currentAccount;
	private CitiesListener citiesListener;
	private ProgressDialog progressDialog;

	public CitiesTask(final ProgressDialog progressDialog,
			CitiesListener citiesListener, Account currentAccount,
			Context context, String zipCode) {
		this.currentAccount = currentAccount;
		this.citiesListener = citiesListener;
		this.progressDialog = progressDialog;
		// This changes the caller's account object itself, before the task has even run.
		currentAccount.setPostalCode(zipCode);
	}

	@Override
	protected List<String> doInBackground(String... urls) {
		List<String> cities = new ArrayList<String>();
		try {
				// The static counter is cleared before the request. The loop below reads it as its
				// bound once the response has been parsed.
				HttpUtils.objectIndex=0;
				SoapObject response = httpUtils.soap("getCitiesByZipCode", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), currentAccount, null, null, null, null);
				HashMap<String, Object> elements = httpUtils.getResponseElements(response, new HashMap<String, Object>());
				code=httpUtils.getResponseCode(response);
				// An entry for which getCityElements returns null is skipped; every other entry
				// adds its City name to the list.
				for (int i = 0; i < HttpUtils.objectIndex; i++){
					Log.e("doInBackGround ", "index 0");
					HashMap<String, Object> city = httpUtils.getCityElements((SoapObject) elements.get(Integer.toString(i)), new HashMap <String, Object>());
					if (city != null){
						City ville = httpUtils.getCity(city);
						cities.add(ville.getName());
					}
				}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Also runs after an exception, so an empty or partial list may be stored. Callers get the
		// names through CitiesManager, not through the task result.
		CitiesManager.getInstance().setCities(cities);

		return null;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(List<String> result) {
		progressDialog.dismiss();
		// A code still at -1 after an exception falls to the last branch. The NO_ZIP_CODE_ERROR
		// branch calls neither listener method.
		if (code==ServerSideReturnCodes.RESULT_CODE_SUCCESS)
			this.citiesListener.onSuccess(0);
		else if (code==ServerSideReturnCodes.NO_ZIP_CODE_ERROR)
			this.showNoZipCodeErrorMessageToast();
		else{
			this.showErrorMessageToast();
			this.citiesListener.onError(500);
		}
	}

	private void showErrorMessageToast() {
		Toast.makeText(progressDialog.getContext(),
				R.string.genericError, Toast.LENGTH_LONG).show();
	}
	private void showNoZipCodeErrorMessageToast() {
		Toast.makeText(progressDialog.getContext(),
				R.string.zipCodeError, Toast.LENGTH_LONG).show();
	}
}
