/*
 * Submits a user's answers for a lesson's quiz and forwards the server's reply, or an error
 * message, to the callback given at construction. The answers go as a JSON object body, while the
 * ids go in the query string.
 */
package Data;

import Models.Response;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SendQuizAnswerController {
    HewreFergeAPI.SendQuizCallback sendQuizCallback;

    public SendQuizAnswerController(HewreFergeAPI.SendQuizCallback sendQuizCallback) {
        this.sendQuizCallback = sendQuizCallback;
    }

    /**
     * A HashMap is required here, although the interface method accepts any Map.
     */
    public void start(String userId, String lessonId, HashMap<String, String> answers) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<Response> answerCall = hewreFergeAPI.sendQuizAnswer(userId, lessonId, answers);
        answerCall.enqueue(new Callback<Response>() {
            // retrofit2.Response is written in full because the imported Response is the model
            // class of the same name.
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Only a 2xx status is forwarded, possibly with a null body; other statuses are
                // reported as a failure.
                if (response.isSuccessful()) {
                    sendQuizCallback.onResponse(response.body());
                } else {
                    sendQuizCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // Transport and conversion errors are forwarded as a message that may be null.
                sendQuizCallback.onFailure(t.getMessage());
            }
        });
    }
}
