/*
 * Runs the whole request on the calling thread with a new DefaultHttpClient per call, reading the
 * body as UTF-8 and logging it before splitting.
 */
package com.soldezo.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Fetches a URL and splits the body into a JSONArray of strings. A status other than 200 or any
 * network error returns null.
 */
public class Json {

    public JSONArray getJson(String url) {

        InputStream is = null;
        try{
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            // The status is checked after the stream is opened, so a non-200 response closes it
            // before returning null.
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                is.close();
                return null;
            }
        }catch(Exception e){
            return null;
        }

        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);    
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {    
                // readLine drops line breaks and none are added back, so a multi-line body becomes
                // one line.
                sb.append(line +"");
            }
            is.close();
            String json = sb.toString();
            Log.d("Json","statusaccc 0 : "+json.charAt(0));
            Log.d("Json","statusaccc 1 : "+json.charAt(1));
            Log.d("Json","statusaccc -1 : "+json.charAt(json.length()-1));
            Log.d("Json","statusaccc33 : "+json);
            Log.d("Json","statusaccc34 : "+sb.toString());

            // Two characters come off each end before splitting on every comma, with no JSON
            // parsing. A four-character body leaves an empty string and a one-element array;
            // shorter bodies make charAt or substring throw, which the catch turns into null.
            String unwrapString = json.substring(2,json.length()-2);
            String[] parts = unwrapString.split(",");

            return new JSONArray(parts);
        } catch (Exception e) {
            Log.d("Json","statusaccc34 iujty "+e.toString());
            try{ is.close(); }catch(Exception closeError){}
            return null;
        }
    }
}
