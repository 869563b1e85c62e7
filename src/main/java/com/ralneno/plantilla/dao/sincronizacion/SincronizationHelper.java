/*
 * Synchronises local SQLite tables with a remote server through form-encoded HTTP POSTs that carry
 * JSON, and prepares the local database. initHelperClass has to run first: it copies the bundled
 * database from assets when it is absent, then creates dbHelper and sqlHandler, which most other
 * methods use directly. Outgoing rows with enviado=0 are collected by getTuplasPendientes and
 * posted by enviaDatos; on HTTP 200 those rows are marked as sent by their clave. Incoming data
 * goes from pideDatos through parseResult into the shared table field, which actualizaTabla then
 * upserts by clave. The inner AsyncTask classes run the network calls in the background, and the
 * version methods chain two controller tasks to apply SQL supplied by the server.
 */
package com.ralneno.plantilla.dao.sincronizacion;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.database.DBHelper;
import com.ralneno.plantilla.dao.sincronizacion.controller.GetVersionController;
import com.ralneno.plantilla.dao.sincronizacion.controller.GetVersionUpdatesController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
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

/**
 * Esta clase recibirá todo tipo de consultas referentes a la sincronización,
 * actualizacion de la base de datos.
 *
 */
public class SincronizationHelper {

    /*****FIELD*****/
    public SqlHandler sqlHandler;
    /**
     * Both this and sqlHandler stay null until initHelperClass runs, so query methods called
     * before that throw NullPointerException.
     */
    public DBHelper dbHelper;
    /**
     * Set on each parseResult call and read later by actualizaTabla, so it carries parsed server
     * rows from the background request to the database write.
     */
    GeneralTable table;
    /**
     * Source of the database path, the assets, the string resources and the connectivity service.
     */
    private Context context;

    /*****CONSTRUCTOR*****/
    public SincronizationHelper(Context context) {
        this.context = context;
    }

    /******METODOS******/

    /**
     * Obtiene los datos de la hora actual "año-mes-dia hora:minutos:segundos"
     */
    public String fechaActual() {
        // Formats the current time in the default locale's style, then parses it back with a fixed
        // day/month/year pattern. If that parse fails, the exception is only printed and c keeps
        // the current time it got from Calendar.getInstance(), so the result still shows the
        // current moment.
        String currentDateTimeString = DateFormat.getDateTimeInstance()
                .format(new Date());

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            c.setTime(sdf.parse(currentDateTimeString));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        int yearValue = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added; for example, the internal value 2 becomes
        // month 3.
        int monthValue = c.get(Calendar.MONTH) + 1;
        int dayValue = c.get(Calendar.DAY_OF_MONTH);
        int hourValue = c.get(Calendar.HOUR_OF_DAY);
        int minuteValue = c.get(Calendar.MINUTE);
        int secondValue = c.get(Calendar.SECOND);

        // Each part is padded to two digits, so month 3 becomes "03" and minute 7 becomes "07",
        // which gives the layout year-MM-dd HH:mm:ss.
        String year;
        if (yearValue < 10) {
            year = "0" + yearValue;
        } else {
            year = String.valueOf(yearValue);
        }

        String month;
        if (monthValue < 10) {
            month = "0" + monthValue;
        } else {
            month = String.valueOf(monthValue);
        }

        String day;
        if (dayValue < 10) {
            day = "0" + dayValue;
        } else {
            day = String.valueOf(dayValue);
        }

        String hour;
        if (hourValue < 10) {
            hour = "0" + hourValue;
        } else {
            hour = String.valueOf(hourValue);
        }

        String minute;
        if (minuteValue < 10) {
            minute = "0" + minuteValue;
        } else {
            minute = String.valueOf(minuteValue);
        }

        String second;
        if (secondValue < 10) {
            second = "0" + secondValue;
        } else {
            second = String.valueOf(secondValue);
        }

        return year + "-" + month + "-" + day + " "
                + hour + ":" + minute + ":" + second;
    }

