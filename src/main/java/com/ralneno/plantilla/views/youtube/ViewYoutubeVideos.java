/*
 * Lists the videos of the channel named by the "canal" extra. getData shows a loading dialog and
 * starts an AsyncTask that asks the YouTube DAO for the channel's videos off the main thread.
 * onPostExecute runs back on the main thread, stores the result and calls setView. setView closes
 * the dialog, fills the list and wires row clicks. A click opens a watch URL through an
 * ACTION_VIEW intent, so another app or the browser plays the video.
 */
package com.ralneno.plantilla.views.youtube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.DAOFactory;
import com.ralneno.plantilla.model.Video;
import com.ralneno.plantilla.utils.arrayadapters.youtube.VideoArrayAdapter;

import java.util.List;

/**
 * Lista los vídeos del canal de YouTube del extra "canal"; al pulsar uno se abre fuera de la app.
 */
public class ViewYoutubeVideos extends Activity {

    DAOFactory daoFactory;
    ListView listView;
    String canal;
    List<Video> listVideos;
    VideoArrayAdapter adapter;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_youtube_videos);

        getData();
    }

    private void getData() {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.cargando));
        canal = getIntent().getStringExtra("canal");
        daoFactory = new DAOFactory(this);

        new AsyncTask<Void, Void, List<Video>>() {

            @Override
            protected List<Video> doInBackground(Void... params) {
                return daoFactory.getDaoYoutube().getVideosFromCanal(canal);
            }

            @Override
            protected void onPostExecute(List<Video> result) {
                super.onPostExecute(result);
                listVideos = result;
                setView();
            }
        }.execute();
    }

    private void setView() {

        // setView runs only from onPostExecute, so listVideos is already set when the adapter and
        // the click handler read it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        listView = (ListView) findViewById(R.id.list_videos);

        adapter = new VideoArrayAdapter(this, listVideos);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click looks up the video by position in listVideos, the list the adapter was
                // built from.
                launchVideo(listVideos.get(position));
            }
        });
    }

    private void launchVideo(Video video) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + video.getVideoId()));
        startActivity(intent);
    }
}
