/*
 * Downloads an RSS feed with HTTP GET and walks it with a pull parser, building one RSS object per
 * item element. title, pubDate, description and link are read only while inside an item, so the
 * channel's own title and link are ignored. Each item is added to the list at its closing tag. Any
 * error empties the list, and the stream is closed in finally whether or not parsing succeeded.
 */
package com.ralneno.plantilla.dao.rss;

import android.text.Html;
import android.util.Log;
import android.util.Xml;

import com.ralneno.plantilla.model.RSS;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

/**
 * Lee los elementos de un canal RSS 2.0.
 */
public class DAORSSInternet implements DAORSS {

    public DAORSSInternet() {
    }

    @Override
    public List<RSS> getAllRSS(String rssFeed) {
        List<RSS> lista = new ArrayList<RSS>();
        InputStream is = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse respuesta = httpclient.execute(new HttpGet(rssFeed));
            is = respuesta.getEntity().getContent();

            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, tags keep any prefix as part of their name, so only
            // the unprefixed names below match.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the encoding from the document itself.
            parser.setInput(is, null);

            RSS rss = null;
            int evento = parser.getEventType();
            while (evento != XmlPullParser.END_DOCUMENT) {
                if (evento == XmlPullParser.START_TAG) {
                    String etiqueta = parser.getName();
                    if ("item".equals(etiqueta)) {
                        rss = new RSS();
                    } else if (rss != null) {
                        if ("title".equals(etiqueta)) {
                            // nextText leaves the parser on the element's end tag, so the
                            // following next() continues after it. An element with child tags
                            // makes nextText throw, and that empties the whole list.
                            rss.setTitulo(parser.nextText());
                        } else if ("pubDate".equals(etiqueta)) {
                            rss.setFecha(parser.nextText());
                        } else if ("description".equals(etiqueta)) {
                            String descripcion = parser.nextText();
                            rss.setDescripcion(descripcion);
                            // Both forms are kept: the raw HTML in descripcion and a plain-text
                            // version in descorta.
                            rss.setDescorta(textoPlano(descripcion));
                        } else if ("link".equals(etiqueta)) {
                            rss.setLink(parser.nextText());
                        }
                    }
                } else if (evento == XmlPullParser.END_TAG && "item".equals(parser.getName()) && rss != null) {
                    lista.add(rss);
                    rss = null;
                }
                evento = parser.next();
            }
        } catch (Exception e) {
            Log.e("DAORSSInternet", "error al leer el RSS", e);
            // Items parsed before the error are discarded, so the caller gets either the whole
            // feed or nothing.
            lista.clear();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("DAORSSInternet", "error al cerrar el RSS", e);
                }
            }
        }
        return lista;
    }

    /**
     * Quita las etiquetas HTML y deja solo el texto
     */
    private String textoPlano(String html) {
        // fromHtml turns the markup into styled text, toString drops the styling, and every U+FFFC
        // character is removed before trimming. For example, "<p>Hola <b>mundo</b></p>" becomes
        // "Hola mundo".
        return Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
    }
}
