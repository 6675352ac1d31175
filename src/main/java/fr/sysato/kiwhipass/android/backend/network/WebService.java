/*
 * Sends SOAP 1.1 requests with the ksoap2 library and hands back the parsed response. A caller
 * picks one of the service URLs and operation names declared here, and passes string arguments and
 * optional class mappings. invokeMethod or invokeSimpleMethod then builds the request object,
 * wraps it in an envelope, registers the mappings under NAMESPACE and posts it. invokeMethod
 * expects a list of objects back and invokeSimpleMethod a single object; both return null on any
 * failure, since errors are printed rather than thrown. No state is kept between calls, and each
 * call opens its own transport.
 */
package fr.sysato.kiwhipass.android.backend.network;

import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {

    public static final String NAMESPACE = "http://10.0.2.2:8080/";

    /**
     * Each URL points at the WSDL of one remote service; an operation named by a METHOD_ constant
     * is posted to the URL of the service that defines it.
     */
    public static final String URL_CARD = "http://10.0.2.2:8080/net.atos.tum.payment.emoneto.webservice.mobile.services.CardServiceMobile?wsdl";
    public static final String URL_AUTH = "http://10.0.2.2:8080/net.atos.tum.payment.emoneto.webservice.mobile.services.AuthServiceMobile?wsdl";
    public static final String URL_STATION = "http://10.0.2.2:8080/net.atos.tum.payment.emoneto.webservice.mobile.services.StationServiceMobile?wsdl";
    public static final String URL_ACCOUNT = "http://10.0.2.2:8080/net.atos.tum.payment.emoneto.webservice.mobile.services.AccountServiceMobile?wsdl";
    public static final String URL_TRANSACTION = "http://10.0.2.2:8080/net.atos.tum.payment.emoneto.webservice.mobile.services.TransactionServiceMobile?wsdl";

    /**
     * Each name is both the request element name under NAMESPACE and the SOAP action, so it must
     * equal the remote operation name exactly.
     */
    public static final String METHOD_TEST = "testWebService";

    public static final String METHOD_CONNECT = "connect";

    public static final String METHOD_CREATE_NEW_ACCOUNT = "createNewAccount";
    public static final String METHOD_GET_ACCOUNT_INFO = "getAccountInfo";
    public static final String METHOD_SET_ACCOUNT_INFO = "setAccountInfo";

    public static final String METHOD_RETRIEVE_PASSWORD = "retrievePassword";
    public static final String METHOD_SET_PASSWORD = "setPassword";

    public static final String METHOD_REGISTER_CARD = "registerCard";
    public static final String METHOD_ORDER_CARD = "orderCard";
    public static final String METHOD_BLOCK_CARD = "blockCard";
    public static final String METHOD_RELOAD_CARD = "reloadCard";
    public static final String METHOD_GET_CARD_INFO = "getCardInfo";

    public static final String METHOD_GET_ALL_TRANSACTIONS = "getAllTransactions";
    public static final String METHOD_GET_RELOAD_TRANSACTIONS = "getReloadTransactions";
    public static final String METHOD_GET_PAYMENT_TRANSACTIONS = "getPaymentTransactions";

    public static final String METHOD_GET_ALL_STATIONS = "getAllStations";
    public static final String METHOD_GET_NEAR_COORD_STATIONS = "getNearCoordStation";
    public static final String METHOD_GET_NEAR_POSTAL_CODE_STATIONS = "getNearPostalCodeStation";
    public static final String METHOD_GET_NEAR_NAME_STATIONS = "getNearNameStation";

    /** STANDARD INVOCATION METHOD **/
    @SuppressWarnings("unchecked")
    public static Vector<SoapObject> invokeMethod(String url, String methodName, Map<String, String> args, Map<String, Object> mappings) {

        SoapObject soapObject = getSoapObject(methodName);

        // Arguments become child properties in the map's iteration order, so use an ordered map
        // such as LinkedHashMap if the service cares about parameter order. A null map sends the
        // operation with no arguments.
        if(args != null) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                soapObject.addProperty(entry.getKey(), entry.getValue());
            }
        }

        SoapSerializationEnvelope envelope = getEnvelope(soapObject);

        // Each entry maps a remote type name to a Java class so ksoap2 can build that class from
        // the response. A value that is not a Class throws ClassCastException here, before any
        // request is sent.
        if(mappings != null) {
            for (Map.Entry<String, Object> entry : mappings.entrySet()) {
                envelope.addMapping(NAMESPACE, entry.getKey(), (Class<?>) entry.getValue());
            }
        }

        return makeCall(url, envelope, NAMESPACE, methodName);

    }

    public static SoapObject invokeSimpleMethod(String url, String methodName, Map<String, String> args, Map<String, Object> mappings) {

        SoapObject soapObject = getSoapObject(methodName);

        if(args != null) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                soapObject.addProperty(entry.getKey(), entry.getValue());
            }
        }

        SoapSerializationEnvelope envelope = getEnvelope(soapObject);

        if(mappings != null) {
            for (Map.Entry<String, Object> entry : mappings.entrySet()) {
                envelope.addMapping(NAMESPACE, entry.getKey(), (Class<?>) entry.getValue());
            }
        }

        return makeSimpleCall(url, envelope, NAMESPACE, methodName);

    }


    public static SoapObject getSoapObject(String methodName)
    {
        return new SoapObject(NAMESPACE, methodName);
    }

    public static SoapSerializationEnvelope getEnvelope(SoapObject soapObject) {

        SoapSerializationEnvelope serializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        serializationEnvelope.setOutputSoapObject(soapObject);

        return serializationEnvelope;

    }

    // returns null when the call fails
    @SuppressWarnings("unchecked")
    public static Vector<SoapObject> makeCall(String url, SoapSerializationEnvelope envelope, String nameSpace, String methodName) {
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
        // debug keeps the raw request and response text on the transport for inspection.
        androidHttpTransport.debug=true;
        Vector<SoapObject> res = null;

        try {
            androidHttpTransport.call(methodName, envelope);
            // A response that is not a Vector, such as a single object, fails this cast and is
            // caught, so the method returns null just as it does for a network error or a SOAP
            // error response.
            res = (Vector<SoapObject>) envelope.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // returns null when the call fails
    public static SoapObject makeSimpleCall(String url, SoapSerializationEnvelope envelope, String nameSpace, String methodName) {
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
        androidHttpTransport.debug=true;
        SoapObject res = null;

        try {
            androidHttpTransport.call(methodName, envelope);
            // Here a Vector or primitive response fails the cast and likewise yields null.
            res = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


}
