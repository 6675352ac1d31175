package fr.sysato.kiwhipass.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.R;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ConnectivityUtils {

    private static final String url = "http://www.backend.example/";

    public boolean isNetworkAvailable(Context ctx) {

        boolean isNetworkAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no connected active network, this returns false without pinging.
        if (ni != null && ni.isConnected()) {
            // Network is available, but is it working?
            try {
                // get() blocks the calling thread until the ping ends, bounded by the client
                // timeouts. An interruption or task failure leaves the result false.
                isNetworkAvailable = new Ping().execute(url).get();
            } catch (InterruptedException | ExecutionException ignored) {
            }
        }

        return isNetworkAvailable;
    }

    public static void showConnexionErrorMessageToast(Context ctx) {

        Toast.makeText(ctx, R.string.connexionError, Toast.LENGTH_LONG).show();
    }

    /**
     * Ping and AsyncTask in order to determine if the app can reach the backend server
     */
    class Ping extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... hostname) {
            try {
                // Connect gives up after 2 s; read and write after 3 s each.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(2000, TimeUnit.MILLISECONDS)
                        .readTimeout(3000, TimeUnit.MILLISECONDS)
                        .writeTimeout(3000, TimeUnit.MILLISECONDS)
                        .build();

                Request request = new Request.Builder().url(url).build();
                // Any HTTP response, even an error status, counts as reachable. Only an
                // IOException gives false. The answer is closed at once: only its arrival counts.
                client.newCall(request).execute().close();
                return true;
            } catch (IOException ignored) {
                return false;
            }
        }
    }
}
