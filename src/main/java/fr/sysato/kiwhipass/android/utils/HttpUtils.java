/*
 * Builds ksoap2 SOAP 1.1 requests from the app's account, card and search objects, sends them over
 * HTTP and turns the response into flat maps and then model objects. soap() forwards the one
 * chosen optional argument through createRequest, createOpRequest, createHolder, createAddress and
 * createCity, which all copy fields from the same Account. Callers then read the status with
 * getResponseCode, flatten fields with getResponseElements or one of the one-level get*Elements
 * methods, and convert a map with getTransaction, getCity, getStation or getPlug.
 * getResponseElements shares the static counter objectIndex across every call and instance. The
 * static date helpers convert between Date and several fixed text patterns.
 */
package fr.sysato.kiwhipass.android.utils;

import android.util.Log;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.StationSearchParams;
import fr.sysato.kiwhipass.android.backend.enums.PlugState;
import fr.sysato.kiwhipass.android.backend.enums.TransactionType;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.backend.model.Plug;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.backend.model.Transaction;
import fr.sysato.kiwhipass.android.backend.types.Address;
import fr.sysato.kiwhipass.android.backend.types.City;
import fr.sysato.kiwhipass.android.backend.types.Holder;
import fr.sysato.kiwhipass.android.backend.types.OpRequest;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper class for the SOAP web service calls
 * 
 *
 */
public class HttpUtils {

	/**
	 * XML element and operation names; the map keys read by getTransaction, getCity, getStation
	 * and getPlug must match the property names the service returns.
	 */
	public static final String STATION_NAME = "stationName";
	public static final String SOAP_ACTION = "";
	public static final String NAME_SPACE = "urn:emoneto-ws-mobile-webapp";
	public static final String OP_REQUEST = "opRequest";
	public static final String APP_KEY = "appkey";
	public static final String TOKEN = "token";
	public static final String NB_ELT = "nbElt";
	public static final String START_POS = "startPos";
	public static final String ZIP_CODE = "zipCode";
	public static final String PASSWORD = "password";
	public static final String EMAIL = "email";
	public static final String NEW_EMAIL = "newEmail";
	public static final String HOLDER = "holder";
	public static final String CIVILITY = "civility";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String BIRTH_DATE = "birthDate";
	public static final String BIRTH_DEPARTMENT = "birthDepartment";
	public static final String PHONE = "phone";
	public static final String ADDRESS = "address";
	public static final String LABEL = "label";
	public static final String COMPLEMENTARY_LABEL = "complementaryLabel";
	public static final String CITY = "city";
	public static final String NAME = "name";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String DISTANCE = "distance";
	public static final String OPTION = "option";
	public static final String OPTION_DATA = "optionData";
	public static final String POWER_TYPE = "powerType";
	public static final String POWER_TYPE_PRICE = "powerTypePrice";
	public static final String AVAILABILITY = "availability";
	public static final String STATIONS = "stations";
	public static final String STATION = "station";
	public static final String CARD = "card";
	public static final String UID = "uid";
	public static final String ACTIVATION_CODE = "activationCode";
	public static final String TRANSACTIONS = "transactions";
	public static final String TRANSACTION_DATE = "transactionDate";
	public static final String AMOUNT = "amount";
	public static final String UNIT_POWER_PRICE = "unitPowerPrice";
	public static final String TRANSACTION_TYPE = "transactionType";
	public static final String DELIVERY_START_TIME = "deliveryStartTime";
	public static final String DELIVERY_END_TIME = "deliveryEndTime";
	public static final String BALANCE = "balance";
	public static final String STATUS = "status";
	public static final String STATION_REF = "stationRef";
	public static final String PLUGS = "plugs";
	public static final String REASON = "reason";
	public static final String CARD_ORDER ="cardOrder";
	public static final String CODE = "code";
	public static final String AUTHENTICATE_USER = "authenticateUser";
	public static final String CREATE_HOLDER = "createHolder";
	public static final String UPDATE_PASSWORD = "updatePassword";
	public static final String RETRIEVE_PASSWORD = "retrievePassword";
	public static final String UPDATE_HOLDER = "updateHolder";
	public static final String ACTIVATE_CARD = "activateCard";
	public static final String SUSPEND_CARD = "suspendCard";
	public static final String GET_CARDS_TRANSACTIONS = "getCardsTransactions";
	public static final String GET_STATION_INFO = "getStationInfo";
	public static final String GET_CARD_INFO = "getCardInfo";
	public static final String GET_NEAR_STATIONS = "getNearStations";
	public static final String GET_NUMBER_OF_CARDS_TRANSACTIONS = "getNumberOfCardsTransactions";
	public static final String OPEN_TO_PUBLIC = "openToPublic";
	public static final String TRANSACTIONS_NUMBER = "nbTransacs";
	public static final String GET_CITIES_BY_ZIP_CODE = "getCitiesByZipCode";
	public static final String CITIES = "cities";
	public static String HOST_TOKEN = "YOUR_HOST_TOKEN";


