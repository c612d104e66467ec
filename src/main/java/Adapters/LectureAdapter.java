/*
 * Shows the lectures of one lesson as rows, each with a video area, the lecture name, a book-pages
 * button and exam controls. Each bind first resets the row's click listeners and then fills the
 * video, book and exam parts in that order. Video and pdf progress use the same three states:
 * negative for not downloaded, 100 or more for downloaded, and anything between for a download in
 * progress. For a row in progress, the host is called back during the bind itself. Video
 * thumbnails come from YouTube when an ID and a network are present; otherwise the lesson cover
 * file is used, and a local video frame is used once the video is downloaded.
 */
package Adapters;

import Models.Lecture;
import Models.Lesson;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.R;

public class LectureAdapter extends RecyclerView.Adapter<LectureAdapter.viewHolder> {

    private List<Lecture> lectureList;
    private Context context;
    /**
     * Path of the lesson cover file, worked out once in the constructor; it is the offline
     * fallback thumbnail for every row.
     */
    private String lessonImagePath;
    private FileAndUrlHandling fileHandling;
    private final OnLectureItemClickListener lectureItemClickListener;
    Lesson lesson;

    public LectureAdapter(List<Lecture> lectures, Lesson lesson, Context context, OnLectureItemClickListener lectureItemClickListener) {
        this.context = context;
        // Must be created before setLessonImagePath runs below, since that method calls it;
        // swapping the two lines would throw a NullPointerException.
        fileHandling = new FileAndUrlHandling(context);
        this.lectureList = lectures;
        this.lesson = lesson;
        lessonImagePath = setLessonImagePath(lesson);
        this.lectureItemClickListener = lectureItemClickListener;
    }

