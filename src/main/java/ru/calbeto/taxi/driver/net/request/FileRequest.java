/*
 * Uploads a file as the binary body of a POST to a given URL. The file is read only when the
 * request manager calls customize.
 */
package ru.calbeto.taxi.driver.net.request;

import com.squareup.okhttp.RequestBody;

import java.io.File;

import ru.calbeto.utils.ids.Request;
import ru.calbeto.utils.ids.RequestCallback;
import ru.calbeto.utils.ids.RequestCustomizer;
import ru.calbeto.utils.ids.RequestManager;

public class FileRequest extends Request implements RequestCustomizer {

    private final String filePath;

    public FileRequest(long tag, String url, RequestCallback callback, File file) {
        this(tag, url, callback, file.getAbsolutePath());
    }

    public FileRequest(long tag, String url, RequestCallback callback, String filePath) {
        super(tag, url, callback);
        this.filePath = filePath;
        setLongPoll(true);
    }

    @Override
    public com.squareup.okhttp.Request.Builder customize(com.squareup.okhttp.Request.Builder request) {
        // The file is opened from the stored path here, not at construction, so it must still
        // exist when the request is built.
        RequestBody body = RequestBody.create(RequestManager.BINARY_TYPE, new File(filePath));
        return request.url(getUrl()).post(body);
    }
}
