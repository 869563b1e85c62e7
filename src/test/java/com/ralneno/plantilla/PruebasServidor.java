package com.ralneno.plantilla;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralneno.plantilla.stubs.ServidorStub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Ayuda de los tests: arranca el servidor stub vacío, deja terminar el trabajo en segundo plano de la
 * app y pone o lee filas en el servidor como lo hace la propia app.
 */
public final class PruebasServidor {

    /**
     * One thread with an unbounded queue runs the app's AsyncTasks one at a time. An empty queue
     * and no active thread then mean no work is left.
     */
    private static final ThreadPoolExecutor HILO = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private PruebasServidor() {
    }

    /** Servidor en marcha y vacío; las AsyncTask de la app corren en serie en un hilo que se puede esperar. */
    public static ServidorStub arrancar() {
        // Must be set before the app starts any task, so that esperar() can watch the work.
        ShadowPausedAsyncTask.overrideExecutor(HILO);
        ServidorStub servidor = ServidorStub.iniciar();
        // Empties the server so each test starts from no rows.
        servidor.reiniciar();
        return servidor;
    }

    /** Procesa el hilo principal y espera a que no quede ninguna AsyncTask pendiente. */
    public static void esperar() {
        // Hard 30-second cap. When it is reached the loop just stops, without failing.
        long limite = System.currentTimeMillis() + 30000;
        int quietas = 0;
        // Requires three quiet checks in a row, about 30 ms apart. A task's onPostExecute can
        // start another task, so a single empty check may fall in the gap between two tasks.
        while (quietas < 3 && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            if (HILO.getActiveCount() == 0 && HILO.getQueue().isEmpty()) {
                quietas++;
            } else {
                quietas = 0;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final pass runs main-thread callbacks posted by the last task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Guarda filas en el servidor por inserta_campo.php. */
    public static void publicar(String tabla, JSONObject... filas) throws Exception {
        JSONArray json = new JSONArray();
        for (JSONObject fila : filas) {
            json.put(fila);
        }
        // Only the JSON is URL-encoded, so tabla must already be URL-safe.
        post("/web/inserta_campo.php", "aplicacion=pruebas&tabla=" + tabla + "&json=" + URLEncoder.encode(json.toString(), "UTF-8"));
    }

    /** Filas guardadas en el servidor, leídas por actualiza.php. */
    public static JSONArray filas(String tabla, String filtro) throws Exception {
        // Only filtro is encoded, so tabla must already be URL-safe.
        String respuesta = post("/web/actualiza.php", "tabla=" + tabla + "&fecha=00-00-00&filtro=" + URLEncoder.encode(filtro, "UTF-8"));
        return new JSONObject(respuesta).getJSONArray("items");
    }

    /**
     * Takes alternating key and value arguments. Values go through String.valueOf, so 3 becomes
     * "3" and null becomes "null". An odd count throws on the last key.
     */
    public static JSONObject fila(Object... claveValor) throws Exception {
        JSONObject fila = new JSONObject();
        for (int i = 0; i < claveValor.length; i += 2) {
            fila.put((String) claveValor[i], String.valueOf(claveValor[i + 1]));
        }
        return fila;
    }

    public static String post(String ruta, String cuerpo) throws Exception {
        // The port is not given, so this is the HTTP default, 80.
        HttpURLConnection conexion = (HttpURLConnection) new URL("http://127.0.0.1" + ruta).openConnection();
        conexion.setDoOutput(true);
        // Redirects are not followed, so a redirect response body is returned as-is.
        conexion.setInstanceFollowRedirects(false);
        conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conexion.getOutputStream();
        out.write(cuerpo.getBytes("UTF-8"));
        out.close();
        // Status 400 and above reads the error stream, so error bodies are returned instead of
        // throwing.
        InputStream in = conexion.getResponseCode() < 400 ? conexion.getInputStream() : conexion.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // A null stream gives an empty string.
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
