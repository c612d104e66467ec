/*
 * Fetches the list of cities from the server asynchronously and hands it to a callback supplied at
 * construction. start builds its own Retrofit client each time and posts the request with no
 * parameters. It then forwards the parsed list or an error message.
 */
package Data;

import Models.City;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetCitiesController {
    HewreFergeAPI.GetCitiesCallback getCitiesCallback;

    public GetCitiesController(HewreFergeAPI.GetCitiesCallback getCitiesCallback) {
        this.getCitiesCallback = getCitiesCallback;
    }

    public void start() {
        // Each call builds a fresh client, and the base URL comes from the interface constant.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HewreFergeAPI.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();

        HewreFergeAPI hewreFergeAPI = retrofit.create(HewreFergeAPI.class);

        Call<List<City>> citiesCall = hewreFergeAPI.getCities();
        citiesCall.enqueue(new Callback<List<City>>() {
            @Override
            public void onResponse(Call<List<City>> call, Response<List<City>> response) {
                // A non-2xx status is reported as a failure, and a 2xx with an empty body passes
                // null through.
                if (response.isSuccessful()) {
                    getCitiesCallback.onResponse(response.body());
                } else {
                    getCitiesCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<City>> call, Throwable t) {
                // Transport and conversion errors end here, and getMessage may yield null.
                getCitiesCallback.onFailure(t.getMessage());
            }
        });
    }
}
