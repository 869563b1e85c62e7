/*
 * Shows each Video as a row with its title and a thumbnail that Picasso loads from the cleaned
 * thumbnail URL. getView reuses or inflates the row, then sets the title before starting the image
 * load. The row, the current video and the child views are kept in fields that each call
 * overwrites.
 */
package com.ralneno.plantilla.utils.arrayadapters.youtube;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralneno.laysa.R;
import com.ralneno.plantilla.dao.imagenes.ImageUtilities;
import com.ralneno.plantilla.model.Video;

import java.util.List;

public class VideoArrayAdapter extends ArrayAdapter<Video> {

    Context context;
    List<Video> videoList;
    View item;
    ImageView image;
    TextView title;
    Video video;

    /**
     * Takes an Activity because getView casts the context to Activity to reach its layout
     * inflater.
     */
    public VideoArrayAdapter(Activity context, List<Video> videoList) {

        super(context, R.layout.list_item_video, videoList);
        this.context = context;
        this.videoList = videoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the layout parameters declared on the XML root
            // are not applied.
            item = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_video, null);
        }else{
            item = convertView;
        }
        video = videoList.get(position);

        title = (TextView) item.findViewById(R.id.list_item_video_title);
        title.setText(video.getTitle());

        image = (ImageView) item.findViewById(R.id.list_item_video_image);

        // Any failure while loading the thumbnail is swallowed, and the row is returned with only
        // the title set and no image.
        try{
            Picasso.with(context).load(ImageUtilities.cleanURL(video.getThumb())).into(image);
        }catch(Exception e){
            Picasso.with(context).cancelRequest(image);
            image.setImageDrawable(null);
            return item;
        }
        return item;
    }
}