    private String setLessonImagePath(Lesson lesson){
        // For example, a saved path of "/files/l1" gives "/files/l1/" followed by
        // LESSON_COVER_NAME.
        String perfectPath = fileHandling.getSavedPath(lesson)+ "/" + Constants.LESSON_COVER_NAME;

        return perfectPath;
    }
    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_lecture,viewGroup,false);
        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder viewHolder, int i) {
        Lecture lecture = lectureList.get(i);

        // Listeners are set again on each bind because holders are recycled, so a row never keeps
        // another lecture's handlers.
        clickListeners(viewHolder,i);
        handleVideo(lecture,viewHolder,i);
        viewHolder.lectureName.setText(lecture.getLectureName());
        handleBookPages(lecture,viewHolder,i);
        handleExamButton(lecture,viewHolder);
    }

    @Override
    public int getItemCount() {
        return lectureList.size();
    }


    class viewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail, downloadStatus;
        TextView lectureName, degree, percentVideoDownload;
        Button downloadBookPages, startExam;
        ProgressBar videoDownloadProgress,pdfDownloadProgress;


        viewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            downloadStatus = itemView.findViewById(R.id.download_status);
            lectureName = itemView.findViewById(R.id.lecture_name);
            degree = itemView.findViewById(R.id.degree);
            downloadBookPages = itemView.findViewById(R.id.download_book_pages);
            startExam = itemView.findViewById(R.id.start_exam);
            videoDownloadProgress = itemView.findViewById(R.id.video_progressbar);
            pdfDownloadProgress = itemView.findViewById(R.id.download_book_progress);
            percentVideoDownload = itemView.findViewById(R.id.percent_video_download);

        }
    }

    /**
     * Each listener captures the position the row was bound with and sends it unchanged to the
     * host.
     */
    private void clickListeners(final viewHolder viewHolder, final int position){
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lectureItemClickListener.onVideoClick(position);
            }
        });

        viewHolder.downloadBookPages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lectureItemClickListener.onViewPageBookClick(position);
            }
        });



        viewHolder.startExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lectureItemClickListener.onExamClick(position);
            }
        });
    }

    private void handleVideo(Lecture lecture, viewHolder holder, int position){
        // Default state first, because a recycled holder may still show another row's progress;
        // each branch below only changes what differs.
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.thumbnail.setEnabled(true);
        holder.downloadStatus.setVisibility(View.VISIBLE);
        holder.videoDownloadProgress.setVisibility(View.GONE);
        holder.percentVideoDownload.setVisibility(View.GONE);
        loadVideoThumbnail(lecture,holder);

        int videoProgress = lecture.getVideoProgress();

        // A negative value means no download has started, so only the download icon is shown.
        if(videoProgress < 0){
            holder.downloadStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cloud_download));
        }else if(videoProgress >= 100){
            // At 100 or more the play icon is shown, and the local-file thumbnail replaces the one
            // that loadVideoThumbnail just asked for.
            holder.downloadStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_circle));
            loadDownloadedVideoThumbnail(lecture,holder);
        }else {
            // For example, 42 disables the thumbnail, hides the status icon, fills the bar to 42
            // and puts 42 into the percent text.
            holder.thumbnail.setEnabled(false);
            holder.videoDownloadProgress.setVisibility(View.VISIBLE);
            holder.downloadStatus.setVisibility(View.INVISIBLE);
            holder.percentVideoDownload.setVisibility(View.VISIBLE);
            holder.percentVideoDownload.setText(context.getString(R.string.video_download_progress_pattern, videoProgress));
            holder.videoDownloadProgress.setProgress(videoProgress);
            // Called on every bind of an in-progress row, not on a tap, so the host can keep track
            // of the download.
            lectureItemClickListener.onVideoProgressCount(lecture,position);
        }
        // hide the video thumbnail and progress for non MP4 videos
        String videoURL = lecture.getVideoURL();
        String videoExtension = fileHandling.fileExtension(videoURL);
        // Runs last so it overrides the visibility set above for any extension other than
        // VIDEO_FORMAT_TYPE; the status icon and percent text keep their state. fileExtension must
        // not return null here.
        if(!videoExtension.equals(Constants.VIDEO_FORMAT_TYPE)){
            holder.thumbnail.setVisibility(View.GONE);
            holder.videoDownloadProgress.setVisibility(View.GONE);
        }
    }

    private void handleBookPages(final Lecture lecture, viewHolder holder, final int position){
        // A null book-pages value and a value with the wrong extension both hide the button.
        if(lecture.getBookPages() != null){
            if(fileHandling.fileExtension(lecture.getBookPages()).equals(Constants.BOOK_PAGE_FORMAT_TYPE)){
                holder.downloadBookPages.setVisibility(View.VISIBLE);
            }else{
                holder.downloadBookPages.setVisibility(View.GONE);
            }
        }else{
            holder.downloadBookPages.setVisibility(View.GONE);
        }
        // Reset for recycled rows before the progress state is applied.
        holder.pdfDownloadProgress.setVisibility(View.GONE);
        holder.downloadBookPages.setEnabled(true);
        int pdfProgress = lecture.getPdfProgress();
        if(pdfProgress < 0){
            holder.downloadBookPages.setText(context.getString(R.string.download_book_pages));
        }else if(pdfProgress >= 100){
            holder.downloadBookPages.setText(context.getString(R.string.view_book_pages));
        }else{
            holder.pdfDownloadProgress.setVisibility(View.VISIBLE);
            holder.pdfDownloadProgress.setProgress(pdfProgress);
            holder.downloadBookPages.setText(context.getString(R.string.book_download_progress_pattern, pdfProgress));
            // While a download is in progress the button shows the percent and is disabled, so it
            // can't be tapped again.
            holder.downloadBookPages.setEnabled(false);
            lectureItemClickListener.onPdfProgressCount(lecture,position);
        }
    }

    private void handleExamButton(Lecture lecture, viewHolder holder){
        // The exam controls are shown only when a total degree exists and is not
        // LECTURE_HAS_NO_EXAM; in that case getUserDegree must not be null.
        if(lecture.getTotalDegree() != null && !lecture.getTotalDegree().equals(Constants.LECTURE_HAS_NO_EXAM)){
            holder.degree.setVisibility(View.VISIBLE);
            holder.startExam.setVisibility(View.VISIBLE);
            // Before a first try only the total is shown; after one, the user's degree and the
            // total are shown and the button offers a retry.
            if(lecture.getUserDegree().equals(Constants.USER_DO_NOT_START_EXAM)){
                holder.degree.setText(context.getString(R.string.total_lecture_degree, lecture.getTotalDegree()));
                holder.startExam.setText(context.getString(R.string.start_lecture_exam));
                holder.startExam.setBackground(context.getResources().getDrawable(R.drawable.button_background));
            }else{
                holder.startExam.setText(context.getString(R.string.start_exam_again));
                holder.startExam.setBackground(context.getResources().getDrawable(R.drawable.button_background_exam_again));
                holder.degree.setText(context.getString(R.string.user_lecture_degree, lecture.getUserDegree(), lecture.getTotalDegree()));
            }
        }else{
            holder.degree.setVisibility(View.GONE);
            holder.startExam.setVisibility(View.GONE);
        }
    }

    private void loadDownloadedVideoThumbnail(Lecture lecture, viewHolder holder){
        Lesson lesson = fileHandling.getCurrentLesson();
        // Path of the downloaded video: the saved folder of the lesson from getCurrentLesson, plus
        // the file name from the video URL.
        String videoFile = fileHandling.getSavedPath(lesson) + "/" + fileHandling.fileName(lecture.getVideoURL());
        File file = new File(videoFile);
        Uri fileUri = Uri.fromFile(file);

        // Given a local video Uri, Glide decodes a frame of the video to use as the thumbnail.
        Glide.with(context)
                .load(fileUri)
                .into(holder.thumbnail);
    }

    private void loadVideoThumbnail(Lecture lecture, viewHolder holder){
        String youtubeVideoID = lecture.getYoutubeID();

        // Both a YouTube ID and a network are needed; otherwise the cover file is used.
        if(youtubeVideoID != null && fileHandling.isNetworkAvailable()){
            String youtubeThumbnail = getYoutubeVideoThumbnail(youtubeVideoID);
            Glide.with(context)
                    .load(youtubeThumbnail)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.thumbnail);
        }else{
            Glide.with(context)
                    .load(lessonImagePath)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.thumbnail);
        }
    }

    private String getYoutubeVideoThumbnail(String videoID){
        // The video ID is put into the youtube_thumbnail_url string pattern to form the image URL.
        return context.getResources().getString(R.string.youtube_thumbnail_url, videoID);
    }

    /**
     * Every method receives a lecture position; the two progress methods are called while a row is
     * being bound, and the others when a row is tapped.
     */
    public interface OnLectureItemClickListener{
        void onVideoClick(int lecturePosition);
        void onViewPageBookClick(int lecturePosition);
        void onExamClick(int lecturePosition);
        void onPdfProgressCount(Lecture lecture, int position);
        void onVideoProgressCount(Lecture lecture, int position);
    }
}
