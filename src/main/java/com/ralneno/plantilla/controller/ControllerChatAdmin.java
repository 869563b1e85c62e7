/*
 * Checks in the background whether a user's credentials grant chat-admin rights for this app's
 * group. The constructor prepares a SincronizationHelper bound to the configured database so the
 * group id can be read. doInBackground posts group, user and password as a UTF-8 form to a backend
 * script and maps the text reply to a Boolean.
 */
package com.ralneno.plantilla.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.UserLogin;
import com.ralneno.plantilla.utils.StreamToString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ControllerChatAdmin extends AsyncTask<UserLogin,Void,Boolean> {

    private SincronizationHelper sincronizationHelper;

    public ControllerChatAdmin(Context context){
        sincronizationHelper=new SincronizationHelper(context);
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
    }

    @Override
    protected Boolean doInBackground(UserLogin... params) {

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://www.backend.example/web/check_admin_chat.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("grupo", sincronizationHelper.getIdGrupoApp()));
            // Only the first UserLogin passed to execute is used; any further arguments are
            // ignored.
            nameValuePairs.add(new BasicNameValuePair("user", String.valueOf(params[0].getUser())));
            nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(params[0].getPassword())));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse respEnvio = httpclient.execute(httppost);
            HttpEntity entity = respEnvio.getEntity();
            InputStream is = entity.getContent();
            String resultado = StreamToString.transform(is);
            // The reply is tested for "0" before "1", so a body containing both digits yields
            // false, and a body with neither falls through to false.
            if(resultado.contains("0")){
                return false;
            }else if(resultado.contains("1")){
                return true;
            }
        } catch (Exception e) {
            // Any failure, including a network error or execute called with no argument, is logged
            // and ends in false, so callers cannot tell an error from a refusal.
            Log.e("error", "peticion chat admin");

        }
        return false;
    }
}
