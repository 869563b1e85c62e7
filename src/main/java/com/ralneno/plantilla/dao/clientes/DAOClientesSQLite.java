/*
 * Handles the app's client: it checks credentials, fetches and stores the client's data, and
 * pushes password and profile changes, mixing HTTP POSTs to reservation scripts with writes to the
 * local clientes and dispositivos tables. On one path, getClienteDataFromEmailAndGroup parses the
 * server's JSON into a Cliente, inserts it and copies its details into dispositivos before
 * SincronizationHelper.enviaDatos sends that table. getClienteFromDispositivo later reads the
 * first stored row back. Methods that touch the database open a fresh handle into the shared
 * sqLiteDatabase field. Network or parse errors are printed and reported only as false or not at
 * all.
 */
package com.ralneno.plantilla.dao.clientes;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.SincronizationHelper;
import com.ralneno.plantilla.model.Cliente;
import com.ralneno.plantilla.utils.EncryptionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAOClientesSQLite implements DAOClientes {

    Context context;
    SincronizationHelper sincronizationHelper;
    DBHelper dbHelper;
    /**
     * Reassigned by every method that touches the database and closed at the end of that method,
     * so it carries no open handle between successful calls.
     */
    SQLiteDatabase sqLiteDatabase;

    public DAOClientesSQLite(Context context) {
        this.context = context;

        this.dbHelper = new DBHelper(context);

        this.sincronizationHelper = new SincronizationHelper(context);
        // The sync helper gets the database name from string resources; it supplies the group ids
        // and the enviaDatos upload used below.
        sincronizationHelper.initHelperClass(context.getString(R.string.database_name));
    }

    /**
     * Posts the email, password and alternate group id to the login script and accepts the login
     * only if the returned HTML contains the Reservas page title; any other page, or any caught
     * exception, gives false.
     */
    @Override
    public Boolean isClienteValido(String email, String password) {
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost("http://www.servidor.example/utilidades/reservas/login.php");

        try {
            // Add your data
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("usuario", email));
            postValues.add(new BasicNameValuePair("password", password));
            postValues.add(new BasicNameValuePair("grupo", sincronizationHelper.getIdGrupoAltApp()));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole response body is buffered in memory so it can be searched as one string.
            response.getEntity().writeTo(out);
            out.close();

            if (out.toString().contains("<title>Reservas</title>")) {
                return true;
            } else {
                return false;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only the first row of clientes is used; with no rows the result is null.
     */
    @Override
    public Cliente getClienteFromDispositivo() {
        Cliente cliente = null;
        sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from clientes", null);
        if (cursor.getCount() != 0) {
            cursor.moveToNext();
            cliente = buildCliente(cursor);
        }
        cursor.close();
        sqLiteDatabase.close();
        return cliente;
    }

    /**
     * Fetches the client matching the email and alternate group, attaches the given password and
     * stores it locally; nothing is stored if the request or parsing throws.
     */
    @Override
    public void getClienteDataFromEmailAndGroup(String mail, String password) {

        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost("http://www.servidor.example/utilidades/reservas/getClienteFromEmailGrupo.php");

        try {

            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("mail", mail));
            postValues.add(new BasicNameValuePair("grupo_alt", sincronizationHelper.getIdGrupoAltApp()));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            out.close();

            // The first two characters of the body are dropped before the rest is parsed as a JSON
            // array.
            String responseString = out.toString().substring(2);


            JSONArray jsonArray = new JSONArray(responseString);
            // Only the first element of the array is used; an empty array throws JSONException,
            // which is caught below, so nothing is saved.
            Cliente cliente = buildClienteFromJSONObject(jsonArray.getJSONObject(0));
            cliente.setPassword(password);

            saveNuevoClienteIntoSQLite(cliente);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the password from a client
     */
    @Override
    public Boolean updatePasswordFromCliente(Cliente cliente) {

        // The local copies change only after the server answers 200 OK; any other status returns
        // false and leaves the preferences and the clientes table untouched.
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost("http://www.servidor.example/utilidades/reservas/changePasswordCliente.php");

        try {
            // Add your data
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("mail", cliente.getMail()));
            postValues.add(new BasicNameValuePair("password", cliente.getPassword()));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));

            // Execute HTTP Post Request
            if (httpclient.execute(httppost).getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }

            // The preference keeps the MD5 of the new password from EncryptionHelper, while the
            // clientes row below receives the password as given.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(context.getString(R.string.preference_reserva_password), EncryptionHelper.md5(cliente.getPassword()));
            editor.commit();

            sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.execSQL("update clientes set password=? where clave=?", new Object[]{cliente.getPassword(), cliente.getClave()});
            sqLiteDatabase.close();
            return true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Actualiza los datos de un cliente
     */
    @Override
    public void updateCliente(Cliente cliente) {

        // Sends the profile to the server without checking the response status, then mirrors it
        // into the local tables whatever the server answered.
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost("http://www.servidor.example/utilidades/reservas/updateCliente.php");

        try {
            // Add your data
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            // Fields go under the server's column names; the regex turns a stored birth date like
            // 17-05-1990 into 1990-05-17, and a value that does not match the pattern exactly is
            // sent as stored.
            postValues.add(new BasicNameValuePair("clave", cliente.getClave()));
            postValues.add(new BasicNameValuePair("grupo_alt", sincronizationHelper.getIdGrupoAltApp()));
            postValues.add(new BasicNameValuePair("nombre", cliente.getNombre()));
            postValues.add(new BasicNameValuePair("apellidos", cliente.getApellidos()));
            // en el dispositivo la fecha es dd-MM-yyyy; al servidor va yyyy-MM-dd
            postValues.add(new BasicNameValuePair("fecha_nacimiento", cliente.getFechaNacimiento().replaceAll("^(\\d{2})-(\\d{2})-(\\d{4})$", "$3-$2-$1")));
            postValues.add(new BasicNameValuePair("sexo", String.valueOf(cliente.getSexo())));
            postValues.add(new BasicNameValuePair("telefono", cliente.getTelefono()));
            postValues.add(new BasicNameValuePair("mail", cliente.getMail()));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));

            // Execute HTTP Post Request
            httpclient.execute(httppost);

            if (dbHelper == null) {
                dbHelper = new DBHelper(context);
            }
            sqLiteDatabase = dbHelper.getWritableDatabase();

            // Neither update has a where clause, so every row of clientes and of dispositivos
            // receives these values.
            sqLiteDatabase.execSQL("update clientes set nombre=?, apellidos=?, fecha_nacimiento=?, sexo=?, telefono=?, mail=?",
                    new Object[]{cliente.getNombre(), cliente.getApellidos(), cliente.getFechaNacimiento(),
                            String.valueOf(cliente.getSexo()), cliente.getTelefono(), cliente.getMail()});

            // Resetting enviado to 0 comes before the enviaDatos call that sends the dispositivos
            // table; nick joins name and surnames with a space, so Ana and Ruiz Gil give Ana Ruiz
            // Gil.
            sqLiteDatabase.execSQL("update dispositivos set enviado=0, cliente=?, mail=?, nombre=?, nick=?, f_nacimi=?, telefono=?",
                    new Object[]{cliente.getClave(), cliente.getMail(), cliente.getNombre(),
                            cliente.getNombre() + " " + cliente.getApellidos(), cliente.getFechaNacimiento(), cliente.getTelefono()});
            sincronizationHelper.enviaDatos("plantilla", "dispositivos", "http://www.servidor.example/web/inserta_campo.php");
            sqLiteDatabase.close();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the current cursor row by column name; the cursor must already be positioned on a row.
     */
    private Cliente buildCliente(Cursor cursor) {
        Cliente cliente = new Cliente();
        cliente.setClave(cursor.getString(cursor.getColumnIndex("clave")));
        cliente.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        cliente.setApellidos(cursor.getString(cursor.getColumnIndex("apellidos")));
        cliente.setFechaNacimiento(cursor.getString(cursor.getColumnIndex("fecha_nacimiento")));
        cliente.setSexo(cursor.getInt(cursor.getColumnIndex("sexo")));
        cliente.setMail(cursor.getString(cursor.getColumnIndex("mail")));
        cliente.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        cliente.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
        return cliente;
    }

    /**
     * Builds a Cliente from one server JSON object; a missing key throws JSONException, and the
     * password is left for the caller to set.
     */
    private Cliente buildClienteFromJSONObject(JSONObject jsonObject) throws JSONException {
        Cliente cliente = new Cliente();
        cliente.setClave(jsonObject.getString("clave"));
        cliente.setNombre(jsonObject.getString("nombre"));
        cliente.setApellidos(jsonObject.getString("apellidos"));
        // parseamos la fecha para ponerla bien
        String fechaDB = jsonObject.getString("fecha_nacimiento").split(" ")[0];
        String[] items = fechaDB.split("-");
        String fechaDeNacimiento = items.length == 3 ? items[2] + "-" + items[1] + "-" + items[0] : fechaDB;
        cliente.setFechaNacimiento(fechaDeNacimiento);
        cliente.setSexo(jsonObject.getInt("sexo"));
        cliente.setMail(jsonObject.getString("mail"));
        cliente.setTelefono(jsonObject.getString("telefono"));
        return cliente;
    }

    /**
     * Inserta en el propio móvil el nuevo cliente y actualiza la tabla dispositivos
     */
    private void saveNuevoClienteIntoSQLite(Cliente cliente) {

        // Inserts the client, then overwrites the device fields with its details and resets
        // enviado before enviaDatos sends the dispositivos table.
        sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("insert into clientes (clave, nombre, apellidos, fecha_nacimiento, sexo, telefono, mail, password) " +
                        "values (?,?,?,?,?,?,?,?)",
                new Object[]{cliente.getClave(), cliente.getNombre(), cliente.getApellidos(), cliente.getFechaNacimiento(),
                        String.valueOf(cliente.getSexo()), cliente.getTelefono(), cliente.getMail(), cliente.getPassword()});
        sqLiteDatabase.execSQL("update dispositivos set enviado=0, cliente=?, mail=?, nombre=?, nick=?, f_nacimi=?, telefono=?",
                new Object[]{cliente.getClave(), cliente.getMail(), cliente.getNombre(),
                        cliente.getNombre() + " " + cliente.getApellidos(), cliente.getFechaNacimiento(), cliente.getTelefono()});
        // The upload runs while the local handle is still open; the handle is closed only after
        // enviaDatos returns.
        sincronizationHelper.enviaDatos("plantilla", "dispositivos", "http://www.servidor.example/web/inserta_campo.php");
        sqLiteDatabase.close();
    }

}
