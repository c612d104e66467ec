/*
 * Holds one lecture of a lesson as Gson maps it from the server's JSON keys, plus local download
 * state: a status, and for the video and the book pages each a download id and a progress value.
 * AutoDownloadsService fills the download fields when it queues files and then stores the whole
 * lecture list back under the lesson's id. The string form of a lecture is its subject.
 */
package Models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lecture {
    @SerializedName("ID")
    private String id;
    @SerializedName("Subject")
    private String lectureName;
    @SerializedName("Video")
    private String videoURL;

    public long getVideoDownloadId() {
        return videoDownloadId;
    }

    public void setVideoDownloadId(long videoDownloadId) {
        this.videoDownloadId = videoDownloadId;
    }

    public int getVideoProgress() {
        return videoProgress;
    }

    public void setVideoProgress(int videoProgress) {
        this.videoProgress = videoProgress;
    }

    /**
     * Link to the book pages file; AutoDownloadsService queues it only when its extension equals
     * the book page format.
     */
    @SerializedName("BookPages")
    private String bookPages;
    @SerializedName("TotalDegree")
    private String totalDegree;
    @SerializedName("UserDegree")
    private String userDegree;
    @SerializedName("GoogleID")
    private String googleDriveID;
    @SerializedName("YoutubeID")
    private String youtubeID;

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Starts as not_download for every new instance, including those Gson builds through the
     * no-arg constructor.
     */
    private DownloadStatus downloadStatus = DownloadStatus.not_download;

    public long getPdfDownloadId() {
        return pdfDownloadId;
    }

    public void setPdfDownloadId(long pdfDownloadId) {
        this.pdfDownloadId = pdfDownloadId;
    }

    public int getPdfProgress() {
        return pdfProgress;
    }

    public void setPdfProgress(int pdfProgress) {
        this.pdfProgress = pdfProgress;
    }

    /**
     * A download id of 0 means nothing has been queued yet; AutoDownloadsService replaces it with
     * the id returned when it starts a download.
     */
    private long pdfDownloadId;
    private int pdfProgress;
    private long videoDownloadId;
    private int videoProgress;


    /**
     * Marks both files as never started: ids 0 and progress -1. AutoDownloadsService sets progress
     * to 0 once a download is queued, so -1 tells an unqueued file apart from one just queued.
     */
    public Lecture() {
        this.setVideoDownloadId(0);
        this.setVideoProgress(-1);
        this.setPdfDownloadId(0);
        this.setPdfProgress(-1);
    }

    /**
     * The stages a lecture's download moves through, from not_download to downloaded.
     */
    public enum DownloadStatus {
        not_download, downloading, downloaded
    }

    @SerializedName("Questions")
    private List<Question> questions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getBookPages() {
        return bookPages;
    }

    public void setBookPages(String bookPages) {
        this.bookPages = bookPages;
    }

    public String getTotalDegree() {
        return totalDegree;
    }

    public void setTotalDegree(String totalDegree) {
        this.totalDegree = totalDegree;
    }

    public String getUserDegree() {
        return userDegree;
    }

    public void setUserDegree(String userDegree) {
        this.userDegree = userDegree;
    }

    public String getGoogleDriveID() {
        return googleDriveID;
    }

    public void setGoogleDriveID(String googleDriveID) {
        this.googleDriveID = googleDriveID;
    }

    public String getYoutubeID() {
        return youtubeID;
    }

    public void setYoutubeID(String youtubeID) {
        this.youtubeID = youtubeID;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    /**
     * Returns the subject, so wherever a lecture is turned into text it reads as its subject.
     */
    @NonNull
    @Override
    public String toString() {
        return this.getLectureName();
    }
}
