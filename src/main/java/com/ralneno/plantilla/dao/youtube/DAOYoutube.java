package com.ralneno.plantilla.dao.youtube;

import com.ralneno.plantilla.model.Video;

import java.util.List;

/**
 * Read-only access to a channel's videos.
 */
public interface DAOYoutube {

    /** Devuelve los vídeos de un canal */
    List<Video> getVideosFromCanal(String canal);
}
