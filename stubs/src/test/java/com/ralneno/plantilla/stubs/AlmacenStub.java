// Almacén SQLite del servidor stub (ServidorStub): tablas con todas las columnas TEXT.
package com.ralneno.plantilla.stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/** Lo que guardan los clientes, en un fichero SQLite; su propio SQL lleva los valores como parámetros. */
final class AlmacenStub {

    private final Connection conexion;

    AlmacenStub(String fichero) throws SQLException {
        conexion = new org.sqlite.JDBC().connect("jdbc:sqlite:" + fichero, new Properties());
        try (Statement st = conexion.createStatement()) {
            st.execute("PRAGMA busy_timeout=10000");
        }
    }

    /** Borra todas las tablas. */
    synchronized void vaciar() throws SQLException {
        for (Map<String, String> fila : consultar("SELECT name FROM sqlite_master WHERE type='table'")) {
            String nombre = fila.get("name");
            if (!nombre.startsWith("sqlite_")) {
                ejecutar("DROP TABLE IF EXISTS " + q(nombre));
            }
        }
    }

    /** Crea la tabla y las columnas que falten, quita enviado, pone el timestamp y guarda la fila por clave. */
    synchronized void guardar(String tabla, Map<String, String> fila) throws SQLException {
        fila.remove("enviado");
        fila.put("timestamp", ahora());
        ejecutar("CREATE TABLE IF NOT EXISTS " + q(tabla) + " (\"clave\" TEXT, \"timestamp\" TEXT)");
        Set<String> existentes = columnas(tabla);
        for (String columna : fila.keySet()) {
            if (!existentes.contains(columna)) {
                ejecutar("ALTER TABLE " + q(tabla) + " ADD COLUMN " + q(columna) + " TEXT");
            }
        }
        List<String> nombres = new ArrayList<>(fila.keySet());
        List<String> valores = new ArrayList<>(fila.values());
        String clave = fila.get("clave");
        StringBuilder sql = new StringBuilder();
        if (clave != null && existe("SELECT 1 FROM " + q(tabla) + " WHERE \"clave\"=?", clave)) {
            sql.append("UPDATE ").append(q(tabla)).append(" SET ");
            for (int i = 0; i < nombres.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(q(nombres.get(i))).append("=?");
            }
            sql.append(" WHERE \"clave\"=?");
            valores.add(clave);
        } else {
            sql.append("INSERT INTO ").append(q(tabla)).append(" (");
            StringBuilder marcas = new StringBuilder();
            for (int i = 0; i < nombres.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(q(nombres.get(i)));
                marcas.append(i > 0 ? ", " : "").append("?");
            }
            sql.append(") VALUES (").append(marcas).append(")");
        }
        ejecutar(sql.toString(), valores.toArray(new String[0]));
    }

    synchronized List<Map<String, String>> consultar(String sql, String... args) throws SQLException {
        List<Map<String, String>> filas = new ArrayList<>();
        try (PreparedStatement st = preparar(sql, args); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, String> fila = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    fila.put(md.getColumnLabel(i), rs.getString(i));
                }
                filas.add(fila);
            }
        }
        return filas;
    }

    /** Consulta sobre lo guardado; una tabla o columna que aún no existe es que no hay nada guardado. */
    List<Map<String, String>> consultarSeguro(String sql, String... args) {
        try {
            return consultar(sql, args);
        } catch (SQLException e) {
            if (!String.valueOf(e.getMessage()).contains("no such table")) {
                System.err.println("servidor stub: " + e.getMessage());
            }
            return new ArrayList<>();
        }
    }

    synchronized int ejecutar(String sql, String... args) throws SQLException {
        try (PreparedStatement st = preparar(sql, args)) {
            return st.executeUpdate();
        }
    }

    void ejecutarSeguro(String sql, String... args) {
        try {
            ejecutar(sql, args);
        } catch (SQLException e) {
            System.err.println("servidor stub: " + e.getMessage());
        }
    }

    private PreparedStatement preparar(String sql, String... args) throws SQLException {
        PreparedStatement st = conexion.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setString(i + 1, args[i]);
        }
        return st;
    }

    boolean existe(String sql, String... args) {
        return !consultarSeguro(sql, args).isEmpty();
    }

    boolean existeTabla(String tabla) {
        return existe("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", tabla);
    }

    Set<String> columnas(String tabla) {
        Set<String> nombres = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, String> fila : consultarSeguro("PRAGMA table_info(" + q(tabla) + ")")) {
            nombres.add(fila.get("name"));
        }
        return nombres;
    }

    static String q(String identificador) {
        return "\"" + String.valueOf(identificador).replace("\"", "\"\"") + "\"";
    }

    static String ahora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
