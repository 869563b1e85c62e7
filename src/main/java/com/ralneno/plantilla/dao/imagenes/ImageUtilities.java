package com.ralneno.plantilla.dao.imagenes;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImageUtilities {
    /**
     * Only spaces are escaped and every other character passes through unchanged, e.g. "mi
     * foto.jpg" becomes "mi%20foto.jpg".
     */
    public static String cleanURL(String rutaImagen){
        return rutaImagen.replace(" ","%20");
    }

    /**
     * Copia a la caché la imagen de un proveedor que no da la ruta de su fichero y devuelve la ruta de la copia
     */
    public static String copiaImagen(Context context, Uri uri) {
        try {
            // A random UUID name keeps repeated copies of one image from overwriting each other.
            File fichero = new File(context.getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            InputStream entrada = context.getContentResolver().openInputStream(uri);
            OutputStream salida = new FileOutputStream(fichero);
            byte[] buffer = new byte[4096];
            for (int n; (n = entrada.read(buffer)) > 0; ) {
                salida.write(buffer, 0, n);
            }
            entrada.close();
            salida.close();
            return fichero.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