	/**
	 * Running key for list items stored by getResponseElements; being static, it keeps counting
	 * across calls and instances, and nothing in this class resets it, so three items from one
	 * response take keys "0" to "2" and two from the next take "3" and "4".
	 */
	public static int objectIndex = 0;

	/**
	 * Reads the base URL from string resources through the application context, so that context
	 * must already be available when this runs.
	 */
	public static String getUrl(){
		return KPApplication.getContext().getResources().getString(R.string.root_url);		
	}

	public static String getReloadCardUrl(){
		return KPApplication.getContext().getResources().getString(R.string.reload_card_url);		
	}

	public static String getOrderCardUrl(){
		return KPApplication.getContext().getResources().getString(R.string.order_card_url);		
	}

	/**
	 * Only the first non-null of card, suspensionReason, stationSearchParams and stationRef is
	 * forwarded; with both a card and a stationRef given, the stationRef is dropped. account must
	 * be non-null because createRequest reads it. The network call blocks, and IO or XML parsing
	 * errors propagate to the caller.
	 */
	public SoapObject soap(String METHOD_NAME, String SOAP_ACTION, String NAMESPACE, String URL, Account account, Card card, String suspensionReason, StationSearchParams stationSearchParams, String stationRef) throws IOException, XmlPullParserException {

		// Creation de la requete SOAP correspondant à l'appel du web service 
		// On y ajoute les differents parametres passe par notre objet compte
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		if (card != null){
			envelope.setOutputSoapObject(createRequest(METHOD_NAME, NAMESPACE, account, card, null, null, null));
		} else if ( suspensionReason != null){
			envelope.setOutputSoapObject(createRequest(METHOD_NAME, NAMESPACE, account, null, suspensionReason, null, null));
		}else if (stationSearchParams != null){
			envelope.setOutputSoapObject(createRequest(METHOD_NAME, NAMESPACE, account, null, null, stationSearchParams, null));
		} else if (stationRef != null){
			Log.e("StationRef in HttpUtils", stationRef);
			envelope.setOutputSoapObject(createRequest(METHOD_NAME, NAMESPACE, account, null, null, null, stationRef));
		} else {
			envelope.setOutputSoapObject(createRequest(METHOD_NAME, NAMESPACE, account, null, null, null, null));
		}

		// Registers OpRequest under the namespace and the "opRequest" name so the envelope can
		// serialize the custom property added by createRequest.
		envelope.addMapping(NAMESPACE, OP_REQUEST, OpRequest.class);

		// Creation du proxy HTTP 
		final HttpTransportSE httpTransport = new HttpTransportSE(URL);

		// Debug requete SOAP
		httpTransport.debug = true;

		// Envoi de la requete 
		httpTransport.call(SOAP_ACTION, envelope); 

		// Recuperation de la reponse du Web Service 
		final SoapObject result = (SoapObject) envelope.getResponse();
		return result;
	}


	//Returning the response code
	public int getResponseCode(SoapObject result) {
		// Stays 0 when no "code" property exists, which equals both success constants; if several
		// exist, the last one wins, and non-numeric text throws NumberFormatException.
		int code = 0;
		final int elementCount = result.getPropertyCount();
		if(elementCount > 0){
			for(int i = 0; i < elementCount; i++){
				PropertyInfo propertyInfo = new PropertyInfo();
				result.getPropertyInfo(i, propertyInfo);


				if (propertyInfo.name.equals(CODE) ){
					// Logs the previous value of code, before this property is parsed.
					Log.e("response" , code + " " + propertyInfo.name +" " + result.getProperty(i).toString());
					code = Integer.parseInt(result.getProperty(i).toString()) ;

				}		 	
			}
		}
		return code;

	}

