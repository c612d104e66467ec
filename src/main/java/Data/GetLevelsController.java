/*
 * Retrieves the list of levels from the server with no parameters and passes it, or an error
 * message, to the callback set in the constructor. A new Retrofit client is built for each start
 * call.
 */
package Data;

import Models.Level;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetLevelsController {
    HewreFergeAPI.GetLevelsCallback getLevelCallback;

    public GetLevelsController(HewreFergeAPI.GetLevelsCallback getLevelCallback) {
        this.getLevelCallback = getLevelCallback;
    }

    public void start() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        // The call is enqueued rather than executed, so start returns before any result is known.
        Call<List<Level>> levelsCall = hewreFergeAPI.getLevels();
        levelsCall.enqueue(new Callback<List<Level>>() {
            @Override
            public void onResponse(Call<List<Level>> call, Response<List<Level>> response) {
                // A non-2xx status is reported as a failure; a 2xx with no body forwards null.
                if (response.isSuccessful()) {
                    getLevelCallback.onResponse(response.body());
                } else {
                    getLevelCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Level>> call, Throwable t) {
                // Network and conversion errors are passed on as a message that may be null.
                getLevelCallback.onFailure(t.getMessage());
            }
        });
    }
}
