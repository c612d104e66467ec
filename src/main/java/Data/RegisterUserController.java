/*
 * Sends a new user's details to the registration operation and returns the created User, or an
 * error message, to the callback stored by the constructor.
 */
package Data;

import Models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterUserController {
    HewreFergeAPI.RegisterUserCallback registerUserCallback;

    public RegisterUserController(HewreFergeAPI.RegisterUserCallback registerUserCallback) {
        this.registerUserCallback = registerUserCallback;
    }

    public void start(User user) {
        // Each call builds its own Retrofit client, so repeated registrations share no client
        // instance.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<User> callRegister = hewreFergeAPI.registerUser(user);
        callRegister.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A non-2xx status, such as a rejected registration, is reported as a failure.
                if (response.isSuccessful()) {
                    // true and a null token are passed on every 2xx reply, and the body may be
                    // null if the server sent none.
                    registerUserCallback.onResponse(true, null, response.body());
                } else {
                    registerUserCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Network and conversion errors pass on their message, possibly null.
                registerUserCallback.onFailure(t.getMessage());
            }
        });
    }
}