	/**
	 * Flattens a response into the given map, which is mutated and returned.
	 */
	public HashMap<String, Object> getResponseElements(SoapObject result, HashMap<String, Object> hashMap){
		final int elementCount = result.getPropertyCount();

		if(elementCount > 0){
			for(int i = 0; i < elementCount; i++){
				PropertyInfo propertyInfo = new PropertyInfo();
				result.getPropertyInfo(i, propertyInfo);

				// Nested elements are walked recursively into the same map, so their fields land
				// at top level and a later field with the same name (for example a station name
				// after a holder name) overwrites an earlier one; the value must be a SoapObject
				// or the cast fails.
				if (propertyInfo.name.equals(HOLDER) 	|| propertyInfo.name.equals(ADDRESS) ||propertyInfo.name.equals(CITY) || propertyInfo.name.equals(CARD) || propertyInfo.name.equals(CARD_ORDER) || propertyInfo.name.equals(STATION)){

					getResponseElements((SoapObject)propertyInfo.getValue(), hashMap);

				} else if ( propertyInfo.name.equals(TRANSACTIONS) || propertyInfo.name.equals(STATIONS) || propertyInfo.name.equals(PLUGS) || propertyInfo.name.equals(CITIES) ){		  				

					// List items are stored under a global running index
					Log.e("getResponseElements", objectIndex + " " + propertyInfo.getValue());
					// List items are stored raw, unflattened, under the text of objectIndex; the
					// caller flattens each one separately.
					hashMap.put(Integer.toString(objectIndex), propertyInfo.getValue());
					objectIndex = objectIndex + 1;

				} else {
					hashMap.put(propertyInfo.name, propertyInfo.getValue());			
				}


			}
		}
		return hashMap;
	}

	/**
	 * One-level copy with no recursion or index keys, so it suits a single list item; a repeated
	 * property name keeps only its last value.
	 */
	public HashMap<String, Object>getTransactionElements(SoapObject result, HashMap<String, Object> hashMap){
		final int elementCount = result.getPropertyCount();


		if(elementCount > 0){
			for(int i = 0; i < elementCount; i++){
				PropertyInfo propertyInfo = new PropertyInfo();
				result.getPropertyInfo(i, propertyInfo);

				Log.e("Check Check", " " + propertyInfo.name + " " + propertyInfo.getValue());
				hashMap.put(propertyInfo.name, propertyInfo.getValue());


			}
		}
		return hashMap;

	}

	/**
	 * Same one-level copy, for a city item; getCity then reads ZIP_CODE and NAME from the result.
	 */
	public HashMap<String, Object>getCityElements(SoapObject result, HashMap<String, Object> hashMap){
		final int elementCount = result.getPropertyCount();
		Log.e("getCityElements", "elementCount " + elementCount);

		if(elementCount > 0){
			for(int i = 0; i < elementCount; i++){
				PropertyInfo propertyInfo = new PropertyInfo();
				result.getPropertyInfo(i, propertyInfo);

				Log.e("getCityElements", " " + propertyInfo.name + " " + propertyInfo.getValue());
				hashMap.put(propertyInfo.name, propertyInfo.getValue());

			}
		}
		return hashMap;

	}

	/**
	 * Same one-level copy, for a station or plug item; getStation and getPlug read from the
	 * result.
	 */
	public HashMap<String, Object>getStationElements(SoapObject result, HashMap<String, Object> hashMap){
		final int elementCount = result.getPropertyCount();
		Log.e("PropertyCount", " " + elementCount);

		if(elementCount > 0){
			for(int i = 0; i < elementCount; i++){
				PropertyInfo propertyInfo = new PropertyInfo();
				result.getPropertyInfo(i, propertyInfo);

				Log.e("Check Check", " " + propertyInfo.name + " " + propertyInfo.getValue());
				hashMap.put(propertyInfo.name, propertyInfo.getValue());


			}
		}
		return hashMap;

	}


