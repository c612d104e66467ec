/*
 * Background service that prepares saved lessons for offline use, started by MainActivity once a
 * user's lessons are saved. On each start it rebuilds its file helper on the running service and
 * runs an AsyncTask over the saved lessons. For every lesson it downloads the cover if one exists
 * and is not yet on disk, then asks the server for that lesson's lectures with questions, saving a
 * non-empty reply under the lesson ID through MyPreferenceManager.
 */
package one.hrf.hewreferge;

import Data.GetLectureWithQuestionsController;
import Data.HewreFergeAPI;

import Models.Lecture;
import Models.Lesson;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.List;

public class ReadyForOfflineUseService extends Service {
    /**
     * onStartCommand replaces this with a helper built on the started service, and that one is
     * used for all the work.
     */
    FileAndUrlHandling fileHandling = new FileAndUrlHandling(getServiceContext());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fileHandling = new FileAndUrlHandling(this);
        // The downloads run off the main thread; each start command launches a separate task.
        new downloadNecessaryDataAsync().execute();
        // Returns the platform's default restart mode for started services.
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class downloadNecessaryDataAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            List<Lesson> lessons = fileHandling.getMyLessons();
            // Each lesson is handled in turn: cover first, then its lectures request.
            for (Lesson lesson : lessons) {
                if (fileHandling.isLessonHaveCover(lesson)) {
                    downloadLessonCover(lesson);
                }
                downloadAndSaveLectureWithQuestionsList(lesson);
            }
            stopSelf();     //completed all necessary download stop service.
            return null;
        }
    }

    private void downloadAndSaveLectureWithQuestionsList(final Lesson lesson) {
        GetLectureWithQuestionsController getLecturesWithQuestions = new
                GetLectureWithQuestionsController(new HewreFergeAPI.GetLectureWithQuestionsCallback() {
                    @Override
                    public void onResponse(List<Lecture> lectures) {
                        // An empty reply leaves any lectures already saved for this lesson
                        // unchanged.
                        if (lectures.size() > 0) {
                            MyPreferenceManager myPreferenceManager = MyPreferenceManager.getInstance
                                            (getServiceContext());
                            myPreferenceManager.putLectures(lectures, lesson.getId());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(ReadyForOfflineUseService.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
        getLecturesWithQuestions.start(lesson.getId(), fileHandling.getUserID());
    }

    private void downloadLessonCover(Lesson lesson) {
        String downloadFileName = fileHandling.fileName(lesson.getImageURL());
        String downloadFolderPath = fileHandling.getDownloadPath(lesson);
        // The cover is downloaded only when the file is not already in the lesson's folder, so
        // repeated starts skip covers that are done.
        boolean isFileExist = fileHandling.isFileExist(downloadFileName, lesson, false);
        if (!isFileExist) {
            fileHandling.startDownloading(lesson.getImageURL(), downloadFolderPath);
        }
    }

    private Context getServiceContext() {
        // Returns the service itself as its Context.
        return this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service; binding returns no interface.
        return null;
    }
}
