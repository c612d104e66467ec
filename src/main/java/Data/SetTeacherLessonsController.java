/*
 * Posts a list of TeacherLessen entries for a user id to the setlevels operation. It reports the
 * server's reply, or an error message, to the callback set at construction. start returns once the
 * call is enqueued.
 */
package Data;

import Models.Response;
import Models.TeacherLessen;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SetTeacherLessonsController {
    HewreFergeAPI.SetTeacherLevelCallback setTeacherLevelCallback;

    public SetTeacherLessonsController(HewreFergeAPI.SetTeacherLevelCallback setTeacherLevelCallback) {
        this.setTeacherLevelCallback = setTeacherLevelCallback;
    }

    /**
     * The list is sent as a JSON array body, and an empty list still produces a request.
     */
    public void start( String userId, List<TeacherLessen> teacherLessons) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<Response> callSetTeacherLevel = hewreFergeAPI.setTeacherLesson(userId, teacherLessons);
        callSetTeacherLevel.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Only a 2xx status is forwarded; other statuses are reported as a failure.
                if(response.isSuccessful()){
                    // The forwarded body may be null when a 2xx reply carries none.
                    setTeacherLevelCallback.onResponse(response.body());
                } else {
                    setTeacherLevelCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // Network and conversion errors pass on their message, which can be null.
                setTeacherLevelCallback.onFailure(t.getMessage());
            }
        });
    }
}
