/*
 * Queues downloads of the audio, image and video files that stored exam questions link to.
 * onStartCommand builds the shared FileAndUrlHandling and starts an AsyncTask. Its worker walks
 * the stored lessons for the user's level, then each lesson's stored lectures and their questions.
 * It hands each accepted link to startDownload, which skips files already in the lesson's Exam
 * folder, and the service stops itself once every link has been handed off.
 */
package one.hrf.hewreferge;

import Models.Lecture;
import Models.Lesson;
import Models.Question;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.List;

public class DownloadingExamService extends Service {

    /**
     * Set in onStartCommand before the task starts; the worker thread and both private helpers
     * read it.
     */
    FileAndUrlHandling fileHandling;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("download exam", "start service");

        fileHandling = new FileAndUrlHandling(getServiceContext());

        DownloadExamAsync async = new DownloadExamAsync();
        async.execute();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Case-sensitive suffix checks decide what is queued: audio only as ".mp3", other links only
     * as ".jpg", ".png" or ".mp4". A link with no dot yields the whole URL as its extension and
     * matches nothing.
     */
    private void readQuestionsAndContinue(Lesson lesson, List<Lecture> list){
        for (Lecture lecture: list) {
            List<Question> questions = lecture.getQuestions();
            if (questions == null) continue;
            for (Question question: questions) {
                String audioURL = question.getSoundLink();
                String imageURL = question.getFileLink();

                // download audio files
                if (!audioURL.equals("") && fileHandling.fileExtension(audioURL).equals(".mp3"))
                    startDownload(audioURL, lesson);


                if (imageURL.equals("")) continue;
                String extension = fileHandling.fileExtension(imageURL);

                // download images and videos
                if (extension.equals(".jpg") || extension.equals(".png") || extension.equals(".mp4"))
                    startDownload(imageURL, lesson);

            }
        }
    }

    private void startDownload(String url, Lesson lesson) {
        String path = fileHandling.getDownloadExamPath(lesson);
        String fileName = fileHandling.fileName(url);
        // Checks the same Exam folder on external storage that DownloadManager writes into, so a
        // later run does not queue files that are already there.
        if(!fileHandling.isFileExist(fileName, lesson, true))
            fileHandling.startDownloading(url, path);
    }

    private class DownloadExamAsync extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            List<Lesson> lessons = MyPreferenceManager.getInstance(getServiceContext()).
                    getLessons(fileHandling.getUserLevel());
            for (Lesson lesson: lessons) {
                // parseInt throws on a non-numeric count, which ends the worker before stopSelf;
                // lessons with a count of zero or less are skipped.
                if(Integer.parseInt(lesson.getNumLessons()) <= 0) continue;

                List<Lecture> lectures = MyPreferenceManager.getInstance(getServiceContext()).
                        getLectures(lesson.getId());
                if (lectures == null) continue;

                readQuestionsAndContinue(lesson, lectures);
            }

            // Enqueued downloads belong to the system DownloadManager and carry on after the
            // service stops.
            stopSelf();
            return null;
        }
    }

    private Context getServiceContext(){
        return this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
