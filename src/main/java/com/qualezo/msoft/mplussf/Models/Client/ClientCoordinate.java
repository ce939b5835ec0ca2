package com.qualezo.msoft.mplussf.Models.Client;

/**
 * Body of /location/saveCoordinates, written by a plain Gson, so the field names are the JSON
 * keys: agentCode, clientCode, latitude, longitude.
 */
public class ClientCoordinate {
    private String agentCode;
    private String clientCode;
    private String latitude;
    private String longitude;

    public ClientCoordinate(String agentCode, String clientCode, String latitude, String longitude) {
        this.agentCode = agentCode;
        this.clientCode = clientCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