   /**
     * Obtiene los datos del dia actual "año-mes-dia"
     */
    public String getDiaActual() {
        // Uses the same format-and-parse round trip as fechaActual, this time keeping only the
        // day, month and year.
        String currentDateTimeString = DateFormat.getDateTimeInstance()
                .format(new Date());

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            c.setTime(sdf.parse(currentDateTimeString));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // No padding is applied here, unlike fechaActual: month 3 and day 5 come out as "3" and
        // "5", so the result can be shorter than the padded form.
        return String.valueOf(c.get(Calendar.YEAR)) + "-"
                + String.valueOf(c.get(Calendar.MONTH) + 1) + "-"
                + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Prepara la base de datos y los helpers de acceso a ella
     */
    public void initHelperClass(String databaseName) {
        // checkDB runs before the helpers are built, so the file copied from assets already exists
        // when they are created.
        checkDB(databaseName);
        dbHelper = new DBHelper(context);
        sqlHandler = new SqlHandler(context, dbHelper);
    }

    /**
     * Test que comprueba si el dispositivo android tiene conexion a internet
     */
    public static Boolean checkInternetConnection(Context context) {

        // The result is true only when all three checks pass: there is an active network, it is
        // connected and it is available.
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo i = conMgr.getActiveNetworkInfo();
        if (i == null)
            return false;
        if (!i.isConnected())
            return false;
        if (!i.isAvailable())
            return false;
        return true;
    }

    /**
     * Initialises the helpers with the database name taken from the app's string resources.
     */
    protected void testDatabaseHelper() {
        this.initHelperClass(context.getString(R.string.database_name));
    }

    /********************CONEXIONES CON LA BBDD**********************/

    /**
     * Prepara y envia los datos en formato JSON al servidor sigiendo unos
     * parametros
     */
    public void enviaDatos(String nombreAplicacion, String nombreTabla, String urlInsertaCampo) {

        // Does blocking network I/O, which Android does not allow on the main thread, so it runs
        // through EnviaDatosOperation.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urlInsertaCampo);

        try {
            List<NameValuePair> postValues = new ArrayList<>();
            postValues.add(new BasicNameValuePair("aplicacion",
                    nombreAplicacion));
            postValues.add(new BasicNameValuePair("tabla", nombreTabla));
            // The same JSON string is kept and reused after the response, so only the claves that
            // were actually sent get marked; rows added between this read and the update keep
            // enviado=0.
            String json = getTuplasPendientes(nombreTabla);
            postValues.add(new BasicNameValuePair("json", json));


            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);


            HttpEntity entity = respuesta.getEntity();
            InputStream is = entity.getContent();
            // The response body is read and thrown away; only the status code decides the outcome.
            // StreamToString also closes the stream.
            StreamToString(is);

            // With any status other than 200, or any exception caught below, the rows stay at
            // enviado=0 and are picked up again on the next send.
            if (respuesta.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                setTodoEnviado(nombreTabla, new JSONArray(json));
            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    public void setTodoEnviado(String nombreTabla, JSONArray enviadas) throws JSONException {
        // One UPDATE runs per sent object, so an array of three objects issues three statements;
        // the enviado=0 guard means rows that are already marked are left alone.
        String query = "UPDATE " + nombreTabla + " SET enviado=1 WHERE enviado=0 AND clave=?;";
        for (int i = 0; i < enviadas.length(); i++) {
            // Each element needs a clave member; otherwise getString throws JSONException, and
            // rows later in the array stay unsent while the earlier updates remain.
            dbHelper.getWritableDatabase().execSQL(query, new Object[]{enviadas.getJSONObject(i).getString("clave")});
        }
        Log.e("actualizacion", "todos enviados");
    }

    /**
     * Este motodo devuelve todas las tuplas con enviado a 0 en formato JSON
     */
    private String getTuplasPendientes(String nombreTabla) throws JSONException {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The table name is concatenated into the SQL, so it must name a table that has an enviado
        // column.
        Cursor tuplas = db.rawQuery("select * from " + nombreTabla + " where enviado= 0;", null);
        tuplas.moveToFirst();
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < tuplas.getCount(); i++) {
            JSONObject tupla = new JSONObject();

            // Every column, including clave and enviado, becomes a JSON member with the column's
            // name and the value as text, giving one object per pending row.
            for (int j = 0; j < tuplas.getColumnCount(); j++) {

                // For a NULL column getString returns null, and JSONObject.put with a null value
                // removes the key, so NULL columns are left out of the object.
                tupla.put(tuplas.getColumnName(j), tuplas.getString(j));
            }

            jsonArray.put(tupla);
            tuplas.moveToNext();
        }

        tuplas.close();
        // The handle is closed at the end of each call; later methods open a new one through
        // dbHelper.
        db.close();
        Log.e("tuplas pendientes", jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Prepara y recibe los datos en formato JSON del servidor sigiendo unos
     * parametros en una tabla inicialmente
     */
    public void pideDatos(String nombreTabla, String timestamp, String urlActualiza, String filtro)
            throws IOException, JSONException {

        // Blocking network I/O that PideDatosOperation wraps; unlike enviaDatos, IO and JSON
        // errors are passed to the caller.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urlActualiza);

        List<NameValuePair> postValues = new ArrayList<>();
        postValues.add(new BasicNameValuePair("tabla", nombreTabla));
        postValues.add(new BasicNameValuePair("fecha", timestamp));
        postValues.add(new BasicNameValuePair("filtro", filtro));
        httppost.setEntity(new UrlEncodedFormEntity(postValues));
        HttpResponse respuesta = httpclient.execute(httppost);

        HttpEntity entity = respuesta.getEntity();
        InputStream is = entity.getContent();
        String resultado = StreamToString(is);
        // Only fills the shared table field; writing the rows to SQLite is left to actualizaTabla.
        parseResult(resultado);

    }

    /**
     * Procesa un string en formato JSON y ordena los datos que recibe del
     * servidor
     */
    private void parseResult(String result) throws JSONException {

        try {
            JSONObject jobject = new JSONObject(result);

            // The GeneralTable takes its name from the first key that keys() returns, while the
            // rows always come from the "items" array.
            table = new GeneralTable(jobject.keys().next());

            // Each element of items becomes one tuple that maps every key to its value as a
            // string; getString turns non-string values such as the number 5 into "5".
            JSONArray lista = jobject.getJSONArray("items");
            for (int i = 0; i < lista.length(); i++) {
                GeneralTableTupla tupla = new GeneralTableTupla();
                JSONObject jsonObject = lista.getJSONObject(i);

                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    tupla.addCampo(key, value);
                }

                table.addTupla(tupla);
            }

        } catch (Exception e) {
            // Reintenta ignorando el primer caracter de la respuesta
            try {
                // The second attempt parses the text from index 1 on, which handles a response
                // with one stray leading character before the opening brace.
                String s = result.substring(1);
                JSONObject jobject = new JSONObject(s);

                table = new GeneralTable(jobject.keys().next());

                JSONArray lista = jobject.getJSONArray("items");
                for (int i = 0; i < lista.length(); i++) {
                    GeneralTableTupla tupla = new GeneralTableTupla();
                    JSONObject jsonObject = lista.getJSONObject(i);

                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = jsonObject.getString(key);
                        tupla.addCampo(key, value);
                    }

                    table.addTupla(tupla);
                }
            } catch (Exception e1) {
                // Only the text of the second failure is kept in the thrown JSONException. By this
                // point table may already hold a partly filled GeneralTable from either attempt.
                throw new JSONException(e1.toString());
            }
        }

    }

    /**
     * Convierte un InputStream a String
     */
    public String StreamToString(InputStream is) {
        // Decodes with the platform's default charset and reads line by line, adding "\n" after
        // each line. CRLF endings therefore become LF, a non-empty result always ends with a
        // newline, and an empty stream gives "".
        String linea = "";
        StringBuilder total = new StringBuilder();

        // Creamos un objeto de tipo BufferedReader
        BufferedReader retornoR = new BufferedReader(new InputStreamReader(is));

        // Leemos mientras sea distinto de null
        try {

            while ((linea = retornoR.readLine()) != null) {

                total.append(linea + "\n");

            }

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Cerramos la entrada de datos
            try {
                // The stream is closed in every case, so callers cannot reuse it; after a read
                // error the text read so far is still returned.
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    /**
     * Obtiene el timestamp más reciente de una tabla que se le pasa como parámetro
     */
    public String getTimestampTabla(String nombreTabla, String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // id is escaped into a quoted literal, so 7 becomes '7', and String.valueOf turns a null
        // id into the text 'null'.
        String query = "select max(timestamp) from " + nombreTabla +
                " where id =" + DatabaseUtils.sqlEscapeString(String.valueOf(id));

        Cursor contenido = db.rawQuery(query, null);
        contenido.moveToFirst();

        // max() always returns exactly one row, which is null when nothing matches, so moveToFirst
        // succeeds even on an empty table.
        String lastTimestamp = contenido.getString(0);
        contenido.close();
        if (lastTimestamp != null) {
            Log.e("timestamp", lastTimestamp);
        }

        if (lastTimestamp == null) {
            // The fixed fallback value returned when the table has no timestamp for this id.
            lastTimestamp = "00-00-00";
        }
        db.close();

        return lastTimestamp;
    }

    /**
     * Devuelve el ultimo timestamp de una tabla
     */
    public String getMaxTimestamp(String tabla, String filtro) {
        String timestamp;
        try {
            // filtro is appended unchanged after deleted=0, so it must either be empty or start
            // with a connector such as "and ...".
            String sqlQuery = "SELECT max(timestamp) as timestamp FROM " + tabla
                    + " where deleted=0 " + filtro;
            Cursor cursor = sqlHandler.selectQuery(sqlQuery);
            cursor.moveToFirst();
            timestamp = cursor.getString(cursor
                    .getColumnIndex("timestamp"));
            cursor.close();
            // When nothing matches, timestamp is null and Log.e throws on a null message. That
            // exception, or any other failure such as sqlHandler still being null, ends in the
            // catch and gives the fallback value.
            Log.e("timestamp", timestamp);
        } catch (Exception e) {
            timestamp = "00-00-00";
        }

        return timestamp;
    }

    private void showItemsOnTable(String nombreTabla) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor contenido = db.rawQuery("select * from " + nombreTabla, null);
        contenido.moveToFirst();

        // The do-while reads the first row before any check, so the table must have at least one
        // row and a second column.
        do {
            Log.e("item", contenido.getString(1));
        } while (contenido.moveToNext());

        db.close();
    }

    /**
     * Devuelve los datos recibidos del servidor en el último pideDatos
     */
    public GeneralTable getTable() {
        // Null until parseResult has run on this instance; it holds whatever the most recent call
        // produced.
        return table;
    }

    /**
     * Actualiza una tabla con los datos recibidos del servidor
     */
    public void actualizaTabla(String nombreTabla) {

        // Upserts each received tuple by its clave: an existing key is updated in place, and a new
        // one is inserted with enviado=1 so server data is not posted back. This needs a
        // successful pideDatos first, and each tuple costs one SELECT plus one write.
        for (int i = 0; i < table.getTuplas().size(); i++) {
            GeneralTableTupla tupla = table.getTuplas().get(i);
            if (existeClave(nombreTabla, tupla)) {
                updateTupla(nombreTabla, tupla);
            } else {
                insertTupla(nombreTabla, tupla, true);
            }
        }

        Log.e("actualizaTabla", "actualizada");
    }

    /**
     * Devuelve si existe la clave de la tupla en una tabla
     */
    private Boolean existeClave(String nombreTabla, GeneralTableTupla tupla) {
        Boolean existe = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Only the row count matters here: any matching row, even a duplicate clave, counts as
        // existing.
        Cursor contenido = db.rawQuery("select * from " + nombreTabla
                + " where clave="
                + DatabaseUtils.sqlEscapeString(String.valueOf(tupla.getKey("clave"))) + ";", null);
        contenido.moveToFirst();
        if (contenido.getCount() > 0) {
            existe = true;
        }

        contenido.close();
        db.close();
        return existe;
    }

    /**
     * Inserta una tupla en una tabla
     *
     * @param server Si es true se sincroniza con los datos recibidos del servidor
     *               si es false se sincroniza con los datos que guardamos en el movil
     */
    public void insertTupla(String nombreTabla, GeneralTableTupla tupla, Boolean server) {
        String query = "insert into " + nombreTabla + " (";

        // The columns come from keySet and the values from values() of the same campos map, and
        // the nth column is paired with the nth value. This relies on both views iterating in the
        // same order.
        Set<String> keys = tupla.getCampos().keySet();
        Iterator<String> keysIterator = keys.iterator();

        // In server mode every column is followed by a comma, then enviado is appended with the
        // value 1. For example, campos {clave:k, nombre:n} gives insert into t
        // ("clave","nombre",enviado) values ('k','n',1);.
        if (server) {
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                query += quoteIdentifier(key);
                query += ",";
            }

            query += "enviado) values (";

            Collection<String> values = tupla.getCampos().values();
            Iterator<String> valuesIterator = values.iterator();
            while (valuesIterator.hasNext()) {
                String value = valuesIterator.next();
                // Each value is escaped into a quoted literal, and String.valueOf stores a null
                // value as the text 'null'.
                query += DatabaseUtils.sqlEscapeString(String.valueOf(value));
                if (valuesIterator.hasNext()) {
                    query += ",";
                } else {
                    query += ",1);";
                }
            }
        } else {
            // In local mode the columns and values are written exactly as given, so the caller has
            // to include enviado itself, as registrarTupla does with "0".
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                query += quoteIdentifier(key);
                if (keysIterator.hasNext()) {
                    query += ",";
                }
            }

            query += ") values (";

            Collection<String> values = tupla.getCampos().values();
            Iterator<String> valuesIterator = values.iterator();
            while (valuesIterator.hasNext()) {
                String value = valuesIterator.next();
                query += DatabaseUtils.sqlEscapeString(String.valueOf(value));
                if (valuesIterator.hasNext()) {
                    query += ",";
                } else {
                    query += ");";
                }
            }
        }

        Log.e("query", query);
        sqlHandler.executeQuery(query);

    }

    /**
     * Actualiza la tupla de una tabla
     */
    private void updateTupla(String nombreTabla, GeneralTableTupla tupla) {
        // Every field, clave included, is written back, and enviado changes only if it is one of
        // the fields. For example, {clave:k, nombre:n} gives update t SET "clave"='k',"nombre"='n'
        // where clave='k';.
        String query = "update " + nombreTabla + " SET ";

        Set<String> keys = tupla.getCampos().keySet();
        Iterator<String> keysIterator = keys.iterator();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            query += quoteIdentifier(key) + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(tupla.getCampos().get(key)));
            if (keysIterator.hasNext()) {
                query += ",";
            }
        }

        query += " where clave="
                + DatabaseUtils.sqlEscapeString(String.valueOf(tupla.getCampos().get("clave"))) + ";";

        Log.e("query", query);
        sqlHandler.executeQuery(query);

    }

