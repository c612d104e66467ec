/*
 * Wraps a Context to manage lesson downloads and their storage paths. Paths come from the stored
 * user's level and type through MyPreferenceManager: getDownloadPath is relative to external
 * storage, getSavedPath prefixes the storage root, and the Exam variants append "/Exam".
 * isFileExist and downloadURL use these to skip files already on disk before startDownloading
 * enqueues a DownloadManager request, and calcDownloadProgress reads that request back by id.
 * saveLevelsAndCities seeds the level and city lists, then asks the server for fresh copies.
 */
package one.hrf.hewreferge;

import Data.GetCitiesController;
import Data.GetLevelsController;
import Data.HewreFergeAPI;

import Models.City;
import Models.Lesson;
import Models.Level;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class FileAndUrlHandling {
    private Context context;

    public FileAndUrlHandling(Context context) {
        this.context = context;
    }

    public String fileExtension(String url){
        int dotIndex = url.lastIndexOf(".");
        return dotIndex == -1 ? url : url.substring(dotIndex);
    }

    public String fileName(String url){
        int index = url.lastIndexOf('/');
        return url.substring(index + 1);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoNetworkToast() {
        Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the DownloadManager id, or -1 when offline. downloadPath becomes the public
     * directory type and the file name the sub-path, so the file lands at the external storage
     * root plus downloadPath plus "/" plus the name, where isFileExist looks.
     */
    public long startDownloading(String url, String downloadPath) {
        String fileName = fileName(url);
        DownloadManager downloadManager;
        if (isNetworkAvailable()) {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle(context.getString(R.string.download_title_pattern));
            request.setDescription(fileName);
            request.allowScanningByMediaScanner();
            request.setDestinationInExternalPublicDir(downloadPath, fileName);
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            return downloadManager.enqueue(request);
        } else {
            // Exam and automatic downloads run on a worker thread, which can't show a toast, so
            // it is shown on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNoNetworkToast();
                }
            });
        }
        return -1;
    }

    /**
     * Returns 0 when the file is already present, -1 when offline, and otherwise the download id.
     * isExam picks the Exam subfolder for both the check and the destination, and a null isExam
     * throws when unboxed.
     */
    public long downloadURL(String url, Lesson lesson, Boolean isExam) {
        String downloadPath = getDownloadPath(lesson);
        String fileName = fileName(url);
        String downloadExam;
        if (isExam)
            downloadExam = getDownloadExamPath(lesson);
        else
            downloadExam = downloadPath;

        if (!isFileExist(fileName, lesson, isExam))
            return startDownloading(url, downloadExam);

        return 0;
    }

    /**
     * Gives percent done for one download id: 2,500,000 of 10,000,000 bytes gives 25. Multiplying
     * by 100L keeps the product in long, since 30,000,000 * 100 passes the int limit. A successful
     * status forces 100, while a total of zero or less, or an id with no row, leaves 0.
     */
    public int calcDownloadProgress(long downloadID) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadID);

        Cursor cursor = downloadManager.query(q);
        int progress = 0;
        if (cursor!=null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                    bytes_downloaded = total;

                if (total > 0)
                    progress = (int) (bytes_downloaded * 100L / total);

            }

            cursor.close();
        }

        return progress;
    }

    /**
     * Only a non-empty server list replaces the stored levels, so an empty reply or a failure
     * keeps the fallback seeded by saveLevelsAndCities; a failure also shows its message as a
     * toast.
     */
    public void downloadLevels(){
        GetLevelsController levelsController = new GetLevelsController(new HewreFergeAPI.GetLevelsCallback() {
            @Override
            public void onResponse(List<Level> response) {
                if (!response.isEmpty()) {
                    MyPreferenceManager.getInstance(context).putLevels(response);
                    Log.d("save level city", "save level from fileHandling");
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

        levelsController.start();
    }

    public void downloadCities(){
        GetCitiesController citiesController = new GetCitiesController(new HewreFergeAPI.GetCitiesCallback() {
            @Override
            public void onResponse(List<City> response) {
                if (!response.isEmpty()) {
                    MyPreferenceManager.getInstance(context).putCities(response);
                    Log.d("save level city", "save city from fileHandling");
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

        citiesController.start();
    }

    /**
     * Joins the stored folder and the file name with "/", choosing the Exam subfolder when isExam
     * is true.
     */
    public boolean isFileExist(String fileName, Lesson lesson, boolean isExam){
        File file;
        if (isExam)
            file = new File(getSavedExamPath(lesson) + "/" + fileName);
        else
            file = new File(getSavedPath(lesson) + "/" + fileName);

        return file.exists();
    }

    public String getSavedPath(Lesson lesson){
        return Environment.getExternalStorageDirectory().getPath() + getDownloadPath(lesson);
    }

    /**
     * For a student at level "7" with lesson "Math" this gives "/.HewreFerge/7/Math"; the level
     * comes from the stored user, not the lesson. For a teacher, a space and lessonLevelName are
     * appended, so lessons sharing a name but differing in level or branch get separate folders.
     */
    public String getDownloadPath(Lesson lesson){
        String levelName;
        if (isUserTeacher())
            levelName = " " + lessonLevelName(lesson);
        else
            levelName = "";
        return Constants.DOWNLOAD_DIRECTORY_PATH
                + "/" + getUserLevel() + "/" + lesson.getLessonName() + levelName;
    }

    public String getDownloadExamPath(Lesson lesson){
        return getDownloadPath(lesson) + Constants.DOWNLOAD_EXAM_PATH;
    }

    public String getSavedExamPath(Lesson lesson){
        return getSavedPath(lesson) + Constants.DOWNLOAD_EXAM_PATH;
    }

    public String getUserLevel(){
        return MyPreferenceManager.getInstance(context).getUser().getLevel();
    }

    public List<Lesson> getMyLessons(){
        return MyPreferenceManager.getInstance(context).getLessons(getUserLevel());
    }

    private String getUserType(){
        return MyPreferenceManager.getInstance(context).getUser().getUserType();
    }

    public boolean isUserTeacher(){
        return getUserType().equals(Constants.USER_TYPE_TEACHER);
    }

    public Lesson getCurrentLesson(){
        return MyPreferenceManager.getInstance(context).getCurrentLesson();
    }

    public String getUserID(){
        return MyPreferenceManager.getInstance(context).getUser().getUserID();
    }

    /**
     * Formats level_info_pattern with the lesson's level, then adds a branch name. BranchID "1"
     * adds nothing, "2" adds SCIENCE_NAME and any other value adds LITERARY_NAME; a null BranchID
     * throws in the switch.
     */
    public String lessonLevelName(Lesson lesson){
        Resources resources = context.getResources();
        String levelName = resources.getString(R.string.level_info_pattern, lesson.getLevel());
        String branchID = lesson.getBranchID();
        final String SCIENCE_BRANCH = "2";
        final String SCIENCE_NAME = "\u0632\u0627\u0646\u0633\u062a\u06cc";
        final String LITERARY_BRANCH = "3";
        final String LITERARY_NAME = "\u0648\u06ce\u0698\u06d5\u06cc\u06cc";

        switch (branchID){
            case Constants.ONLY_ONE_BRANCH:
                return levelName;
            case SCIENCE_BRANCH:
                return levelName + " " +SCIENCE_NAME;
            default:
                return levelName + " " + LITERARY_NAME;
        }
    }

    /**
     * An empty image link means no cover. Otherwise the link counts only if it ends in ".jpg",
     * ".png" or ".jpeg", compared case-sensitively.
     */
    public boolean isLessonHaveCover(Lesson lesson){
        String imageURL = lesson.getImageURL();
        if (imageURL.equals("")) return false;
        else return isLinkIsImage(imageURL);
    }

    private boolean isLinkIsImage(String format){
        return fileExtension(format).equals(".jpg") || fileExtension(format).equals(".png")
                || fileExtension(format).equals(".jpeg");
    }

    /**
     * Null means nothing was ever stored. The Constants fallback is stored first so a list exists
     * at once, then the server request may replace it. An empty stored list is not null, so it is
     * neither seeded nor refreshed here.
     */
    public void saveLevelsAndCities(){
        List<Level> savedLevels = MyPreferenceManager.getInstance(context).getLevels();
        List<City> savedCities = MyPreferenceManager.getInstance(context).getCities();

        // save levels and cities if they are not saved
        Gson gson = new Gson();
        if (savedLevels == null){
            savedLevels = gson.fromJson(Constants.LEVEL_LIST_ASSUMPTION, new TypeToken<List<Level>>(){}.getType());
            MyPreferenceManager.getInstance(context).putLevels(savedLevels);
            downloadLevels();
        }

        if (savedCities == null){
            savedCities = gson.fromJson(Constants.CITY_LIST_ASSUMPTION, new TypeToken<List<City>>(){}.getType());
            MyPreferenceManager.getInstance(context).putCities(savedCities);
            downloadCities();
        }
    }
}
