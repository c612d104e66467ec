/*
 * Requests the lessons that belong to a level within a branch and delivers them, or an error
 * message, to the callback stored by the constructor. start maps levelId to the level query
 * parameter and branchId to branchid, then enqueues the POST.
 */
package Data;

import Models.Lesson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetLessonByLevelController {
    HewreFergeAPI.GetLessonsByLevelCallback getLessonsByLevelCallback;

    public GetLessonByLevelController(HewreFergeAPI.GetLessonsByLevelCallback getLessonsByLevelCallback) {
        this.getLessonsByLevelCallback = getLessonsByLevelCallback;
    }

    /**
     * Both ids are sent as query strings, and Retrofit drops a null one from the URL rather than
     * sending it empty.
     */
    public void start(String levelId, String branchId) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<List<Lesson>> lessonsCall = hewreFergeAPI.getLessonsByLevel(levelId, branchId);
        lessonsCall.enqueue(new Callback<List<Lesson>>() {
            @Override
            public void onResponse(Call<List<Lesson>> call, Response<List<Lesson>> response) {
                // Only a 2xx status is forwarded, possibly with a null list; other statuses are
                // reported as a failure.
                if (response.isSuccessful()) {
                    getLessonsByLevelCallback.onResponse(response.body());
                } else {
                    getLessonsByLevelCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Lesson>> call, Throwable t) {
                // Connection and conversion errors are reduced to their message, which can be
                // null.
                getLessonsByLevelCallback.onFailure(t.getMessage());
            }
        });
    }
}
