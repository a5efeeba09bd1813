package com.weldazo;

/**
 * Holds the keys the library's user sets: the REST API key for the maps managers and the account
 * token of the beacon. Both stay null until set; no key is built in.
 */
public class LicenceManager {
    private static LicenceManager instance;

    private String restAPIKey;
    private String beaconToken;

    private LicenceManager() {
    }

    public static synchronized LicenceManager getInstance() {
        if (instance == null) {
            instance = new LicenceManager();
        }
        return instance;
    }

    /**
     * @return the REST API key, or null when none is set
     */
    public String getRestAPIKey() {
        return restAPIKey;
    }

    /**
     * @param restLicenseKey the REST API key that every maps request carries
     */
    public void setRestLicenseKey(String restLicenseKey) {
        this.restAPIKey = restLicenseKey;
    }

    /**
     * @return the beacon account token, or null when none is set
     */
    public String getMapmyIndiaBeaconToken() {
        return beaconToken;
    }

    /**
     * @param token the beacon account token that registration and tracking send
     */
    public void setMapmyIndiaBeaconToken(String token) {
        this.beaconToken = token;
    }
}
