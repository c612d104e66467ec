/*
 * Plays the video at a path passed in the arguments, with the platform's media controls. The path
 * is read when the view is inflated and handed to the VideoView once the view exists. Playback is
 * started at once, and a MediaController anchored on the player is then attached.
 */
package Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.R;

public class PlayVideoFragment extends Fragment {

    private VideoView videoPlayer;
    private String videoPath;

    public PlayVideoFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // There is no default here, so a missing key leaves videoPath null.
        videoPath = getArguments().getString(Constants.SEND_VIDEO_PATH_KEY);
        return inflater.inflate(R.layout.fragment_play_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        playVideo(videoPath);

    }

    private void findViews(View view) {
        videoPlayer = view.findViewById(R.id.video_player);
    }

    private void playVideo(String videoPath) {
        videoPlayer.setVideoPath(videoPath);
        // start is called before the source is prepared. VideoView records the request and begins
        // playing when the video is ready.
        videoPlayer.start();
        MediaController mediaController = new MediaController(getActivity());
        videoPlayer.setMediaController(mediaController);
        // The controller is anchored to the player so that its bar shows over the video.
        mediaController.setAnchorView(videoPlayer);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
