/*
 * Runs a username/password login against a URL chosen by isProd, then reports the outcome through
 * an SSLLoginProtocol callback. makeLogin starts an AsyncTask whose background step builds the URL
 * and calls makeCall. makeCall posts the credentials through SSLCall, copies its cookies and body
 * into public fields and reads the JSON status. onPostExecute then dispatches to the callback on
 * the UI thread. Callers set callback, credentials, codes and isProd before makeLogin, and read
 * the result fields once a callback fires.
 */
package com.veltetix.portalemobile.ssl;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.veltetix.portalemobile.main.Globals;

public class SSLLogin {

    /**
     * Must be non-null before makeLogin, since onPostExecute calls it without a check.
     */
    public SSLLoginProtocol callback = null;

    /**
     * Overwritten by the background task on each makeLogin, so a value set by the caller is not
     * used on that path.
     */
    public String sslUrl = "";
    public String username = "";
    public String password = "";

    /**
     * These two codes decide which extra callback follows a valid login; see onPostExecute.
     */
    public String codiceVESE = "";
    public String codiceAWP = "";


    public boolean isProd = false;

    public String cookieString = null;
    public String cookieDomain = null;
    public String textResponse = null;
    public boolean isValidLogin = false;
    public boolean isLoggedIn = false;
    public String errorMessage = "";


    /**
     * Each call creates a new task, since an AsyncTask instance can run only once; the string
     * argument is ignored by doInBackground.
     */
    public void makeLogin() {
        new MakeAsyncSSLCall().execute("");
    }


    private class MakeAsyncSSLCall extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Runs off the UI thread, so the blocking network call in makeCall happens here and
            // not in onPostExecute.
            sslUrl = Globals.url(isProd ? Globals.ltmLoginURLProd : Globals.ltmLoginURLStage);

            makeCall();

            return null;

        }


        @Override
        protected void onPostExecute(String result) {


            // chiamo callback della callback/pattern originaria
            callback.performLOGIN();

            // performLOGIN fires first on every outcome. A valid login with VESE set and AWP empty
            // then goes to performVESE, and one with both set goes to performVESEAWP. With VESE
            // empty there is no further call even if AWP is set, while a failed login passes
            // errorMessage to performERROR.
            if (isValidLogin) {

                if (!codiceVESE.isEmpty() && codiceAWP.isEmpty()) {
                    callback.performVESE(codiceVESE);
                } else if (!codiceVESE.isEmpty() && !codiceAWP.isEmpty()) {
                    callback.performVESEAWP(codiceVESE, codiceAWP);
                }

            } else {
                callback.performERROR(errorMessage);
            }

            super.onPostExecute(result);

        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    // form-encodes a POST parameter value
    private static String encode(String value) {
        // String.valueOf turns a null value into the text "null", so a null username is sent as
        // userName=null; UTF-8 is a charset every Java platform must support, so the unencoded
        // fallback is not expected to run.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Resets all result fields first, so a failed call leaves isValidLogin false with the message
     * "Can't connect !" and keeps no body or cookies from an earlier login.
     */
    public void makeCall() {

        isValidLogin = false;
        isLoggedIn = false;
        errorMessage = "Can't connect !";

        textResponse = "";
        cookieString = "";
        cookieDomain = "";

        SSLCall call = new SSLCall();

        // Values are URL-encoded so characters like & or = in a password cannot split the form
        // body; for example "a&b" is sent as a%26b.
        if (call.call(sslUrl, "userName=" + encode(username) + "&password=" + encode(password))) {

            errorMessage = "";
            textResponse = call.response;
            cookieDomain = call.cookieDomain;
            cookieString = call.cookieString;

            // A missing status key, a missing message on failure or a body that is not JSON all
            // throw JSONException and end with the generic error; isValidLogin stays false in each
            // of these cases.
            try {
                JSONObject jsonObj = new JSONObject(textResponse);
                // The status is compared ignoring case, so "SUCCESS" also counts as a valid login.
                isValidLogin = jsonObj.getString("status").equalsIgnoreCase("success");
                if (isValidLogin) {
                    isLoggedIn = true;
                    errorMessage = "";
                } else {
                    errorMessage = jsonObj.getString("message");
                }
            } catch (JSONException err) {
                errorMessage = "Errore durante l'accesso al Portale Mobile!";
            }
        }

    }


    public void makeCall_() {

        try {
            isValidLogin = false;
            isLoggedIn = false;
            errorMessage = "Can't connect !";
            textResponse = "";
            cookieString = "";
            cookieDomain = "";
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            DefaultHttpClient httpClient = (DefaultHttpClient) WebClientDevWrapper.getNewHttpClient();

            HttpPost httpPost = new HttpPost(sslUrl);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            // Aggiunta parametri al POST
            nameValuePairs.add(new BasicNameValuePair("userName", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response;

            response = httpClient.execute(httpPost);

            //Get Cookies
            CookieStore cookieStore = httpClient.getCookieStore();
            List<Cookie> cookies = cookieStore.getCookies();

            for (Cookie cookie : cookies) {
                cookieDomain = cookie.getDomain();
                cookieString = cookie.getName() + "=" + cookie.getValue()
                        + "; domain=" + cookieDomain;
            }

            // Get hold of the response entity
            HttpEntity entity = response.getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (textResponse == null) {
                    textResponse = "";
                } else {
                    textResponse += "\n";
                }
                textResponse += line;
            }
            reader.close();

            try {
                JSONObject jsonObj = new JSONObject(textResponse);
                isValidLogin = jsonObj.getString("status").equalsIgnoreCase("success");
                if (isValidLogin) {
                    isLoggedIn = true;
                    errorMessage = "";
                } else {
                    errorMessage = jsonObj.getString("message");
                }
            } catch (JSONException err) {
                errorMessage = "Errore durante l'accesso al Portale Mobile!";
            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}
