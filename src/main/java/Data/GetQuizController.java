/*
 * Fetches the quiz for a given user and lesson and reports it, or an error message, to the
 * callback supplied at construction. start sends both ids as query parameters and handles the
 * reply asynchronously.
 */
package Data;

import Models.Quiz;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetQuizController {
    HewreFergeAPI.GetQuizCallback getQuizCallback;

    public GetQuizController(HewreFergeAPI.GetQuizCallback getQuizCallback) {
        this.getQuizCallback = getQuizCallback;
    }

    /**
     * userId comes before lessonId here, in the same order as the interface method.
     */
    public void start(String userId, String lessonId) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        // A single Quiz object is expected, not a list, so if the server returns a JSON array,
        // Gson conversion fails and the call ends in onFailure.
        Call<Quiz> quizCall = hewreFergeAPI.getQuiz(userId, lessonId);
        quizCall.enqueue(new Callback<Quiz>() {
            @Override
            public void onResponse(Call<Quiz> call, Response<Quiz> response) {
                // Only a 2xx status is forwarded, possibly with a null quiz; other statuses are
                // reported as a failure.
                if (response.isSuccessful()) {
                    getQuizCallback.onResponse(response.body());
                } else {
                    getQuizCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<Quiz> call, Throwable t) {
                // Transport and conversion errors arrive here, and the message may be null.
                getQuizCallback.onFailure(t.getMessage());
            }
        });
    }
}
