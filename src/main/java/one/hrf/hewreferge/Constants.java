/*
 * Gathers the string and integer constants shared across the app. They cover server result codes
 * kept as strings, fallback JSON lists for levels and cities, key names for stored values and for
 * data passed between components, and path pieces and file suffixes for downloads.
 * FileAndUrlHandling reads several of them to build download folders, tell teachers from students
 * and seed the level and city lists.
 */
package one.hrf.hewreferge;

public class Constants {

    // server items constants -------------------------------------------------
    public static final String USER_TYPE_STUDENT = "2";
    public static final String USER_TYPE_TEACHER = "3";
    public static final String ANSWER_RESPONSE_DONE = "1";
    public static final String WRONG_USERNAME_OR_PASSWORD = "0";
    public static final String REPEATED_USERNAME = "-2";
    public static final String REPEATED_EMAIL = "-3";
    public static final String NON_ENGLISH_USERNAME = "-1";
    public static final String SHORT_PASSWORD = "-4";

    /**
     * saveLevelsAndCities parses this JSON array with Gson into List<Level> when no levels are
     * stored yet. Levels 1 to 9 each appear once, with BranchID "1" and IsDefault "1". Levels 10
     * to 12 each appear twice, once for BranchID "2" and once for "3", with IsDefault "0". Its
     * keys must match the names Gson maps onto Level, or those fields stay unset.
     */
    public static final String LEVEL_LIST_ASSUMPTION = "[{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"1\"},{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"2\"},{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"3\"},{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"4\"},{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"5\"},{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"6\"},{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"7\"},{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"8\"},{\"BranchID\":\"1\",\"BranchTitle\":\"\u0626\u0627\u0633\u0627\u06cc\u06cc\",\"IsDefault\":\"1\",\"Level\":\"9\"},{\"BranchID\":\"2\",\"BranchTitle\":\"\u0648\u06ce\u0698\u06d5\u06cc\u06cc\",\"IsDefault\":\"0\",\"Level\":\"10\"},{\"BranchID\":\"3\",\"BranchTitle\":\"\u0632\u0627\u0646\u0633\u062a\u06cc\",\"IsDefault\":\"0\",\"Level\":\"10\"},{\"BranchID\":\"2\",\"BranchTitle\":\"\u0648\u06ce\u0698\u06d5\u06cc\u06cc\",\"IsDefault\":\"0\",\"Level\":\"11\"},{\"BranchID\":\"3\",\"BranchTitle\":\"\u0632\u0627\u0646\u0633\u062a\u06cc\",\"IsDefault\":\"0\",\"Level\":\"11\"},{\"BranchID\":\"2\",\"BranchTitle\":\"\u0648\u06ce\u0698\u06d5\u06cc\u06cc\",\"IsDefault\":\"0\",\"Level\":\"12\"},{\"BranchID\":\"3\",\"BranchTitle\":\"\u0632\u0627\u0646\u0633\u062a\u06cc\",\"IsDefault\":\"0\",\"Level\":\"12\"}]";

    /**
     * Fallback city list for the same seeding step: six objects with ID "1" to "6", each also
     * carrying a BranchID text value.
     */
    public static final String CITY_LIST_ASSUMPTION = "[{\"BranchID\":\"\u06be\u06d5\u0648\u0644\u06ce\u0631\",\"ID\":\"1\"},{\"BranchID\":\"\u062f\u06be\u06c6\u06a9\",\"ID\":\"2\"},{\"BranchID\":\"\u06a9\u06d5\u0631\u06a9\u0648\u0648\u06a9\",\"ID\":\"3\"},{\"BranchID\":\"\u0633\u0644\u06ce\u0645\u0627\u0646\u06cc\",\"ID\":\"4\"},{\"BranchID\":\"\u06be\u06d5\u06b5\u06d5\u0628\u062c\u06d5\",\"ID\":\"5\"},{\"BranchID\":\"\u0634\u0648\u06ce\u0646\u06cc \u062f\u06cc\u06a9\u06d5\",\"ID\":\"6\"}]";

