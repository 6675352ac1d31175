/*
 * Singleton holding a list of city names and a selected City, both set only through their setters.
 * It also has an entry point that starts a CitiesTask for a postal code. That task gets a
 * non-cancelable progress dialog and the CitiesListener that receives its result.
 */
package fr.sysato.kiwhipass.android.backend.managers;

import android.app.ProgressDialog;
import android.content.Context;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.tasks.CitiesTask;
import fr.sysato.kiwhipass.android.backend.types.City;
import fr.sysato.kiwhipass.android.ui.listeners.CitiesListener;

import java.util.List;

public class CitiesManager {
	private static CitiesManager citiesManager = new CitiesManager();
	private List<String> cities = null;
	private City city = null;

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public List<String> getCities() {
		return cities;
	}

	public void setCities(List<String> cities) {
		this.cities = cities;
	}

	public static CitiesManager getInstance() {
		return citiesManager;
	}

	/**
	 * With a null account no task starts and the listener is never called; the dialog is created
	 * here but handed to the task unshown.
	 */
	public void getCitiesByZipCode(Context context,
			CitiesListener citiesListener, Account account, String zipCode) {
		if (account != null) {
			// create dialog
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getText(R.string.gettingCities));
			progressDialog.setCancelable(false);

			// create cities task
			CitiesTask citiesTask = new CitiesTask(progressDialog,
					citiesListener, account, context, zipCode);
			citiesTask.execute();
		}
	}
}
