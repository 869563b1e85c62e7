// Hace las veces del servidor backend de la app (los hosts *.example) para los tests y el comando de arranque.
package com.ralneno.plantilla.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import static com.ralneno.plantilla.stubs.FormatoStub.aJSON;
import static com.ralneno.plantilla.stubs.FormatoStub.ascii;
import static com.ralneno.plantilla.stubs.FormatoStub.charsetDe;
import static com.ralneno.plantilla.stubs.FormatoStub.decodificar;
import static com.ralneno.plantilla.stubs.FormatoStub.esc;
import static com.ralneno.plantilla.stubs.FormatoStub.md5;

/**
 * Servidor HTTP en 127.0.0.1:80 con un almacén SQLite: guarda lo que envían los clientes y responde
 * a partir de lo guardado. Encamina solo por la ruta (ignora el Host).
 */
public class ServidorStub {

    /* Propiedades de la JVM: cada sandbox de Robolectric carga su propia copia de esta clase, pero todas
       comparten el mismo fichero de base de datos y solo la primera escucha en el puerto. Dado con
       -Dstub.bd, ese fichero se conserva entre arranques. */
    private static final String PROP_BD = "stub.bd";
    private static final String PROP_ESCUCHANDO = "stub.escuchando";
    private static final String CARPETA_FOTOS = "web/_lib/file/img13";
    private static final String RUTA_RESERVAS = "/utilidades/reservas/";

    private static ServidorStub instancia;

    private final File webRoot;
    private final AlmacenStub almacen;

    private ServidorStub() throws IOException, SQLException {
        webRoot = new File(System.getProperty("stub.webroot", "target/stub-web")).getAbsoluteFile();
        webRoot.mkdirs();
        Object previa = System.getProperties().get(PROP_BD);
        if (previa == null) {
            File carpeta = Files.createTempDirectory("servidor-stub").toFile();
            carpeta.deleteOnExit();
            File bd = new File(carpeta, "servidor.db");
            bd.deleteOnExit();
            previa = System.getProperties().putIfAbsent(PROP_BD, bd.getPath());
            if (previa == null) {
                previa = bd.getPath();
            }
        }
        almacen = new AlmacenStub((String) previa);
    }

    /** Arranca el servidor una vez por JVM y devuelve la instancia en marcha. */
    public static synchronized ServidorStub iniciar() {
        if (instancia == null) {
            try {
                ServidorStub servidor = new ServidorStub();
                servidor.escuchar();
                instancia = servidor;
            } catch (Exception e) {
                throw new IllegalStateException("No se pudo iniciar el servidor stub", e);
            }
        }
        return instancia;
    }

