/*
 * Loads the lectures of a class for a user through the class operation and forwards the list, or
 * an error message, to the callback given at construction. Each start call creates its own client
 * and runs asynchronously, so several calls may be in flight at once and their results can arrive
 * in any order.
 */
package Data;

import Models.Lecture;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetLecturesController {
    HewreFergeAPI.GetLectureCallback getLectureCallback;

    public GetLecturesController(HewreFergeAPI.GetLectureCallback getLectureCallback) {
        this.getLectureCallback = getLectureCallback;
    }

    /**
     * userId comes first here, unlike GetLectureWithQuestionsController.start, which takes classId
     * first.
     */
    public void start(String userId, String classId) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<List<Lecture>> lectureCall = hewreFergeAPI.getLectures(userId, classId);
        lectureCall.enqueue(new Callback<List<Lecture>>() {
            @Override
            public void onResponse(Call<List<Lecture>> call, Response<List<Lecture>> response) {
                // Only a 2xx status is forwarded, possibly with a null list; an error status is
                // reported as a failure.
                if (response.isSuccessful()) {
                    getLectureCallback.onResponse(response.body());
                } else {
                    getLectureCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Lecture>> call, Throwable t) {
                // Errors without a message reach the callback as null.
                getLectureCallback.onFailure(t.getMessage());
            }
        });
    }
}
