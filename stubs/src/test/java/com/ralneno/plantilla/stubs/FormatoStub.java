// Formatos del servidor stub (ServidorStub): formularios de entrada, JSON, HTML y XML de salida.
package com.ralneno.plantilla.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/** Lectura de formularios urlencoded y escapes de la salida (JSON en ASCII, HTML y XML). */
final class FormatoStub {

    private FormatoStub() {
    }

    /** Filas como JSONArray de objetos con todos sus valores como texto (sin enviado ni nulos). */
    static String aJSON(List<Map<String, String>> filas) {
        JSONArray array = new JSONArray();
        for (Map<String, String> fila : filas) {
            JSONObject objeto = new JSONObject();
            for (Map.Entry<String, String> campo : fila.entrySet()) {
                if (campo.getValue() != null && !campo.getKey().equals("enviado")) {
                    try {
                        objeto.put(campo.getKey(), campo.getValue());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            array.put(objeto);
        }
        return array.toString();
    }

    /** JSON solo con ASCII (\\uXXXX), legible sea cual sea el juego de caracteres del cliente. */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapa texto para HTML y XML. */
    static String esc(String texto) {
        if (texto == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        texto.codePoints().forEach(c -> {
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else if (c > 0x7e) {
                sb.append("&#").append(c).append(';');
            } else {
                sb.appendCodePoint(c);
            }
        });
        return sb.toString();
    }

    static String md5(String texto) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Charset charsetDe(String contentType) {
        if (contentType != null) {
            for (String parte : contentType.split(";")) {
                parte = parte.trim();
                if (parte.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(parte.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /** Parámetros de un formulario urlencoded (datos con un carácter por byte). */
    static void decodificar(String datos, Charset charset, Map<String, String> p)
            throws UnsupportedEncodingException {
        if (datos == null || datos.isEmpty()) {
            return;
        }
        for (String par : datos.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String nombre = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            p.put(decodificar(nombre, charset), decodificar(valor, charset));
        }
    }

    /**
     * Sin charset declarado: UTF-8 si los bytes lo son y si no ISO-8859-1, el que usa por defecto
     * UrlEncodedFormEntity (sin declararlo).
     */
    static String decodificar(String texto, Charset charset) throws UnsupportedEncodingException {
        String unoPorByte;
        try {
            unoPorByte = URLDecoder.decode(texto, "ISO-8859-1");
        } catch (IllegalArgumentException e) {
            unoPorByte = texto;
        }
        byte[] bytes = unoPorByte.getBytes(StandardCharsets.ISO_8859_1);
        if (charset != null) {
            return new String(bytes, charset);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return unoPorByte;
        }
    }
}
