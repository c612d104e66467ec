/*
 * Saves the app's state as text in one private SharedPreferences file, using Gson to turn users,
 * lists and maps into JSON and back. One shared instance and one shared editor serve every caller.
 * Each put writes a key and calls apply, and each get parses the stored text again on every call,
 * so the objects it returns are new copies. Keys that hold lists per level, lesson or folder are
 * built by adding a caller's suffix to a fixed key from Constants. clearData removes everything at
 * once.
 */
package one.hrf.hewreferge;

import Models.City;
import Models.Lecture;
import Models.Lesson;
import Models.Level;
import Models.Quiz;
import Models.QuizAnswer;
import Models.User;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPreferenceManager {
    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static MyPreferenceManager ourInstance;

    private SharedPreferences sharedPreferences = null;
    /**
     * One editor is reused for every write; apply saves its pending changes in memory at once and
     * writes them to disk in the background.
     */
    private SharedPreferences.Editor editor = null;

    private MyPreferenceManager(Context context) {
        String MY_PREFERENCES = "my_preferences";
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static MyPreferenceManager getInstance(Context context) {
        // Only the first caller's context is used; later context arguments are ignored.
        if (ourInstance == null) {
            ourInstance = new MyPreferenceManager(context);
        }
        return ourInstance;
    }

    //preference for user
    public void putUser(User user) {
        Gson gson = new Gson();
        // The explicit User.class makes Gson write the fields of User itself.
        String userString = gson.toJson(user, User.class);
        editor.putString(Constants.USER_PREFERENCE_KEY, userString);
        editor.apply();
    }

    public User getUser() {
        // No saved user reads as null, which callers treat as logged out.
        String userString = sharedPreferences.getString(Constants.USER_PREFERENCE_KEY, null);
        if (userString == null){
            return null;
        }
        Gson gson = new Gson();
        User user = gson.fromJson(userString, User.class);
        return user;
    }

    //preferences for level and cities
    public void putLevels(List<Level> levels) {
        Gson gson = new Gson();
        // The list is written as a JSON array; getLevels needs a TypeToken to read it back as a
        // List of Level.
        String levelString = gson.toJson(levels);
        editor.putString(Constants.LEVEL_LIST_KEY, levelString);
        editor.apply();
    }

    public List<Level> getLevels() {
        // Null means nothing has been saved yet; there is no empty-list default.
        String levelsString = sharedPreferences.getString(Constants.LEVEL_LIST_KEY, null);
        if (levelsString == null){
            return null;
        }
        Type listType = new TypeToken<List<Level>>() {}.getType();
        Gson gson = new Gson();
        List<Level> levels = gson.fromJson(levelsString, listType);
        return levels;
    }

    public void putCities(List<City> cities) {
        Gson gson = new Gson();
        String cityString = gson.toJson(cities);
        editor.putString(Constants.CITY_LIST_KEY, cityString);
        editor.apply();
    }

    /**
     * Same pattern as getLevels: null when absent, otherwise a freshly parsed list.
     */
    public List<City> getCities() {
        String citiesString = sharedPreferences.getString(Constants.CITY_LIST_KEY, null);
        if (citiesString == null){
            return null;
        }
        Type listType = new TypeToken<List<City>>() {}.getType();
        Gson gson = new Gson();
        List<City> cities = gson.fromJson(citiesString, listType);
        return cities;
    }

    //Remember me check box
    public void putRememberMe(Boolean rememberMe) {
        editor.putBoolean(Constants.REMEMBER_ME_KEY, rememberMe);
        editor.apply();
    }

    public Boolean getRememberMe() {
        // Defaults to false, so a user who never ticked the box loses the session when
        // MainActivity is destroyed.
        return sharedPreferences.getBoolean(Constants.REMEMBER_ME_KEY, false);
    }

    //First use of application
    public void putFirstUse(Boolean firstUse) {
        editor.putBoolean(Constants.FIRST_USE_KEY, firstUse);
        editor.apply();
    }

    public Boolean getFirstUse() {
        // Defaults to true until something stores false.
        return sharedPreferences.getBoolean(Constants.FIRST_USE_KEY, true);
    }

    //Downloaded exam
    public void putDownloadedExam(Boolean downloaded_exam) {
        editor.putBoolean(Constants.DOWNLOADED_EXAM_KEY, downloaded_exam);
        editor.apply();
    }

    public Boolean getDownloadedExam() {
        // Defaults to false until a download is recorded.
        return sharedPreferences.getBoolean(Constants.DOWNLOADED_EXAM_KEY, false);
    }

    //preference for lessons
    public void putLessons(List<Lesson> lessonList, String suffix) {
        Gson gson = new Gson();
        String listString = gson.toJson(lessonList);
        // Each suffix gets its own slot. MainActivity passes the level name, so lessons saved
        // under one level never overwrite another level's list.
        editor.putString(Constants.SAVE_LESSON_LIST_KEY + suffix, listString);
        editor.apply();
    }

    public List<Lesson> getLessons(String suffix) {
        // There is no explicit null check: Gson returns null for a null string, so an unknown
        // suffix gives null.
        String listString = sharedPreferences.getString(Constants.SAVE_LESSON_LIST_KEY + suffix, null);
        Type listType = new TypeToken<List<Lesson>>() {
        }.getType();
        Gson gson = new Gson();
        List<Lesson> lessons = gson.fromJson(listString, listType);
        return lessons;
    }

    public void putCurrentLesson(Lesson currentLesson) {
        Gson gson = new Gson();
        String oneLessonString = gson.toJson(currentLesson);
        editor.putString(Constants.SAVE_CURRENT_LESSON_KEY, oneLessonString);
        editor.apply();
    }

    public Lesson getCurrentLesson() {
        // Null when no current lesson has been saved, for the same reason as getLessons.
        String oneLessonString = sharedPreferences.getString(Constants.SAVE_CURRENT_LESSON_KEY, null);
        Gson gson = new Gson();
        Lesson oneLesson = gson.fromJson(oneLessonString, Lesson.class);
        return oneLesson;
    }

    public void putLectures(List<Lecture> lectureList, String suffix) {
        Gson gson = new Gson();
        String listString = gson.toJson(lectureList);
        // ReadyForOfflineUseService passes the lesson ID here, so each lesson's lectures are saved
        // separately.
        editor.putString(Constants.SAVE_LECTURE_LIST_KEY + suffix, listString);
        editor.apply();
    }

    public List<Lecture> getLectures(String suffix) {
        String listString = sharedPreferences.getString(Constants.SAVE_LECTURE_LIST_KEY + suffix, null);
        Type listType = new TypeToken<List<Lecture>>() {
        }.getType();
        Gson gson = new Gson();
        List<Lecture> lectures = gson.fromJson(listString, listType);
        return lectures;
    }

    public void putDownloadableUrlList(List<String> urlList, String downloadFolder,
                                       String
                                               suffix) {
        Gson gson = new Gson();
        String listString = gson.toJson(urlList);
        // The key combines the fixed prefix, the folder and the suffix, so getDownloadableUrlList
        // must be called with the same pair.
        editor.putString(Constants.SAVE_URL_LIST + downloadFolder + suffix, listString);
        editor.apply();
    }

    public List<String> getDownloadableUrlList(String downloaderFolder, String suffix) {
        String listString = sharedPreferences.getString(Constants.SAVE_URL_LIST + downloaderFolder + suffix, null);
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        List<String> urlList = gson.fromJson(listString, listType);
        return urlList;
    }


    public void putQuiz(Quiz quiz, String suffix) {
        Gson gson = new Gson();
        String quizString = gson.toJson(quiz);
        editor.putString(Constants.SAVE_QUIZ_KEY + suffix, quizString);
        editor.apply();
    }

    public Quiz getQuiz(String suffix) {
        // One quiz per suffix key; null when none has been saved for it.
        String quizString = sharedPreferences.getString(Constants.SAVE_QUIZ_KEY + suffix, null);
        Gson gson = new Gson();
        Quiz quiz = gson.fromJson(quizString, Quiz.class);
        return quiz;
    }

    public void putAnsweredQuiz(QuizAnswer answeredQuiz) {
        // The whole list is read, extended and rewritten. For example, two stored answers plus
        // this one saves a list of three. There is no check for duplicates, so saving the same
        // answer twice queues it twice.
        List<QuizAnswer> quizAnswers = getAnsweredQuiz();
        if (quizAnswers == null) {
            quizAnswers = new ArrayList<>();
        }
        quizAnswers.add(answeredQuiz);

        Gson gson = new Gson();
        String quizString = gson.toJson(quizAnswers);
        editor.putString(Constants.SAVE_QUIZ_ANSWERS, quizString);
        editor.apply();
    }

    public List<QuizAnswer> getAnsweredQuiz() {
        String quizString = sharedPreferences.getString(Constants.SAVE_QUIZ_ANSWERS, null);
        Type listType = new TypeToken<List<QuizAnswer>>() {
        }.getType();
        Gson gson = new Gson();
        List<QuizAnswer> quizAnswers = gson.fromJson(quizString, listType);

        return quizAnswers;
    }

    public void clearAnsweredQuiz() {
        // The key stays present but now holds an empty string instead of the list.
        editor.putString(Constants.SAVE_QUIZ_ANSWERS, "");
        editor.apply();
    }

    public void putDownloadingList(HashMap<Long, String> lectureIdFilePath) {
        // New entries are merged into the saved map, and for the same key the new value wins. For
        // example, saved {1:"a"} plus {1:"b", 2:"c"} is stored as {1:"b", 2:"c"}.
        HashMap<Long, String> oldHashMap = getDownloadingList();
        if (oldHashMap != null) {
            oldHashMap.putAll(lectureIdFilePath);
            lectureIdFilePath = oldHashMap;
        }
        Gson gson = new Gson();
        String hashString = gson.toJson(lectureIdFilePath);
        editor.putString(Constants.SAVE_DOWNLOADING_LIST_KEY, hashString);
        editor.apply();
    }

    public HashMap<Long, String> getDownloadingList() {
        String hashString = sharedPreferences.getString(Constants.SAVE_DOWNLOADING_LIST_KEY, null);
        // Gson writes the Long keys as JSON strings; this TypeToken turns them back into Long.
        Type hashType = new TypeToken<HashMap<Long, String>>(){}.getType();
        Gson gson = new Gson();
        HashMap<Long,String> lectureIdFilePath = gson.fromJson(hashString,hashType);
        return lectureIdFilePath;
    }

    public void putDownloadingPdfList(HashMap<String, Long> downloadIdFilePath) {
        // Same merge as putDownloadingList, but with String keys and Long values.
        HashMap<String, Long> oldHashMap = getDownloadingPdfList();
        if (oldHashMap != null) {
            oldHashMap.putAll(downloadIdFilePath);
            downloadIdFilePath = oldHashMap;
        }
        Gson gson = new Gson();
        String hashString = gson.toJson(downloadIdFilePath);
        editor.putString(Constants.SAVE_DOWNLOADING_PDF_LIST_KEY, hashString);
        editor.apply();
    }

    public HashMap<String, Long> getDownloadingPdfList() {
        String hashString = sharedPreferences.getString(Constants.SAVE_DOWNLOADING_PDF_LIST_KEY, null);
        Type hashType = new TypeToken<HashMap<String, Long>>(){}.getType();
        Gson gson = new Gson();
        HashMap<String,Long> downloadIdFilePath = gson.fromJson(hashString,hashType);
        return downloadIdFilePath;
    }

    public void clearData() {
        // Removes every key in this file, not just the session data.
        editor.clear();
        editor.apply();
    }
}
