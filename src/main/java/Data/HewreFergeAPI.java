/*
 * Declares the server's HTTP endpoints as a Retrofit service, along with the callback interfaces
 * that the controllers in this package use to report results. Every endpoint is a POST to one of
 * three scripts, and the op query value in the path selects the operation. Any ids are added as
 * further query parameters, while request objects travel in the body as JSON. Each callback pairs
 * a success method carrying the parsed reply with an onFailure method that takes an error message.
 */
package Data;

import Models.ChangePassword;
import Models.City;
import Models.Lecture;
import Models.Lesson;
import Models.Level;
import Models.MyClasses;
import Models.Quiz;
import Models.Response;
import Models.TeacherLessen;
import Models.User;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HewreFergeAPI {
    /**
     * Retrofit requires a base URL ending in "/"; without it the relative paths below resolve
     * against the parent path. The system property api.base_url points it at another server.
     */
    String BASE_URL = System.getProperty("api.base_url", "https://www.school.example/api/");

    /**
     * Even read operations are declared as POST, and none of the read calls carries a request
     * body.
     */
    @POST("basics.php?op=cities")
    Call<List<City>> getCities();

    @POST("basics.php?op=levels")
    Call<List<Level>> getLevels();

    /**
     * level and branchid are appended after op=levelclasses, so the final URL carries three query
     * values.
     */
    @POST("basics.php?op=levelclasses")
    Call<List<Lesson>> getLessonsByLevel(@Query("level") String level, @Query("branchid") String branchId);


    @POST("user.php?op=register")
    Call<User> registerUser(@Body User user);

    @POST("user.php?op=login")
    Call<User> loginUser(@Body User user);

    @POST("user.php?op=changepass")
    Call<ChangePassword> changePassword(@Body ChangePassword changePassword);

    /**
     * The user id travels in the query while the list of TeacherLessen objects is sent as a JSON
     * array body. The reply is parsed into Models.Response, not retrofit2.Response.
     */
    @POST("user.php?op=setlevels")
    Call<Response> setTeacherLesson(@Query("userid") String userId, @Body List<TeacherLessen> teacherLessons);


    @POST("class.php?op=class")
    Call<List<Lecture>> getLectures(@Query("userid") String userId, @Query("classid") String classId);

    @POST("class.php?op=lessons")
    Call<List<Lecture>> getLectureWithQuestions(@Query("classid") String classId, @Query("userid") String userId);

    @POST("class.php?op=quiz")
    Call<Quiz> getQuiz(@Query("userid") String userId, @Query("lessonid") String lessonId);

    @POST("class.php?op=classes")
    Call<List<MyClasses>> getClasses(@Query("userid") String userId);

    /**
     * The answers map is serialized by Gson as a flat JSON object of string keys and string
     * values.
     */
    @Headers("Content-Type:application/json")
    @POST("class.php?op=reply")
    Call<Response> sendQuizAnswer(@Query("userid") String userId, @Query("lessonid") String lessonId, @Body Map<String, String> answers);


    interface GetCitiesCallback {
        void onResponse(List<City> cities);

        void onFailure(String message);
    }

    interface GetLevelsCallback {
        void onResponse(List<Level> levels);

        void onFailure(String message);
    }

    interface GetLessonsByLevelCallback {
        void onResponse(List<Lesson> lessons);

        void onFailure(String message);
    }


    /**
     * RegisterUserController passes null for token and true for isSuccess on every 2xx reply.
     */
    interface RegisterUserCallback {
        void onResponse(Boolean isSuccess, String token, User user);

        void onFailure(String message);
    }

    interface LoginUserCallback {
        void onResponse(Boolean isSuccess, String token, User user);

        void onFailure(String message);
    }

    interface ChangePasswordCallback {
        void onResponse(ChangePassword changePassword);

        void onFailure(String message);
    }

    interface SetTeacherLevelCallback {
        void onResponse(Response response);

        void onFailure(String message);
    }


    interface GetLectureCallback {
        void onResponse(List<Lecture> lecture);

        void onFailure(String message);
    }

    interface GetLectureWithQuestionsCallback {
        void onResponse(List<Lecture> lecture);

        void onFailure(String message);
    }

    interface GetQuizCallback {
        void onResponse(Quiz quiz);

        void onFailure(String message);
    }

    interface GetClassesCallback {
        void onResponse(List<MyClasses> classes);

        void onFailure(String message);
    }

    interface SendQuizCallback {
        void onResponse(Response response);

        void onFailure(String message);
    }

}
