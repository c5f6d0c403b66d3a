package com.renterio.pl.econet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Komunikacja z serwerem odbywa się w klasie wykorzystującej klasę HttpsUrlConnection
 * Klasa ta zawiera otwartą metodę {@link #send} wykorzystywaną do przesłania żądania i odebrania odpowiedzi od serwera.
 */

public class EconetHttpsServerConnection {
    /**
     * Referencja do certyfikatu
     */
    Certificate ca;
    /**
     * Referencja do obiektu weryfikującego nazwę hosta żądania połączenia z hostem z otrzymanego certyfikatu
     */
    HostnameVerifier hostnameVerifier = null;
    /**
     * Referencja do kontekstu SSL
     */
    SSLContext context = null;
    /**
     * Stays empty when the package info cannot be read, and is then sent as an empty header.
     */
    String appVersion = "";
    /**
     * Pole przechowuje dane uwierzytelnieniowe (token)
     */
    String authData;

    /**
     * Konstruktor klasy przyjmuje token i odczytuje wersję aplikacji
     * @param ctx Kontekst urządzenia
     * @param token Token zawierający dane uwierzytelnieniowe
     */
    EconetHttpsServerConnection(Context ctx, String token) {
        authData = token;

        try
        {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Metoda przesyła żądanie GET i zwraca odpowiedź od strony serwera
     * @param url Adres, pod jaki wysłać żądanie
     * @return Zawartość odebranej strony
     */
    public String send(URL url) {
        // An empty string is returned on any I/O failure; on success the body is followed by the
        // status code.
        String response = "";
        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // The custom SSL context and verifier are applied only when they have been set;
            // otherwise the platform defaults apply.
            if(context != null)
                urlConnection.setSSLSocketFactory(context.getSocketFactory());
            if(hostnameVerifier != null)
                urlConnection.setHostnameVerifier(hostnameVerifier);

            urlConnection.setRequestProperty("Authorization", authData);
            urlConnection.setRequestProperty("AppVersion", appVersion);
            urlConnection.setRequestProperty("ProducerID", Integer.toString(0));
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            response = printContent(urlConnection);
        }
        catch (java.io.IOException e)
        {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Metoda prześle żądanie typu POST.
     */
    public String sendTokenPost(URL url, String urlParameters) {
        // Callers can tell a transport failure by the "CONNECTION_ERROR" string instead of an
        // exception.
        String response = "CONNECTION_ERROR";
        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            if(context != null)
                urlConnection.setSSLSocketFactory(context.getSocketFactory());
            if(hostnameVerifier != null)
                urlConnection.setHostnameVerifier(hostnameVerifier);
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty ("APP_VERSION", appVersion);
            urlConnection.setRequestProperty ("PRODUCER_ID", Integer.toString(0));
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            // The body is sent as the UTF-8 bytes whose count is declared here.
            byte[] body = urlParameters.getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(body.length));
            urlConnection.setRequestProperty("Content-Language", "en-US");

            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (
                    urlConnection.getOutputStream ());
            wr.write (body);
            wr.flush ();
            wr.close ();

            response = printContent(urlConnection);
        } catch (IOException e) {
            return "CONNECTION_ERROR";
        }
        return response;
    }

    /**
     * Returns the body lines plus the status code on 200/201, only the status on 403, an empty
     * string for other codes, and "nodata" on I/O error or a null connection.
     */
    private String printContent(HttpsURLConnection con){
        if(con!=null){
            try {
                int status = con.getResponseCode();
                StringBuilder response = new StringBuilder();
                switch (status)
                {
                    case 200:
                    case 201:
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null)
                        {
                            // Each line is followed by a newline, so the status code is appended
                            // on its own final line.
                            response.append(line).append("\n");
                        }
                        br.close();
                        response.append(status);
                        return response.toString();
                    case 403:
                        response.append(status);
                        return response.toString();
                }
                return response.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return "nodata";

    }
}