    /**
     * These have no public modifier, so the key names are visible only inside this package.
     */
    static final String USER_PREFERENCE_KEY = "my_user";
    static final String REMEMBER_ME_KEY = "remember_me";
    static final String DOWNLOAD_PATH_KEY = "download_path";
    static final String SAVE_CURRENT_LESSON_KEY = "save_current_lesson";
    static final String SAVE_URL_LIST = "url_list";
    static final String SAVE_DOWNLOADING_LIST_KEY = "downloading_list";
    static final String SAVE_DOWNLOADING_PDF_LIST_KEY = "downloading_pdf_list";
    static final String SAVE_LESSON_LIST_KEY = "save_lesson_list";
    static final String SAVE_LECTURE_LIST_KEY = "save_lecture_list";
    static final String SAVE_QUIZ_ANSWERS = "quiz_answers";
    static final String DOWNLOADED_EXAM_KEY = "downloaded_exam";
    static final String SAVE_QUIZ_KEY = "quiz_key_preference";
    static final String LEVEL_LIST_KEY = "level_key";
    static final String CITY_LIST_KEY = "city_key";
    static final String FIRST_USE_KEY = "first_use";

    /**
     * Used as a case label in lessonLevelName, so it must stay a compile-time constant; it matches
     * BranchID "1" in the fallback level list.
     */
    public static final String ONLY_ONE_BRANCH = "1";

    /**
     * DOWNLOAD_DIRECTORY_PATH starts every lesson folder, and DOWNLOAD_EXAM_PATH is appended after
     * the lesson folder for exam media, e.g. "/.HewreFerge/7/Math/Exam". The leading slashes join
     * these pieces when they are concatenated, and the dot makes the folder hidden on Unix-style
     * file systems.
     */
    public static final String DOWNLOAD_EXAM_PATH = "/Exam";
    public static final String DOWNLOAD_DIRECTORY_PATH = "/.HewreFerge";
    /**
     * Suffixes include the dot because FileAndUrlHandling.fileExtension returns the text from the
     * last dot onward.
     */
    public static final String VIDEO_FORMAT_TYPE = ".mp4";
    public static final String BOOK_PAGE_FORMAT_TYPE = ".pdf";
    public static final String SEND_VIDEO_PATH_KEY = "video_path";
    public static final String SEND_QUIZ_KEY = "quiz_key";
    public static final String SEND_LESSON_JSON_KEY = "selected_lesson";
    public static final String SEND_PDF_URL = "pdf_url";
    public static final String WRITING_ANSWER = "1";
    public static final String CHOOSING_ANSWER = "2";
    public static final String LESSON_COVER_NAME = "cover.jpg";

    public static final String SEND_QUESTION_INDEX_KEY = "question_index_key";
    public static final String BROADCAST_SEND_ANSWER_ACTION = "send_answer_action";
    public static final String BROADCAST_SEND_ANSWER_KEY = "answer_selected_key";
    public static final String BROADCAST_SEND_QUIZ_COMPLETE = "quiz_complete_broadcast";
    public static final String EMAIL_SUPPORT = "support@mail.example";

    public static final String BROADCAST_LOGOUT = "logout_app";
    public static final String BROADCAST_LOGIN_DONE = "login_done";

    public static final int UPDATE_DOWNLOAD_PROGRESS_BAR = 1500;
    public static final int WAIT_FOR_DOWNLOAD_IN_FIRST_RUN = 3000;

    public static final String CHANGE_PASSWORD_SUCCESS = "1";
    public static final String CHANGE_PASSWORD_FAILED = "-1";
    public static final String CHANGE_PASSWORD_NOT_RESPONSE = "-2";

    public static final String SEND_IS_DOWNLOAD_VIDEO = "auto_download_video";
    public static final String SEND_IS_DOWNLOAD_PDF = "auto_download_pdf";
    public static final String SEND_IS_SELF_EXAM = "is_self_exam";
    public static final String SEND_LECTURE_SELF_EXAM = "lecture_self_exam";

    public static final String EXAM_ITEM_URL = "exam";
    public static final String LECTURE_HAS_NO_EXAM = "0";
    public static final String USER_DO_NOT_START_EXAM = "-1";
    public static final String SEND_START_NEW_EXAM = "start_new_exam";
    public static final String SEND_CLICKED_POSITION_LECTURE = "clicked_position_lecture";
}