    /**
     * Devuelve el nombre de columna entre comillas dobles para usarlo en SQL
     */
    private static String quoteIdentifier(String name) {
        // Doubling embedded double quotes keeps the whole name as one identifier, so a"b becomes
        // "a""b"; a null name becomes "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /************************METODOS DB**********************************/

    /**
     * Comprueba si la base de datos existe antes de copiarla desde los assets.
     */
    public void checkDB(String databaseName) {

        try {
            // getDatabasePath only works out the app's private database location and creates
            // nothing.
            File obj = context.getDatabasePath(databaseName);
            String fullPath = obj.getPath();

            File dirFile = obj.getParentFile();

            // Creates the parent directory when it is missing; the createNewFile call on that
            // same, now existing, path just returns false.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
                dirFile.createNewFile();
            }

            // The copy happens only when the file is absent, so an existing database, with its
            // local changes, is kept.
            if (!obj.exists()) {
                CopyDB(fullPath, databaseName);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copia la base de datos de la carpeta assets al fichero de la ruta indicada
     */
    public void CopyDB(String path, String databaseName) throws IOException {

        // The asset must have the same name as the database file. The copy goes in 1024-byte
        // chunks and stops when read returns 0 or -1.
        OutputStream databaseOutput = new FileOutputStream(path);
        byte[] buffer = new byte[1024];
        int length;
        InputStream databaseInput = context.getAssets().open(databaseName);
        while ((length = databaseInput.read(buffer)) > 0) {
            databaseOutput.write(buffer, 0, length);
            databaseOutput.flush();
        }
        databaseInput.close();
        databaseOutput.flush();
        databaseOutput.close();

    }

    /**
     * Registra un tupla nueva en la bbdd
     */
    private void registrarTupla(String nombreTabla) {
        // Builds a minimal local row with a random UUID clave, the current timestamp, deleted=0
        // and enviado=0. It is inserted with server=false so that enviado comes from the tuple,
        // and the next enviaDatos picks the row up.
        GeneralTableTupla tupla = new GeneralTableTupla();
        tupla.addCampo("clave", String.valueOf(UUID
                .randomUUID()));
        tupla.addCampo("timestamp", getTimestamp());
        tupla.addCampo("deleted", "0");
        tupla.addCampo("enviado", "0");

        insertTupla(nombreTabla, tupla, false);
    }

    /**
     * Obtiene los datos de la hora actual "año-mes-dia hora:minutos:segundos"
     */
    public String getTimestamp() {

        // Gives the same padded year-MM-dd HH:mm:ss layout as fechaActual, read straight from
        // Calendar; for example, hour 9, minute 5 and second 0 become 09:05:00.
        Calendar c = Calendar.getInstance();
        int seconds = c.get(Calendar.SECOND);
        int minutes = c.get(Calendar.MINUTE);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        String secondsText;

        if (seconds < 10) {
            secondsText = "0" + String.valueOf(seconds);
        } else {
            secondsText = String.valueOf(seconds);
        }

        String minutesText;
        if (minutes < 10) {
            minutesText = "0" + String.valueOf(minutes);
        } else {
            minutesText = String.valueOf(minutes);
        }

        String hoursText;
        if (hours < 10) {
            hoursText = "0" + String.valueOf(hours);
        } else {
            hoursText = String.valueOf(hours);
        }

        String dayText;
        if (day < 10) {
            dayText = "0" + String.valueOf(day);
        } else {
            dayText = String.valueOf(day);
        }

        String monthText;

        if (month < 10) {
            monthText = "0" + String.valueOf(month);
        } else {
            monthText = String.valueOf(month);
        }

        String yearText;

        if (year < 10) {
            yearText = "0" + String.valueOf(year);
        } else {
            yearText = String.valueOf(year);
        }

        return yearText + "-" + monthText + "-" + dayText + " " + hoursText
                + ":" + minutesText + ":" + secondsText;
    }

    /***************************************DISPOSITIVO******************************************/

    /**
     * Registra el dispositivo la primera vez o actualiza su ultima conexion,
     * y envia los datos al servidor
     */
    public void registerDevice() throws JSONException {

        // Initialises the helpers on every call, so this can be the first method used on a new
        // instance.
        initHelperClass(context.getString(R.string.database_name));

        String sqlQueryCount = "SELECT count(*) as contador FROM dispositivos";
        Cursor cContador = sqlHandler.selectQuery(sqlQueryCount);
        cContador.moveToFirst();

        // count(*) always returns one row. "0" means no device row exists yet, so one row is
        // inserted with an uppercased random UUID clave and the group id read from
        // config_app.json.
        if (cContador.getString(0).equals("0")) {
            String uniqueID = UUID.randomUUID().toString();
            // fechaActual is called twice, so timestamp and ultimaconexion can differ by a second
            // if the clock ticks between the calls.
            String sqlQuery = "INSERT INTO dispositivos(clave,nombre,nick,mail,plataforma,id,f_nacimi,telefono,grupo,deleted,timestamp,ultimaconexion,enviado,admin) VALUES ( '"
                    + uniqueID.toUpperCase() + "','','','','android','','','','" + getIdGrupoApp() + "','0','"
                    + fechaActual() + "','" + fechaActual() + "','0','0')";
            Log.e("sql", sqlQuery);
            sqlHandler.executeQuery(sqlQuery);
            new EnviaDatosOperation().execute(
                    context.getString(R.string.app_name),
                    "dispositivos",
                    "http://www.appsync.example/web/inserta_campo.php");
            cContador.close();
        } else {
            // The UPDATE has no WHERE, so every dispositivos row gets the new ultimaconexion and
            // enviado=0.
            String sqlQuery = "UPDATE dispositivos set ultimaconexion='" + fechaActual()
                    + "', enviado='0'";
            Log.e("sql", sqlQuery);
            sqlHandler.executeQuery(sqlQuery);
            // Both branches leave rows at enviado=0 and then queue a background send, which posts
            // every pending dispositivos row.
            new EnviaDatosOperation().execute(
                    context.getString(R.string.app_name),
                    "dispositivos",
                    "http://www.appsync.example/web/inserta_campo.php");
            cContador.close();
        }
    }

    public void registerIdGoogle(String registration_id){

        initHelperClass(context.getString(R.string.database_name));

        // Stores the registration id on every dispositivos row and marks the rows pending; a null
        // argument is stored as the text 'null'.
        String sqlQuery = "UPDATE dispositivos set id="
                + DatabaseUtils.sqlEscapeString(String.valueOf(registration_id))
                + ", ultimaconexion='" + fechaActual()
                + "', enviado='0'";

        sqlHandler.executeQuery(sqlQuery);
        new EnviaDatosOperation().execute(
                context.getString(R.string.app_name),
                "dispositivos",
                "http://www.appsync.example/web/inserta_campo.php");

    }

    public String getIdDispositivo() {

        // Reads the first row returned. It needs sqlHandler set and at least one device row, for
        // example after registerDevice; on an empty table, getString after moveToFirst fails.
        String sqlQuery = "SELECT clave FROM dispositivos";
        Cursor cursor = sqlHandler.selectQuery(sqlQuery);
        cursor.moveToFirst();
        String valor = cursor.getString(0);
        cursor.close();
        return valor;
    }

    public String getNickDispositivo() {

        // Same preconditions as getIdDispositivo, reading nick instead of clave.
        String sqlQuery = "SELECT nick FROM dispositivos";
        Cursor cursor = sqlHandler.selectQuery(sqlQuery);
        cursor.moveToFirst();
        String valor = cursor.getString(0);
        cursor.close();
        return valor;
    }

    /**
     * Compara la version local de la bbdd con la del servidor y la actualiza si difieren
     */
    public void checkBDVersion(){

        // The local version is read at once, before the controller starts, and is kept as final so
        // the callback can use it.
        final int currentVersion = getVersionApp();

        (new GetVersionController() {
            @Override
            protected void onPostExecute(Integer lastVersion) {
                super.onPostExecute(lastVersion);
                // Any difference, higher or lower, starts updateVersion; equal versions leave the
                // database unchanged.
                if (currentVersion != lastVersion.intValue()) {
                    updateVersion(currentVersion, lastVersion);

                }else{
                    Log.e("actualizo","esta OK");

                }
            }

        }).execute();

    }

    public void updateVersion(int currentVersion, final int lastVersion){
        Log.e("actualizo", "subiendo version");
        (new GetVersionUpdatesController() {
            @Override
            protected void onPostExecute(List<String> result) {
                super.onPostExecute(result);
                executeUpdates(result, lastVersion);
            }

        }).execute(currentVersion);

    }

    public void executeUpdates(List <String> result, int  lastVersion){
        // The statements run one at a time in list order, and the version is written only after
        // all of them; for example, three scripts are followed by one version update.
        for (int i = 0; i < result.size(); i++){
            sqlHandler.executeQuery(result.get(i));
        }
        // Sets every versiones row to lastVersion, so the next getVersionApp returns it.
        sqlHandler.executeQuery("update versiones set version=" + lastVersion);
    }


    public int getVersionApp() {

        // The highest stored version is taken as the local version compared by checkBDVersion.
        String sqlQuery = "SELECT max(version) FROM versiones";
        Cursor cursor = sqlHandler.selectQuery(sqlQuery);
        cursor.moveToFirst();
        int version = cursor.getInt(0);
        cursor.close();
        return version;
    }


    public void updateDatosDispositivo(String nick, String email){
        // Changes nick and mail on every dispositivos row, escaping both, and marks the rows
        // pending so that EnviaDatosOperation posts them. It uses sqlHandler directly, so
        // initHelperClass must have run first.
        String sqlQuery = "UPDATE dispositivos set nick="
                + DatabaseUtils.sqlEscapeString(String.valueOf(nick))
                + ", mail=" + DatabaseUtils.sqlEscapeString(String.valueOf(email))
                + ", enviado='0'";

        sqlHandler.executeQuery(sqlQuery);
        new EnviaDatosOperation().execute(
                context.getString(R.string.app_name),
                "dispositivos",
                "http://www.appsync.example/web/inserta_campo.php");
    }

    /**************************METODOS CONFIG JSON*****************************************/

    /**
     * Obtiene el valor de "id_grupo" del json de configuracion
     */
    public String getIdGrupoApp() throws JSONException {
        // Parses config_app.json again on every call; getString throws JSONException when the key
        // is absent.
        return new JSONObject(loadJSONFromAsset()).getString("id_grupo");
    }

    /**
     * Obtiene el valor de "id_grupo_alt" del json de configuracion
     */
    public String getIdGrupoAltApp() throws JSONException {
        return new JSONObject(loadJSONFromAsset()).getString("id_grupo_alt");
    }

    /**
     *
     * Carga el contenido del json de configuracion
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("config_app.json");
            // available() is taken as the full asset length and one read fills the buffer, which
            // is then decoded as UTF-8; on IOException the result is null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**************************ASYNKTASKS*****************************************/

    /**
     * Ejecuta el metodo enviaDatos en una hebra a parte
     */
    public class EnviaDatosOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params must be the app name, the table name and the URL, in that order. The result
            // is always "" and onPostExecute does nothing, so callers get no sign of success.
            enviaDatos(params[0], params[1], params[2]);
            return "";
        }

        @Override
        protected void onPostExecute(String nombreTabla) {
        }
    }

    /**
     * Ejecuta el metodo pideDatos en una hebra a parte
     */
    public class PideDatosOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params are the table, the timestamp, the URL and the filter. Any IO or JSON failure
            // returns null, and success returns the table name.
            String nombreTabla = params[0];
            try {
                pideDatos(nombreTabla, params[1], params[2], params[3]);
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            } catch (JSONException e1) {
                e1.printStackTrace();
                return null;
            }
            return nombreTabla;
        }

        @Override
        protected void onPostExecute(String nombreTabla) {
            // A null result skips the write; otherwise actualizaTabla runs on the main thread with
            // the rows that pideDatos left in the shared table field.
            if (nombreTabla != null) {
                actualizaTabla(nombreTabla);
            }
        }
    }

}
