/*
 * Fetches a YouTube channel's Atom feed by channel id and turns each entry element into a Video
 * with a title, a video id and a thumbnail URL. The pull parser runs with namespaces off, so
 * prefixed tags such as yt:videoId are matched by their full prefixed names. Each video is added
 * at its entry's closing tag. Any error returns an empty list, and the stream is closed in
 * finally.
 */
package com.ralneno.plantilla.dao.youtube;

import android.util.Log;
import android.util.Xml;

import com.ralneno.plantilla.model.Video;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

/**
 * Lee los vídeos de un canal de YouTube a partir de su feed Atom.
 */
public class DAOYoutubeAPI implements DAOYoutube {

    public DAOYoutubeAPI() {
    }

    @Override
    public List<Video> getVideosFromCanal(String canal) {
        List<Video> videos = new ArrayList<Video>();
        InputStream is = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // The channel id is URL-encoded before it is appended to the query string.
            HttpResponse respuesta = httpclient.execute(new HttpGet(
                    "http://www.youtube.com/feeds/videos.xml?channel_id=" + URLEncoder.encode(canal, "UTF-8")));
            is = respuesta.getEntity().getContent();

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);

            Video video = null;
            int evento = parser.getEventType();
            while (evento != XmlPullParser.END_DOCUMENT) {
                if (evento == XmlPullParser.START_TAG) {
                    String etiqueta = parser.getName();
                    // The feed's own title, which comes before the first entry, is skipped because
                    // video is still null at that point.
                    if ("entry".equals(etiqueta)) {
                        video = new Video();
                    } else if (video != null) {
                        if ("title".equals(etiqueta)) {
                            video.setTitle(parser.nextText());
                        } else if ("yt:videoId".equals(etiqueta)) {
                            video.setVideoId(parser.nextText());
                        } else if ("media:thumbnail".equals(etiqueta)) {
                            // The thumbnail URL is an attribute, not text, so it is read with
                            // getAttributeValue. A null namespace works because namespaces are
                            // off, and a missing attribute gives null.
                            video.setThumb(parser.getAttributeValue(null, "url"));
                        }
                    }
                } else if (evento == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && video != null) {
                    videos.add(video);
                    video = null;
                }
                evento = parser.next();
            }
        } catch (Exception e) {
            Log.e("DAOYoutubeAPI", "error al leer los videos del canal", e);
            // Clearing discards videos parsed before the error, so the caller gets either the
            // whole feed or an empty list.
            videos.clear();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("DAOYoutubeAPI", "error al cerrar el feed", e);
                }
            }
        }
        return videos;
    }
}
