/*
 * Loads the lectures of one class for one user through the lessons operation. It reports the list,
 * or an error message, to a callback set at construction. start takes classId before userId,
 * matching the parameter order of the interface method it calls.
 */
package Data;

import Models.Lecture;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetLectureWithQuestionsController {
    HewreFergeAPI.GetLectureWithQuestionsCallback getLectureFullCallback;

    public GetLectureWithQuestionsController(HewreFergeAPI.GetLectureWithQuestionsCallback getLectureFullCallback) {
        this.getLectureFullCallback = getLectureFullCallback;
    }

    /**
     * Argument order here is classId then userId, the reverse of GetLecturesController.start, so
     * swapping them sends each id under the other query name.
     */
    public void start(String classId, String userId) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<List<Lecture>> lessonsCall = hewreFergeAPI.getLectureWithQuestions(classId, userId);
        lessonsCall.enqueue(new Callback<List<Lecture>>() {
            @Override
            public void onResponse(Call<List<Lecture>> call, Response<List<Lecture>> response) {
                // A non-2xx status is reported as a failure; a 2xx with no body forwards null.
                if (response.isSuccessful()) {
                    getLectureFullCallback.onResponse(response.body());
                } else {
                    getLectureFullCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Lecture>> call, Throwable t) {
                // Transport and conversion errors are forwarded as text, which may be null.
                getLectureFullCallback.onFailure(t.getMessage());
            }
        });
    }
}