    /** Vacía el almacén (borra todas las tablas) y la carpeta web. */
    public synchronized void reiniciar() {
        try {
            almacen.vaciar();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        File[] contenido = webRoot.listFiles();
        if (contenido != null) {
            for (File f : contenido) {
                borrar(f);
            }
        }
    }

    public File getWebRoot() {
        return webRoot;
    }

    private void escuchar() throws Exception {
        if (System.getProperties().putIfAbsent(PROP_ESCUCHANDO, "1") != null) {
            return;
        }
        try {
            final HttpServer servidor = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
            servidor.createContext("/", this::atender);
            servidor.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "servidor-stub");
                t.setDaemon(true);
                return t;
            }));
            // Arrancado desde un hilo daemon, el hilo despachador también lo es y no retiene la JVM
            Thread arranque = new Thread(servidor::start);
            arranque.setDaemon(true);
            arranque.start();
            arranque.join();
        } catch (Exception e) {
            System.getProperties().remove(PROP_ESCUCHANDO);
            throw e;
        }
    }

    /*************************** PETICIONES ***************************/

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            byte[] cuerpo = leer(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            decodificar(ex.getRequestURI().getRawQuery(), null, p);
            if (!ruta.equals("/web/sube_foto.php")) {
                decodificar(new String(cuerpo, StandardCharsets.ISO_8859_1),
                        charsetDe(ex.getRequestHeaders().getFirst("Content-Type")), p);
            }
            switch (ruta) {
                case "/web/inserta_campo.php":
                    texto(ex, insertaCampo(p));
                    break;
                case "/web/actualiza.php":
                    responder(ex, 200, "application/json; charset=UTF-8", ascii(actualiza(p)));
                    break;
                case "/web/version.php":
                    texto(ex, version());
                    break;
                case "/web/actualizaciones.php":
                    responder(ex, 200, "application/json; charset=UTF-8", ascii(actualizaciones(p)));
                    break;
                case "/web/version_app.php":
                    texto(ex, versionApp(p));
                    break;
                case "/web/check_admin_chat.php":
                    texto(ex, almacen.existe("SELECT 1 FROM \"admins_chat\" WHERE \"usuario\"=? AND \"password\"=? AND \"grupo\"=?",
                            p.get("user"), p.get("password"), p.get("grupo")) ? "1" : "0");
                    break;
                case "/web/valida_nic.php":
                    texto(ex, almacen.existe("SELECT 1 FROM \"dispositivos\" WHERE \"grupo\"=? AND \"nick\"=?",
                            p.get("grupo"), p.get("nick")) ? "1" : "0");
                    break;
                case "/web/sube_foto.php":
                    texto(ex, subeFoto(p.get("nombre"), cuerpo));
                    break;
                case "/web/comentarios/index.php":
                    html(ex, 200, comentarios(p.get("id_calendario"), p.get("id_usuario")));
                    break;
                case "/feeds/videos.xml":
                    responder(ex, 200, "application/xml; charset=UTF-8", videos(p.get("channel_id")));
                    break;
                case RUTA_RESERVAS + "login.php":
                    login(ex, p);
                    break;
                case RUTA_RESERVAS + "pinicial.php":
                case RUTA_RESERVAS + "reservasinicial.php":
                case RUTA_RESERVAS + "articulos.php":
                case RUTA_RESERVAS + "misreservas.php":
                    html(ex, 200, paginaReservas());
                    break;
                case RUTA_RESERVAS + "registro.php":
                    texto(ex, "\r\n" + registro(p));
                    break;
                case RUTA_RESERVAS + "getClaveCliente.php":
                    texto(ex, "\r\n" + claveCliente(p));
                    break;
                case RUTA_RESERVAS + "getClienteFromEmailGrupo.php":
                    texto(ex, "\r\n" + ascii(aJSON(almacen.consultarSeguro(
                            "SELECT * FROM \"clientes\" WHERE \"mail\"=? AND \"grupo_alt\"=?",
                            p.get("mail"), p.get("grupo_alt")))));
                    break;
                case RUTA_RESERVAS + "changePasswordCliente.php":
                    texto(ex, "\r\n" + cambiaPassword(p));
                    break;
                case RUTA_RESERVAS + "updateCliente.php":
                    texto(ex, "\r\n" + actualizaCliente(p));
                    break;
                default:
                    estatico(ex, ruta);
            }
        } catch (Exception e) {
            e.printStackTrace();
            texto(ex, 500, "Error: " + e);
        } finally {
            ex.close();
        }
    }

    private String insertaCampo(Map<String, String> p) throws JSONException, SQLException {
        JSONArray filas = new JSONArray(p.get("json"));
        for (int i = 0; i < filas.length(); i++) {
            JSONObject objeto = filas.getJSONObject(i);
            Map<String, String> fila = new LinkedHashMap<>();
            Iterator<String> claves = objeto.keys();
            while (claves.hasNext()) {
                String columna = claves.next();
                Object valor = objeto.get(columna);
                if (valor != JSONObject.NULL) {
                    fila.put(columna, String.valueOf(valor));
                }
            }
            almacen.guardar(p.get("tabla"), fila);
        }
        return String.valueOf(filas.length());
    }

    private String actualiza(Map<String, String> p) {
        String tabla = String.valueOf(p.get("tabla"));
        String fecha = p.containsKey("fecha") ? p.get("fecha") : "";
        String filtro = p.containsKey("filtro") ? p.get("filtro") : "";
        List<Map<String, String>> filas = new ArrayList<>();
        if (almacen.existeTabla(tabla)) {
            filas = almacen.consultarSeguro("SELECT * FROM " + AlmacenStub.q(tabla) + " WHERE \"timestamp\" > ? " + filtro, fecha);
        }
        return "{" + JSONObject.quote(tabla) + ":" + JSONObject.quote(tabla) + ",\"items\":" + aJSON(filas) + "}";
    }

    private String version() {
        List<Map<String, String>> filas = almacen.consultarSeguro(
                "SELECT max(CAST(\"version\" AS INTEGER)) AS v FROM \"versiones\"");
        return filas.isEmpty() || filas.get(0).get("v") == null ? "1" : filas.get(0).get("v");
    }

    private String actualizaciones(Map<String, String> p) {
        String orden = almacen.columnas("versiones").contains("orden") ? ", CAST(\"orden\" AS INTEGER)" : "";
        JSONArray sqls = new JSONArray();
        for (Map<String, String> fila : almacen.consultarSeguro("SELECT \"sql\" FROM \"versiones\""
                + " WHERE CAST(\"version\" AS INTEGER) > CAST(? AS INTEGER)"
                + " ORDER BY CAST(\"version\" AS INTEGER)" + orden, entero(p.get("version")))) {
            if (fila.get("sql") != null) {
                sqls.put(fila.get("sql"));
            }
        }
        return sqls.toString();
    }

    private String versionApp(Map<String, String> p) {
        List<Map<String, String>> filas = almacen.consultarSeguro(
                "SELECT max(CAST(\"version_code\" AS INTEGER)) AS v FROM \"versiones_app\" WHERE \"paquete\"=?",
                p.get("paquete"));
        return filas.isEmpty() || filas.get(0).get("v") == null ? "0" : filas.get(0).get("v");
    }

    private String subeFoto(String nombre, byte[] imagen) throws IOException {
        File carpeta = new File(webRoot, CARPETA_FOTOS);
        carpeta.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(carpeta, nombre + ".jpg"))) {
            os.write(imagen);
        }
        return nombre + ".jpg";
    }

    private String comentarios(String idCalendario, String idUsuario) {
        List<Map<String, String>> lista = new ArrayList<>();
        for (Map<String, String> c : almacen.consultarSeguro(
                "SELECT * FROM \"comentarios\" WHERE \"id_calendario\"=?", idCalendario)) {
            if (noBorrada(c)) {
                lista.add(c);
            }
        }
        lista.sort((a, b) -> String.valueOf(a.get("fecha_hora")).compareTo(String.valueOf(b.get("fecha_hora"))));

        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Comentarios</title>"
                + "<style>.comentario{border-bottom:1px solid #ccc;padding:4px}.propio{background:#eef}"
                + ".nick{font-weight:bold}.fecha{color:#888;font-size:small}img{max-width:100%}</style>"
                + "</head><body>\n");
        if (lista.isEmpty()) {
            sb.append("<p class=\"vacio\">Todav&iacute;a no hay comentarios</p>\n");
        }
        for (Map<String, String> c : lista) {
            String nick = "";
            List<Map<String, String>> autor = almacen.consultarSeguro(
                    "SELECT \"nick\" FROM \"dispositivos\" WHERE \"clave\"=?", c.get("id_dispositivo"));
            if (!autor.isEmpty() && autor.get(0).get("nick") != null) {
                nick = autor.get(0).get("nick");
            }
            boolean propio = idUsuario != null && idUsuario.equals(c.get("id_dispositivo"));
            sb.append("<div class=\"comentario").append(propio ? " propio" : "").append("\">")
                    .append("<span class=\"nick\">").append(esc(nick)).append("</span> ")
                    .append("<span class=\"fecha\">").append(esc(c.get("fecha_hora"))).append("</span>");
            if (c.get("comentario") != null && !c.get("comentario").isEmpty()) {
                sb.append("<p class=\"texto\">").append(esc(c.get("comentario"))).append("</p>");
            }
            for (Map<String, String> foto : almacen.consultarSeguro(
                    "SELECT * FROM \"fotos\" WHERE \"id_foranea\"=?", c.get("clave"))) {
                if (noBorrada(foto) && foto.get("foto") != null) {
                    sb.append("<img src=\"/").append(CARPETA_FOTOS).append("/").append(esc(foto.get("foto")))
                            .append("\">");
                }
            }
            sb.append("</div>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private String videos(String canal) {
        boolean conThumb = almacen.columnas("videos").contains("thumb");
        List<Map<String, String>> filas = almacen.consultarSeguro(
                "SELECT * FROM \"videos\" WHERE \"canal\"=? ORDER BY \"fecha\" DESC", canal);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\">\n");
        sb.append(" <id>yt:channel:").append(esc(canal)).append("</id>\n")
                .append(" <yt:channelId>").append(esc(canal)).append("</yt:channelId>\n")
                .append(" <title>").append(esc(canal)).append("</title>\n");
        for (Map<String, String> v : filas) {
            String id = v.get("video_id");
            String thumb = conThumb && v.get("thumb") != null
                    ? v.get("thumb") : "http://i.ytimg.example/vi/" + id + "/hqdefault.jpg";
            sb.append(" <entry>\n")
                    .append("  <id>yt:video:").append(esc(id)).append("</id>\n")
                    .append("  <yt:videoId>").append(esc(id)).append("</yt:videoId>\n")
                    .append("  <yt:channelId>").append(esc(canal)).append("</yt:channelId>\n")
                    .append("  <title>").append(esc(v.get("titulo"))).append("</title>\n")
                    .append("  <link rel=\"alternate\" href=\"https://www.youtube.com/watch?v=")
                    .append(esc(id)).append("\"/>\n")
                    .append("  <published>").append(esc(v.get("fecha"))).append("</published>\n")
                    .append("  <media:group>\n")
                    .append("   <media:title>").append(esc(v.get("titulo"))).append("</media:title>\n")
                    .append("   <media:thumbnail url=\"").append(esc(thumb))
                    .append("\" width=\"480\" height=\"360\"/>\n")
                    .append("  </media:group>\n")
                    .append(" </entry>\n");
        }
        return sb.append("</feed>\n").toString();
    }

    private void login(HttpExchange ex, Map<String, String> p) throws IOException {
        String password = p.get("password");
        String encriptado = p.get("password_encriptado");
        boolean valido = false;
        for (Map<String, String> c : almacen.consultarSeguro(
                "SELECT * FROM \"clientes\" WHERE \"mail\"=? AND \"grupo_alt\"=?", p.get("usuario"), p.get("grupo"))) {
            String guardado = c.get("password");
            if (guardado != null && (guardado.equals(password)
                    || (encriptado != null && md5(guardado).equalsIgnoreCase(encriptado)))) {
                valido = true;
            }
        }
        if (valido) {
            String host = ex.getRequestHeaders().getFirst("Host");
            ex.getResponseHeaders().set("Location",
                    "http://" + (host != null ? host : "127.0.0.1") + RUTA_RESERVAS + "pinicial.php");
            html(ex, 302, paginaReservas());
        } else {
            html(ex, 200, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Acceso</title></head><body>\n"
                    + (p.containsKey("usuario") ? "<p>Usuario o contrase&ntilde;a incorrectos</p>\n" : "")
                    + "<form method=\"post\" action=\"login.php\">"
                    + "<input name=\"usuario\" value=\"" + esc(p.get("usuario")) + "\">"
                    + "<input type=\"password\" name=\"password\">"
                    + "<input type=\"hidden\" name=\"grupo\" value=\"" + esc(p.get("grupo")) + "\">"
                    + "<input type=\"submit\" value=\"Entrar\"></form>\n</body></html>\n");
        }
    }

    private String paginaReservas() {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Reservas</title></head><body>\n"
                + "<h1>Reservas</h1>\n<ul><li><a href=\"reservasinicial.php\">Inicio</a></li>"
                + "<li><a href=\"articulos.php\">Art&iacute;culos</a></li>"
                + "<li><a href=\"misreservas.php\">Mis reservas</a></li></ul>\n</body></html>\n";
    }

    private String registro(Map<String, String> p) throws SQLException {
        if (almacen.existe("SELECT 1 FROM \"clientes\" WHERE \"mail\"=? AND \"grupo_alt\"=?", p.get("mail"), p.get("grupo_alt"))) {
            return "Error: ya existe un cliente con ese correo";
        }
        Map<String, String> fila = new LinkedHashMap<>();
        fila.put("clave", UUID.randomUUID().toString());
        for (String campo : new String[]{"nombre", "apellidos", "fecha_nacimiento", "sexo", "telefono", "mail",
                "password", "grupo_alt"}) {
            fila.put(campo, p.containsKey(campo) ? p.get(campo) : "");
        }
        almacen.guardar("clientes", fila);
        return ascii(aJSON(almacen.consultarSeguro("SELECT * FROM \"clientes\" WHERE \"clave\"=?", fila.get("clave"))));
    }

    private String claveCliente(Map<String, String> p) {
        return ascii(aJSON(almacen.consultarSeguro("SELECT \"clave\" FROM \"clientes\" WHERE \"mail\"=? AND \"grupo_alt\"=?",
                p.get("mail"), p.get("grupo_alt"))));
    }

    private String cambiaPassword(Map<String, String> p) {
        almacen.ejecutarSeguro("UPDATE \"clientes\" SET \"password\"=?, \"timestamp\"=? WHERE \"mail\"=?",
                p.get("password"), AlmacenStub.ahora(), p.get("mail"));
        return ascii(aJSON(almacen.consultarSeguro("SELECT * FROM \"clientes\" WHERE \"mail\"=?", p.get("mail"))));
    }

    private String actualizaCliente(Map<String, String> p) {
        almacen.ejecutarSeguro("UPDATE \"clientes\" SET \"nombre\"=?, \"apellidos\"=?, \"fecha_nacimiento\"=?, \"sexo\"=?,"
                        + " \"telefono\"=?, \"mail\"=?, \"timestamp\"=? WHERE \"clave\"=? AND \"grupo_alt\"=?",
                p.get("nombre"), p.get("apellidos"), p.get("fecha_nacimiento"), p.get("sexo"), p.get("telefono"),
                p.get("mail"), AlmacenStub.ahora(), p.get("clave"), p.get("grupo_alt"));
        return ascii(aJSON(almacen.consultarSeguro("SELECT * FROM \"clientes\" WHERE \"clave\"=?", p.get("clave"))));
    }

    private void estatico(HttpExchange ex, String ruta) throws IOException {
        File fichero = new File(webRoot, ruta);
        if (!"GET".equals(ex.getRequestMethod()) || !fichero.isFile()) {
            texto(ex, 404, "No encontrado: " + ruta);
            return;
        }
        String nombre = fichero.getName().toLowerCase();
        String tipo = "application/octet-stream";
        if (nombre.endsWith(".xml") || nombre.endsWith(".rss")) {
            tipo = "application/xml";
        } else if (nombre.endsWith(".jpg") || nombre.endsWith(".jpeg")) {
            tipo = "image/jpeg";
        } else if (nombre.endsWith(".png")) {
            tipo = "image/png";
        } else if (nombre.endsWith(".html") || nombre.endsWith(".htm")) {
            tipo = "text/html";
        }
        responder(ex, 200, tipo, Files.readAllBytes(fichero.toPath()));
    }

    /*************************** UTILIDADES ***************************/

    private static String entero(String texto) {
        try {
            return String.valueOf(Integer.parseInt(texto.trim()));
        } catch (RuntimeException e) {
            return "0";
        }
    }

    private static boolean noBorrada(Map<String, String> fila) {
        return fila.get("deleted") == null || "0".equals(fila.get("deleted"));
    }

    private static byte[] leer(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void borrar(File f) {
        File[] hijos = f.listFiles();
        if (hijos != null) {
            for (File hijo : hijos) {
                borrar(hijo);
            }
        }
        f.delete();
    }

    private static void texto(HttpExchange ex, String cuerpo) throws IOException {
        texto(ex, 200, cuerpo);
    }

    private static void texto(HttpExchange ex, int codigo, String cuerpo) throws IOException {
        responder(ex, codigo, "text/plain; charset=UTF-8", cuerpo);
    }

    private static void html(HttpExchange ex, int codigo, String cuerpo) throws IOException {
        responder(ex, codigo, "text/html; charset=UTF-8", cuerpo);
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, String cuerpo) throws IOException {
        responder(ex, codigo, tipo, cuerpo.getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }
}