	/**
	 * Every key read here must be present or toString throws NullPointerException. Dates that fail
	 * to parse become null instead of throwing.
	 */
	public Transaction getTransaction(HashMap<String, Object> hashMap) throws ParseException{
		final Transaction myTrans = new Transaction();
		myTrans.setStationName(hashMap.get(STATION_NAME).toString());
		myTrans.setTransactionDate(string2TransactionDate(hashMap.get(TRANSACTION_DATE).toString()));

		// The amount arrives in hundredths, so "1250" becomes 12.5.
		myTrans.setAmount(Double.parseDouble(hashMap.get(AMOUNT).toString())/100);
		myTrans.setUnitPowerPrice(Integer.parseInt(hashMap.get(UNIT_POWER_PRICE).toString()));
		myTrans.setType(TransactionType.checkTransactionType(hashMap.get(TRANSACTION_TYPE).toString()));
		// Delivery times are read only for CONSUME transactions, so other types need not carry
		// those keys and keep Transaction's defaults.
		if (myTrans.getType() == TransactionType.CONSUME) {
			myTrans.setDeliveryStartTime(string2TransactionDate(hashMap.get(DELIVERY_START_TIME).toString()));
			myTrans.setDeliveryEndTime(string2TransactionDate(hashMap.get(DELIVERY_END_TIME).toString()));

		}
		return myTrans;
	}

	public City getCity(HashMap<String, Object> hashMap) throws ParseException{
		final City myCity = new City();
		Log.e("getCity", "" + hashMap);
		myCity.setZipCode(hashMap.get(ZIP_CODE).toString());
		myCity.setName(hashMap.get(NAME).toString());


		return myCity;
	}

	/**
	 * Coordinates must be numeric text or Double.parseDouble throws NumberFormatException.
	 */
	public Station getStation(HashMap<String, Object> hashMap) throws ParseException{
		final Station myStation = new Station();

		myStation.setName(hashMap.get(NAME).toString());
		myStation.setLatitude(Double.parseDouble((hashMap.get(LATITUDE).toString())));
		myStation.setLongitude(Double.parseDouble(hashMap.get(LONGITUDE).toString()));
		myStation.setStationRef(hashMap.get(STATION_REF).toString());
		return myStation;
	}

	public Plug getPlug(HashMap<String, Object> hashMap) throws ParseException{
		final Plug myPlug = new Plug();
		myPlug.setPowerType(hashMap.get(POWER_TYPE).toString());
		myPlug.setPowerTypePrice(Double.parseDouble(hashMap.get(POWER_TYPE_PRICE).toString()));
		// The availability text is mapped to a plug state by PlugState.checkState.
		myPlug.setState(PlugState.checkState(hashMap.get(AVAILABILITY).toString()));
		return myPlug;

	}


	/**
	 * Applies the same priority as soap() and wraps the result as the single property "opRequest",
	 * typed with its runtime class so it matches the mapping registered in soap().
	 */
	public SoapObject createRequest(String METHOD_NAME, String NAMESPACE, Account account, Card card, String suspensionReason, StationSearchParams stationSearchParams, String stationRef) {
		final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		final OpRequest opRequest;
		if (card != null){
			opRequest = createOpRequest(account, card, null, null, null);
		} else if (suspensionReason != null){
			opRequest = createOpRequest(account, null, suspensionReason, null, null);
		} else if (stationSearchParams != null){
			opRequest = createOpRequest(account, null, null, stationSearchParams, null);
		} else if (stationRef != null){
			opRequest = createOpRequest(account, null, null, null, stationRef);
		} else {
			opRequest = createOpRequest(account, null, null, null, null);	
		}

		// Reading the account here also requires account to be non-null on every path.
		Log.i("LoggerDebug", "createRequest cptAddress : "+account.getComplementaryAddress());
		final PropertyInfo pi = new PropertyInfo();
		pi.setName(OP_REQUEST);
		pi.setValue(opRequest);
		pi.setType(opRequest.getClass());
		request.addProperty(pi);
		return request;
	}

