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

/**
 * Process-wide singleton over one private SharedPreferences file. Lists and objects are stored as
 * Gson JSON strings, and every write is applied asynchronously.
 */
public class MyPreferenceManager {
    private static MyPreferenceManager ourInstance;

    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;

    private MyPreferenceManager(Context context) {
        String MY_PREFERENCES = "my_preferences";
        sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Not synchronized. The first caller's context is kept for the life of the process.
     */
    public static MyPreferenceManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new MyPreferenceManager(context);
        }
        return ourInstance;
    }

    //preference for user
    public void putUser(User user) {
        String MY_USER = "my_user";

        Gson gson = new Gson();
        String userString = gson.toJson(user, User.class);
        editor.putString(MY_USER, userString);
        editor.apply();
    }

    /**
     * Returns null when no user is stored; callers use this to tell whether someone is logged in.
     */
    public User getUser() {
        String MY_USER = "my_user";

        String userString = sharedPreferences.getString(MY_USER, null);
        if (userString == null){
            return null;
        }
        Gson gson = new Gson();
        User user = gson.fromJson(userString, User.class);
        return user;
    }

    //preferences for level and cities
    public void putLevels(List<Level> levels) {
        final String level_key = "level_key";
        Gson gson = new Gson();
        String levelString = gson.toJson(levels);
        editor.putString(level_key, levelString);
        editor.apply();
    }

    public List<Level> getLevels() {
        final String level_key = "level_key";
        String levelsString = sharedPreferences.getString(level_key, null);
        if (levelsString == null){
            return null;
        }
        Type layoutType = new TypeToken<List<Level>>() {}.getType();
        Gson gson = new Gson();
        List<Level> levels = gson.fromJson(levelsString, layoutType);
        return levels;
    }

    public void putCities(List<City> cities) {
        final String city_key = "city_key";
        Gson gson = new Gson();
        String cityString = gson.toJson(cities);
        editor.putString(city_key, cityString);
        editor.apply();
    }

    public List<City> getCities() {
        final String city_key = "city_key";
        String citiesString = sharedPreferences.getString(city_key, null);
        if (citiesString == null){
            return null;
        }
        Type layoutType = new TypeToken<List<City>>() {}.getType();
        Gson gson = new Gson();
        List<City> cities = gson.fromJson(citiesString, layoutType);
        return cities;
    }

    //Remember me check box
    public void putRememberMe(Boolean rememberMe) {
        String REMEMBER_ME = "remember_me";
        editor.putBoolean(REMEMBER_ME, rememberMe);
        editor.apply();
    }

    public Boolean getRememberMe() {
        String REMEMBER_ME = "remember_me";
        return sharedPreferences.getBoolean(REMEMBER_ME, false);
    }

    //First use of application
    public void putFirstUse(Boolean firstUse) {
        String FIRST_USE = "first_use";
        editor.putBoolean(FIRST_USE, firstUse);
        editor.apply();
    }

    public Boolean getFirstUse() {
        String FIRST_USE = "first_use";
        return sharedPreferences.getBoolean(FIRST_USE, true);
    }

    //Downloaded exam
    public void putDownloadedExam(Boolean downloaded_exam) {
        String DOWNLOADED_EXAM = "downloaded_exam";
        editor.putBoolean(DOWNLOADED_EXAM, downloaded_exam);
        editor.apply();
    }

    public Boolean getDownloadedExam() {
        String DOWNLOADED_EXAM = "downloaded_exam";

        return sharedPreferences.getBoolean(DOWNLOADED_EXAM, false);
    }

    //preference for lessons
    public void putLessons(List<Lesson> lessonList, String suffix) {
        final String SAVE_LESSON_LIST = "save_lesson_list";
        Gson gson = new Gson();
        String listString = gson.toJson(lessonList);
        editor.putString(SAVE_LESSON_LIST + suffix, listString);
        editor.apply();
    }

    public List<Lesson> getLessons(String suffix) {
        final String SAVE_LESSON_LIST = "save_lesson_list";
        // A missing key gives a null string, and Gson returns null for null input, so callers get
        // null rather than an empty list.
        String listString = sharedPreferences.getString(SAVE_LESSON_LIST + suffix, null);
        Type listType = new TypeToken<List<Lesson>>() {
        }.getType();
        Gson gson = new Gson();
        List<Lesson> lessons = gson.fromJson(listString, listType);
        return lessons;
    }

    public void putCurrentLesson(Lesson currentLesson) {
        final String SAVE_CURRENT_LESSON = "save_current_lesson";
        Gson gson = new Gson();
        String oneLessonString = gson.toJson(currentLesson);
        editor.putString(SAVE_CURRENT_LESSON, oneLessonString);
        editor.apply();
    }

    public Lesson getCurrentLesson() {
        final String SAVE_CURRENT_LESSON = "save_current_lesson";
        String oneLessonString = sharedPreferences.getString(SAVE_CURRENT_LESSON, null);
        Gson gson = new Gson();
        Lesson oneLesson = gson.fromJson(oneLessonString, Lesson.class);
        return oneLesson;
    }

    public void putLectures(List<Lecture> lectureList, String suffix) {
        final String SAVE_LECTURE_LIST = "save_lecture_list";
        Gson gson = new Gson();
        String listString = gson.toJson(lectureList);
        editor.putString(SAVE_LECTURE_LIST + suffix, listString);
        editor.apply();
    }

    public List<Lecture> getLectures(String suffix) {
        final String SAVE_LECTURE_LIST = "save_lecture_list";

        String listString = sharedPreferences.getString(SAVE_LECTURE_LIST + suffix, null);
        Type listType = new TypeToken<List<Lecture>>() {
        }.getType();
        Gson gson = new Gson();
        List<Lecture> lectures = gson.fromJson(listString, listType);
        return lectures;
    }

    /**
     * The key joins prefix, folder and suffix with no separator, so two different folder and
     * suffix pairs can build the same key.
     */
    public void putDownloadableUrlList(List<String> urlList, String downloadFolder,
                                       String
                                               suffix) {
        final String DOWNLOADABLE_URL_LIST = "url_list";

        Gson gson = new Gson();
        String listString = gson.toJson(urlList);
        editor.putString(DOWNLOADABLE_URL_LIST + downloadFolder + suffix, listString);
        editor.apply();
    }

    public List<String> getDownloadableUrlList(String downloaderFolder, String suffix) {
        final String DOWNLOADABLE_URL_LIST = "url_list";

        String listString = sharedPreferences.getString(DOWNLOADABLE_URL_LIST + downloaderFolder + suffix, null);
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        List<String> urlList = gson.fromJson(listString, listType);
        return urlList;
    }


    public void putQuiz(Quiz quiz, String suffix) {
        final String QUIZ_KEY_PREFERENCE = "quiz_key_preference";

        Gson gson = new Gson();
        String quizString = gson.toJson(quiz);
        editor.putString(QUIZ_KEY_PREFERENCE + suffix, quizString);
        editor.apply();
    }

    public Quiz getQuiz(String suffix) {
        final String QUIZ_KEY_PREFERENCE = "quiz_key_preference";

        String quizString = sharedPreferences.getString(QUIZ_KEY_PREFERENCE + suffix, null);
        Gson gson = new Gson();
        Quiz quiz = gson.fromJson(quizString, Quiz.class);
        return quiz;
    }

    /**
     * Read-modify-write: appends one answer to the stored list. Two calls interleaved from
     * different threads can drop an answer.
     */
    public void putAnsweredQuiz(QuizAnswer answeredQuiz) {
        final String QUIZ_SUBMITTED_ANSWERS = "quiz_answers";

        List<QuizAnswer> quizAnswers = getAnsweredQuiz();
        if (quizAnswers == null) {
            quizAnswers = new ArrayList<>();
        }
        quizAnswers.add(answeredQuiz);

        Gson gson = new Gson();
        String quizString = gson.toJson(quizAnswers);
        editor.putString(QUIZ_SUBMITTED_ANSWERS, quizString);
        editor.apply();
    }

    public List<QuizAnswer> getAnsweredQuiz() {
        final String QUIZ_SUBMITTED_ANSWERS = "quiz_answers";

        // A missing key yields null, which startLogout reads as having no pending answers.
        String quizString = sharedPreferences.getString(QUIZ_SUBMITTED_ANSWERS, null);
        Type listType = new TypeToken<List<QuizAnswer>>() {
        }.getType();
        Gson gson = new Gson();
        List<QuizAnswer> quizAnswers = gson.fromJson(quizString, listType);

        return quizAnswers;
    }

    public void clearAnsweredQuiz() {
        final String QUIZ_SUBMITTED_ANSWERS = "quiz_answers";
        // Stores an empty string instead of removing the key, so later reads pass "" to Gson
        // rather than null.
        editor.putString(QUIZ_SUBMITTED_ANSWERS, "");
        editor.apply();
    }

    /**
     * Merges into the stored map, so an entry with an existing key overwrites the old value. Long
     * keys are written to JSON as strings and converted back through the TypeToken.
     */
    public void putDownloadingList(HashMap<Long, String> lectureIdFilePath) {
        final String DOWNLOADING_LIST = "downloading_list";
        HashMap<Long, String> oldHashMap = getDownloadingList();
        if (oldHashMap != null) {
            oldHashMap.putAll(lectureIdFilePath);
            lectureIdFilePath = oldHashMap;
        }
        Gson gson = new Gson();
        String hashString = gson.toJson(lectureIdFilePath);
        editor.putString(DOWNLOADING_LIST, hashString);
        editor.apply();
    }

    public HashMap<Long, String> getDownloadingList() {
        final String DOWNLOADING_LIST = "downloading_list";
        String hashString = sharedPreferences.getString(DOWNLOADING_LIST, null);
        Type hashType = new TypeToken<HashMap<Long, String>>(){}.getType();
        Gson gson = new Gson();
        HashMap<Long,String> lectureIdFilePath = gson.fromJson(hashString,hashType);
        return lectureIdFilePath;
    }

    public void putDownloadingPdfList(HashMap<String, Long> downloadIdFilePath) {
        final String DOWNLOADING_PDF_LIST = "downloading_pdf_list";
        HashMap<String, Long> oldHashMap = getDownloadingPdfList();
        if (oldHashMap != null) {
            oldHashMap.putAll(downloadIdFilePath);
            downloadIdFilePath = oldHashMap;
        }
        Gson gson = new Gson();
        String hashString = gson.toJson(downloadIdFilePath);
        editor.putString(DOWNLOADING_PDF_LIST, hashString);
        editor.apply();
    }

    public HashMap<String, Long> getDownloadingPdfList() {
        final String DOWNLOADING_PDF_LIST = "downloading_pdf_list";
        String hashString = sharedPreferences.getString(DOWNLOADING_PDF_LIST, null);
        Type hashType = new TypeToken<HashMap<String, Long>>(){}.getType();
        Gson gson = new Gson();
        HashMap<String,Long> downloadIdFilePath = gson.fromJson(hashString,hashType);
        return downloadIdFilePath;
    }

    /**
     * Removes every key in the file, including remember-me, levels and cities, not only user data.
     */
    public void clearData() {
        editor.clear();
        editor.apply();
    }
}
