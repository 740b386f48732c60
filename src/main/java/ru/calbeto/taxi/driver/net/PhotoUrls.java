/*
 * Builds HTTP URLs for the driverapi photo endpoints.
 */
package ru.calbeto.taxi.driver.net;

import ru.calbeto.taxi.driver.ServerConfig;

public class PhotoUrls {
    /**
     * Reads the address, port and driver guid from ServerConfig at the moment of the call, so it
     * reflects the current configuration.
     */
    public static String photoInspectionUrl(long inspectionId, int snapshotId) {
        return String.format("http://%s:%s/driverapi/photoinspection_photo?guid=%s&inspection=%d&snapshot=%d",
                ServerConfig.serverAddress,
                ServerConfig.serverPort,
                ServerConfig.getInstance().driverGuid,
                inspectionId,
                snapshotId);
    }

    public static String photoUrl(String address, int port, String guid) {
        return String.format("http://%s:%s/driverapi/photo?guid=%s", address, port, guid);
    }

    public static String loadPhotoUrl(String address, int port, String guid) {
        return String.format("http://%s:%s/driverapi/load_photo?guid=%s", address, port, guid);
    }
}
