/*
 * Registers users and saves new clients by posting form data to the sync server with Apache
 * HttpClient. registraUsuario reports only whether the reply parses as a JSON array.
 * saveNuevoCliente stores the surname in shared preferences and asks the server for the client key
 * by mail. It then calls saveNuevoClienteIntoSQLite, which inserts the client, links it to the
 * device rows and sends the dispositivos table. Network, I/O and JSON failures are printed and
 * become false.
 */
package com.ralneno.plantilla.dao.reservas;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Usuario;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAOReservasAPI implements DAOReservas {
    DBHelper dbHelper;
    Context context;
    SQLiteDatabase sqLiteDatabase;
    SincronizationHelper sincronizationHelper;
    public DAOReservasAPI(Context context){
        this.context=context;
        dbHelper=new DBHelper(context);
        sincronizationHelper = new SincronizationHelper(context);
        // Only this field's helper is initialised with the database name, and
        // saveNuevoClienteIntoSQLite uses it to send data.
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
    }

    @Override
    public Boolean registraUsuario(Usuario usuario) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String responseString=null;
        try {
            // This local helper is not passed through initHelperClass and is used here only to
            // read the alternate group id.
            SincronizationHelper sincronizationHelper= new SincronizationHelper(this.context);
            HttpPost httpPost = new HttpPost("http://www.sync-server.example/utilidades/reservas/registro.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("nombre", usuario.getNombre()));
            nameValuePairs.add(new BasicNameValuePair("apellidos", usuario.getApellidos()));
            nameValuePairs.add(new BasicNameValuePair("fecha_nacimiento", usuario.getFechaNacimiento()));
            nameValuePairs.add(new BasicNameValuePair("sexo", usuario.getSexo()));
            nameValuePairs.add(new BasicNameValuePair("telefono", usuario.getTelefono()));
            nameValuePairs.add(new BasicNameValuePair("mail", usuario.getEmail()));
            nameValuePairs.add(new BasicNameValuePair("password", usuario.getPassword()));
            nameValuePairs.add(new BasicNameValuePair("grupo_alt", sincronizationHelper.getIdGrupoAltApp()));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // The call blocks until the server replies, so on Android it must run off the main
            // thread.
            HttpResponse response = httpClient.execute(httpPost);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            out.close();
            responseString = out.toString();
            // The first two characters of the body are dropped before parsing; for example, a body
            // "xx[...]" becomes "[...]".
            responseString=responseString.substring(2);
            //una respuesta JSON válida indica registro correcto (devuelve true)
            new JSONArray(responseString);
            return true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Boolean saveNuevoCliente(Usuario usuario) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String responseString=null;
        try {
            SincronizationHelper sincronizationHelper= new SincronizationHelper(this.context);
            // The surname is written with commit(), synchronously, before any network call, so it
            // stays stored even if the key lookup fails.
            SharedPreferences preferences=context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(context.getString(R.string.preference_cliente_apellido),usuario.getApellidos());
            editor.commit();

            //pedimos la clave de cliente al servidor (mediante el mail)
            HttpPost httpPost = new HttpPost("http://www.sync-server.example/utilidades/reservas/getClaveCliente.php");
            // Only the mail and the alternate group id are sent for the key lookup.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mail", usuario.getEmail()));
            nameValuePairs.add(new BasicNameValuePair("grupo_alt", sincronizationHelper.getIdGrupoAltApp()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            out.close();
            responseString = out.toString();
            responseString=responseString.substring(2);
            JSONArray jsonArray = new JSONArray(responseString);
            // An empty array makes getJSONObject(0) throw JSONException, so nothing is written
            // locally and false is returned.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // For example, [{"clave":"k1"}] left after stripping gives clavePadre k1, which
            // becomes the user's client key.
            String clavePadre = jsonObject.getString("clave");

            //guardamos esa clave en el usuario
            usuario.setClaveCliente(clavePadre);

            //Guardamos el cliente en la base de datos local
            saveNuevoClienteIntoSQLite(usuario);
            // Reached only after the client has been written to the local database and the device
            // table sent.
            return true;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * usuario must already carry the key from the server, since it is stored both as clave in
     * clientes and as cliente in dispositivos. The update has no where clause, so every
     * dispositivos row gets this client and enviado=0.
     */
    private void saveNuevoClienteIntoSQLite(Usuario usuario){
        sqLiteDatabase=dbHelper.getWritableDatabase();
        //primero guardamos el usuario
        sqLiteDatabase.execSQL("insert into clientes (" +
                "clave, nombre, apellidos, fecha_nacimiento, sexo, telefono, mail, password) " +
                "values (?,?,?,?,?,?,?,?)",
                new Object[]{
                        usuario.getClaveCliente(),
                        usuario.getNombre(),
                        usuario.getApellidos(),
                        usuario.getFechaNacimiento(),
                        usuario.getSexo(),
                        usuario.getTelefono(),
                        usuario.getEmail(),
                        usuario.getPassword()}
        );
        //relacionamos ese cliente con el dispositivo de la app
        sqLiteDatabase.execSQL("update dispositivos set cliente=?, enviado=0", new Object[]{usuario.getClaveCliente()});
        //enviamos de nuevo la tabla dispositivos al servidor
        sincronizationHelper.enviaDatos("plantilla", "dispositivos", "http://www.sync-server.example/web/inserta_campo.php");
        // The database is closed only after enviaDatos returns.
        sqLiteDatabase.close();
    }
}
