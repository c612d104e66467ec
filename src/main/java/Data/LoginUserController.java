/*
 * Posts a user's login data to the server and reports the returned User, or an error message, to
 * the callback given in the constructor. start builds a fresh client per call and completes
 * asynchronously.
 */
package Data;

import Models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginUserController {
    HewreFergeAPI.LoginUserCallback loginUserCallback;

    public LoginUserController(HewreFergeAPI.LoginUserCallback loginUserCallback) {
        this.loginUserCallback = loginUserCallback;
    }

    public void start(User user) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        // The same User type serves as both the request body and the parsed reply.
        Call<User> callLogin = hewreFergeAPI.loginUser(user);
        callLogin.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only a 2xx status reaches onResponse; a rejected login that uses an error status
                // is reported as a failure.
                if (response.isSuccessful()) {
                    // isSuccess is fixed at true and the token is null, so callers can only read
                    // data from the returned User. That User may itself be null when the body is
                    // empty.
                    loginUserCallback.onResponse(true, null, response.body());
                } else {
                    loginUserCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                loginUserCallback.onFailure(t.getMessage());
            }
        });
    }
}
