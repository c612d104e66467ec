package Models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a city. The server sends the city's name under the "BranchID" key (see
 * Constants.CITY_LIST_ASSUMPTION).
 */
public class City {
    @SerializedName("ID")
    private String id;
    /**
     * Renaming the field is harmless, but the key must stay BranchID to match the server.
     */
    @SerializedName("BranchID")
    private String cityName;

    public String getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }
}
