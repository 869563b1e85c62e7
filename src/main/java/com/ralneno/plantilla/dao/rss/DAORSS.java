/*
 * Declares the lookup that returns the list of RSS entries for the feed string passed as rssFeed.
 */
package com.ralneno.plantilla.dao.rss;

import com.ralneno.plantilla.model.RSS;

import java.util.List;

public interface DAORSS {
    public List<RSS> getAllRSS(String rssFeed);
}
