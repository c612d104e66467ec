/*
 * Queues downloads of lecture videos and book pages for every lesson of the user's level, in the
 * background. onStartCommand stores which kinds to fetch in fields and starts an AsyncTask that
 * walks the cached lessons, using each lesson's cached lecture list or fetching one from the
 * server. downloadLectureList then queues the matching files, stamps each lecture with its
 * download id and progress 0, and writes the list back to the cache. The task and any late fetch
 * callbacks share the flags and fileHandling.
 */
package one.hrf.hewreferge;

import Data.GetLecturesController;
import Data.HewreFergeAPI;

import Models.Lecture;
import Models.Lesson;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AutoDownloadsService extends Service {
    /**
     * Rebuilt on each start command; a later start also overwrites the two flags below, which
     * pending fetch callbacks read.
     */
    FileAndUrlHandling fileHandling;
    boolean isDownloadVideos, isDownloadPdfs;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fileHandling = new FileAndUrlHandling(this);
        // A missing extra defaults to false, so that kind of file is skipped. A restart by the
        // system after the process was killed brings no intent, and so downloads nothing.
        isDownloadVideos = intent != null && intent.getBooleanExtra(Constants.SEND_IS_DOWNLOAD_VIDEO, false);
        isDownloadPdfs = intent != null && intent.getBooleanExtra(Constants.SEND_IS_DOWNLOAD_PDF, false);
        autoDownloadAsync autoDownload = new autoDownloadAsync();
        autoDownload.execute(isDownloadVideos, isDownloadPdfs);
        // The lesson walk runs off the main thread on an AsyncTask, which stops the service when
        // it is done.
        return super.onStartCommand(intent, flags, startId);
    }

    private class autoDownloadAsync extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... booleans) {
            // Reads the lessons cached for the user's level; which kinds of file to fetch comes
            // from the service fields.
            List<Lesson> userLessonsList = MyPreferenceManager.getInstance(getServiceContext()).getLessons(fileHandling.getUserLevel());
            for (Lesson lesson : userLessonsList) {
                List<Lecture> lectureList = MyPreferenceManager.getInstance(getServiceContext()).getLectures(lesson.getId());
                // A null list means nothing is cached for this lesson, so it is fetched first and
                // downloaded from the callback.
                if (lectureList == null) {
                    getLectureListAndContinue(lesson);
                } else {
                    downloadLectureList(lectureList, lesson);
                }
            }
            // Lecture lists still being fetched are downloaded in their callbacks, which the
            // stopped service still runs; DownloadManager keeps the queued files going.
            stopSelf();
            return null;
        }
    }

    private void getLectureListAndContinue(final Lesson lesson) {
        GetLecturesController lecturesController = new GetLecturesController(new HewreFergeAPI.GetLectureCallback() {
            @Override
            public void onResponse(List<Lecture> lectureList) {
                // The fetched list is cached before downloading, and downloadLectureList then
                // overwrites that cache with the same lectures carrying their new download ids.
                if (lectureList != null) {
                    MyPreferenceManager.getInstance(getServiceContext()).putLectures(lectureList, lesson.getId());
                    downloadLectureList(lectureList, lesson);
                }
            }

            // A failed fetch leaves the lesson with nothing cached and nothing queued.
            @Override
            public void onFailure(String errorMessage) {

            }
        });
        lecturesController.start(fileHandling.getUserID(), lesson.getId());
    }

    private void downloadLectureList(List<Lecture> lectureList, Lesson lesson) {
        List<Lecture> downloadedLectures = new ArrayList<>();
        Log.d("crash report", "lesson name " + lesson.getLessonName());
        for (Lecture lecture : lectureList) {
            if (isDownloadVideos) {
                // Only links whose extension equals the expected format are queued; other lectures
                // keep whatever download id and progress they already had.
                if (fileHandling.fileExtension(lecture.getVideoURL()).equals(Constants.VIDEO_FORMAT_TYPE)) {
                    lecture.setVideoDownloadId(startDownload(lecture.getVideoURL(), lesson));
                    lecture.setVideoProgress(0);
                }
            }

            if (isDownloadPdfs) {
                if (fileHandling.fileExtension(lecture.getBookPages()).equals(Constants.BOOK_PAGE_FORMAT_TYPE)) {
                    lecture.setPdfDownloadId(startDownload(lecture.getBookPages(), lesson));
                    lecture.setPdfProgress(0);
                }
            }
            // Every lecture is kept, queued or not, so the cache is replaced by the full list
            // rather than a filtered one.
            downloadedLectures.add(lecture);
        }
        MyPreferenceManager.getInstance(getServiceContext()).putLectures(downloadedLectures, lesson.getId());
    }


    private long startDownload(String fileLink, Lesson lesson) {
        return fileHandling.downloadURL(fileLink, lesson, false);
    }


    /**
     * Returns the service itself, for use inside the inner task and the anonymous callback, where
     * this names another object.
     */
    private Context getServiceContext() {
        return this;
    }
}
