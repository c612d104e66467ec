/*
 * Requests the classes linked to a user id and passes the resulting list, or an error message, to
 * the callback given in the constructor. start sends userId as a query parameter, enqueues the
 * call and returns immediately.
 */
package Data;

import Models.MyClasses;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetClassesController {
    HewreFergeAPI.GetClassesCallback getClassesCallback;

    public GetClassesController(HewreFergeAPI.GetClassesCallback getClassesCallback) {
        this.getClassesCallback = getClassesCallback;
    }

    /**
     * userId goes into the query string unchanged, and a null value makes Retrofit leave the
     * parameter out of the request.
     */
    public void start(String userId) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<List<MyClasses>> classesCall = hewreFergeAPI.getClasses(userId);
        classesCall.enqueue(new Callback<List<MyClasses>>() {
            @Override
            public void onResponse(Call<List<MyClasses>> call, Response<List<MyClasses>> response) {
                // Only a 2xx status is forwarded; the list may still be null. Other statuses are
                // reported as a failure.
                if (response.isSuccessful()) {
                    getClassesCallback.onResponse(response.body());
                } else {
                    getClassesCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<MyClasses>> call, Throwable t) {
                // Network and conversion errors arrive here, and their message may be null.
                getClassesCallback.onFailure(t.getMessage());
            }
        });
    }
}
