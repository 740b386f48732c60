package ru.calbeto.taxi.driver.net.request;

import com.b.a.an;
import com.b.a.ao;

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
    public an customize(an request) {
        ao body = ao.a(RequestManager.BINARY_TYPE, new File(filePath));
        return request.a(getUrl()).a(body);
    }
}
