/*
 * Sends a bitmap as Base64 JPEG in an "sr_photo" request.
 */
package ru.calbeto.taxi.driver.net.request;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.RequestCallback;

public class PhotoRequest extends ServerRequest {
    Bitmap photo;

    public PhotoRequest(long tag, String uid, int process, int step, int action, Bitmap photo, RequestCallback callback) {
        super(tag, uid, process, step, action, callback);
        this.photo = photo;
    }

    @Override
    protected void fillParams(StringBuilder data) {
        // With no bitmap, the request carries no photo line.
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] array = stream.toByteArray();
            // Flag 0 is Base64.DEFAULT; the text is passed through StringUtils.encode before it is
            // added to the body.
            String encoded = Base64.encodeToString(array, 0);

            data.append("photo=").append(StringUtils.encode(encoded)).append("\n");
        }
    }

    @Override
    protected String getMethodName() {
        return "sr_photo";
    }
}
