package ru.calbeto.taxi.driver.app;

/**
 * In the granted and denied callbacks, resultCode comes before requestCode, the reverse of
 * onResult.
 */
public interface PermissionListener {
    void onResult(int requestCode, int resultCode);

    void onPermissionsGranted(String[] permissions, int resultCode, int requestCode);

    void onPermissionsDenied(String[] permissions, int resultCode, int requestCode);
}
