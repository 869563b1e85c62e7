package com.ralneno.plantilla.dao.imagenes;

public class ImageUtilities {
    public static String cleanURL(String rutaImagen){
        return rutaImagen.replace(" ","%20");
    }
}
