/*
 * Creates a VideoView in code rather than from a layout and points it at the url argument. The
 * title becomes its accessibility description, and autoPlay decides whether playback starts at
 * once. newInstance stores all three values in the arguments, so a recreated fragment builds the
 * same view.
 */
package common;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

/**
 * Plays a video from its url; the title describes it.
 */
public class Fragment_DoubleVideoView extends Fragment {

    public static Fragment_DoubleVideoView newInstance(String url, String title, boolean autoPlay) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("autoPlay", autoPlay);
        Fragment_DoubleVideoView fragment = new Fragment_DoubleVideoView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoView video = new VideoView(getContext());
        video.setContentDescription(getArguments().getString("title"));
        video.setVideoURI(Uri.parse(getArguments().getString("url")));
        // Without autoPlay nothing here starts playback, and no MediaController is attached.
        if (getArguments().getBoolean("autoPlay")) video.start();
        return video;
    }
}