	/**
	 * Every request carries the account's token, credentials, holder and card uid whatever the
	 * operation; the start position is fixed at "0".
	 */
	public OpRequest createOpRequest(Account account, Card card, String suspensionReason, StationSearchParams stationSearchParams, String stationRef){
		final OpRequest opRequest = new OpRequest(); 
		opRequest.setAppKey("YOUR_APP_KEY");
		opRequest.setToken(account.getToken());
		opRequest.setNbElt(account.getNbTransactions());
		opRequest.setStartPos("0");
		opRequest.setZipCode(account.getPostalCode());
		opRequest.setEmail(account.getEmail());
		opRequest.setPassword(account.getPassword());
		opRequest.setHolder(createHolder(account));
		opRequest.setUid(account.getCardUid());
		// Set on every request; only the suspension path passes a non-null reason.
		opRequest.setReason(suspensionReason);
		if (card != null){
			// A given card replaces the uid copied from the account just above.
			opRequest.setUid(card.getUid());
			opRequest.setActivationCode(card.getActivationCode());
		} else if (stationSearchParams != null){
			opRequest.setLatitude(stationSearchParams.getLatitude());
			opRequest.setLongitude(stationSearchParams.getLongitude());
			opRequest.setDistance(stationSearchParams.getDistance());
			opRequest.setOption(stationSearchParams.getOption());
			// String concatenation turns the option data into its text form, e.g. 3 becomes "3".
			opRequest.setOptionData(""+stationSearchParams.getOptionData());
		} else if (stationRef != null){
			opRequest.setStationRef(stationRef);	
		} 

		return opRequest;
	}


	/**
	 * Copies the account's identity into the holder sent with each request.
	 */
	public Holder createHolder(Account account) {
		final Holder holder = new Holder();
		holder.setFirstName(account.getFirstName());
		holder.setLastName(account.getLastName());
		// Formatted as a two-digit day, two-digit month and four-digit year with no separators; a
		// null date yields null.
		holder.setBirthDate(date2AttachedString(account.getBirthDate()));
		holder.setBirthDepartment(account.getBirthLocation());
		holder.setEmail(account.getEmail());
		holder.setPassword(account.getPassword());
		holder.setPhone(account.getPhone());

		// Civility is set only when present, otherwise the holder's field is left unset.
		if ( account.getCivility() != null){
			holder.setCivility(account.getCivility().toString());
		}
		holder.setAddress(createAddress(account));
		return holder;
	}



	public Address createAddress(Account account){
		final Address address = new Address();
		// The city is built from the same account, so the zip code also appears in the address as
		// well as on the request itself.
		address.setCity(createCity(account));
		address.setLabel(account.getAddress());
		address.setComplementaryLabel(account.getComplementaryAddress());
		Log.i("LoggerDebug", "createAddress : "+account.getComplementaryAddress());
		return address;
	}



	public City createCity(Account account) {
		final City city = new City();
		city.setName(account.getCity());
		city.setZipCode(account.getPostalCode());

		return city;
	}


	public static String date2String(Date date) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		return date == null ? null : sdf.format(date);
	}

	public static String date2AttachedString(Date date) {
		final SimpleDateFormat sdf2 = new SimpleDateFormat("ddMMyyyy");
		return date == null ? null : sdf2.format(date);
	}

	public static Date string2Date(String dob) throws ParseException {
		// Parsing is lenient by default, so out-of-range fields roll over instead of failing, and
		// the two-digit year is resolved by SimpleDateFormat relative to the current date.
		final SimpleDateFormat sdf2 = new SimpleDateFormat("ddMMyy");
		return dob == null ? null : sdf2.parse(dob);
	}
	
	public static Date string2UpdateAccountDate(String dob) throws ParseException {
		// Accepts the same slash-separated pattern that date2String produces.
		final SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
		return dob == null ? null : sdf2.parse(dob);
	}
	


	public static Date string2TransactionDate(String transactionDate ) {
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");		
		if( transactionDate!= null) {
			// Strict parsing rejects out-of-range fields, such as a day of 32, instead of rolling
			// them over.
			sdf.setLenient(false);
			try {
				return sdf.parse(transactionDate);
			} catch (ParseException e) {			
				e.printStackTrace();
				// The parse error is printed and swallowed, so callers get null rather than an
				// exception.
				return null;
			}
		}
		return null;
	}	
}
