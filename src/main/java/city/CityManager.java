package city;

/**
 * The city the user picked (city picker) for the home feed and the merchant lists: its code,
 * name and the code of its province. Empty until a city is picked.
 */
public final class CityManager {
    private static final CityManager INSTANCE = new CityManager();
    public String cityCode;
    public String cityName;
    public String provinceCode;

    public static CityManager getInstance() {
        return INSTANCE;
    }
}
