/*
 * Base for all driverapi/register calls. buildBody writes method, process, step, action and an
 * optional uid as newline-separated key=value lines, and subclasses append their own lines through
 * fillParams. The text is then encrypted with AesEncryptor and posted as a form field named data.
 * Each subclass supplies only getMethodName and fillParams.
 */
package ru.calbeto.taxi.driver.net.request;

import com.squareup.okhttp.RequestBody;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.AesEncryptor;
import ru.calbeto.utils.ids.Request;
import ru.calbeto.utils.ids.RequestCallback;
import ru.calbeto.utils.ids.RequestCustomizer;
import ru.calbeto.utils.ids.RequestManager;

public abstract class ServerRequest extends Request implements RequestCustomizer {
    int step, process, action;
    String uid;

    public ServerRequest(long tag, String uid, int process, int step, int action, RequestCallback callback) {
        // The empty URL is unused, because getUrl is overridden and built from ServerConfig at
        // call time.
        super(tag, "", callback);
        this.process = process;
        this.step = step;
        this.action = action;
        this.uid = uid;
    }

    @Override
    public com.squareup.okhttp.Request.Builder customize(com.squareup.okhttp.Request.Builder request) {
        // The encrypted body is encoded and sent as the single field data.
        RequestBody body = RequestBody.create(RequestManager.TEXT_TYPE, "data=" + StringUtils.encode(buildBody()));
        return request.url(getUrl()).post(body);
    }

    @Override
    public String getUrl() {
        return String.format("http://%s:%s/driverapi/register",
                ServerConfig.serverAddress,
                ServerConfig.serverPort);
    }

    protected abstract void fillParams(StringBuilder data);

    /**
     * For example, a RepeatRequest with process 3, step 2 and uid "abc" gives "method=sr_repeat",
     * "process=3", "step=2", "action=0", "uid=abc" before encryption. On any exception it logs the
     * error and returns "", and the request is still posted.
     */
    String buildBody() {
        String body = "";

        try {
            StringBuilder data = new StringBuilder();
            data.append("method=").append(getMethodName()).append("\n");
            data.append("process=").append(process).append("\n");
            data.append("step=").append(step).append("\n");
            data.append("action=").append(action).append("\n");

            // The uid line is left out when uid is null or empty.
            if (!StringUtils.isEmpty(uid)) {
                data.append("uid=").append(uid).append("\n");
            }

            fillParams(data);

            body = AesEncryptor.getInstance().encrypt(
                    data.toString(),
                    "/RapvZG/YtQ51fyUn1d8RAD7EAwPO6MWxaiLc1UmPPFw9eRHRdjUsucvz",
                    "jqUNvCMSmvdeLasTeQX6jUMG5YdHPP0Ylr5Aj6ZS1Q4XVea9DF9ourErnLfX/Oz/ZN68msKfG4");

        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        return body;
    }

    protected abstract String getMethodName();
}
