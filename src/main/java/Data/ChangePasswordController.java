/*
 * Sends a password change request to the server and reports the outcome through a callback
 * supplied at construction. Each start call builds its own Retrofit client with Gson conversion
 * and enqueues the POST asynchronously. Later it routes either the parsed reply or an error
 * message to the stored callback.
 */
package Data;

import Models.ChangePassword;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangePasswordController {
    /**
     * Must be non-null, because every response path calls it without a check.
     */
    HewreFergeAPI.ChangePasswordCallback changePasswordCallback;


    public ChangePasswordController(HewreFergeAPI.ChangePasswordCallback callback) {
        this.changePasswordCallback = callback;
    }

    public void start(ChangePassword changePassword) {
        // A new Retrofit instance and API proxy are built on every call, so requests share no
        // client instance.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<ChangePassword> changePasswordCall = hewreFergeAPI.changePassword(changePassword);
        // enqueue returns at once, and the outcome arrives later through one of the two methods
        // below.
        changePasswordCall.enqueue(new Callback<ChangePassword>() {
            @Override
            public void onResponse(Call<ChangePassword> call, Response<ChangePassword> response) {
                // Only this controller also requires a non-null body, so the callback never
                // receives null here; a non-2xx status or empty body is reported as a failure.
                if (response.isSuccessful() && response.body() != null) {
                    changePasswordCallback.onResponse(response.body());
                } else {
                    changePasswordCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ChangePassword> call, Throwable t) {
                // Network errors and body conversion errors end here, and the message passed on
                // may be null.
                changePasswordCallback.onFailure(t.getMessage());
            }
        });
    }
}
