/*
 * Posts one ActionItem's title and text through RequestManager on a background thread, then hands
 * the resulting Answer to the item's callback on the main thread. setRequest must be called before
 * execute, because both performRequest and deliverResult read the request field.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.AsyncTask;

import ru.calbeto.taxi.driver.net.ActionItem;
import ru.calbeto.taxi.driver.net.Answer;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.utils.ids.RequestManager;

 class PostRequestTask extends AsyncTask<Void, Void, Answer> {
    ActionItem request;
    final ActivityBase activity;

    PostRequestTask(ActivityBase activity) {
        this.activity = activity;
    }

    protected Answer performRequest(Void... params) {
        Answer answer;
        try {
            String responseText = RequestManager.post(request.title, request.text);

            // If the task was cancelled while the post ran, the response is dropped and an Answer
            // carrying the cancellation message is built instead.
            if (isCancelled()) {
                answer = new Answer(true, ("Задача отменена"));
            } else {
                answer = new Answer(responseText);
            }
        } catch (Exception e) {
            // Any exception becomes an Answer built with true and the exception's message, so the
            // callback still gets a result instead of the task failing.
            ErrorReporter.logError("err tck", e);
            answer = new Answer(true, (e.getMessage()));
        }

        return answer;
    }

    public void setRequest(ActionItem request) {
        this.request = request;
    }

    @Override
    protected void onPostExecute(Answer result) {
        deliverResult(result);
    }

    protected void deliverResult(Answer result) {
        // Skips delivery after cancellation, and also when the item has no callback.
        if (!isCancelled()) {
            if (request.callback != null) {
                request.callback.onResult(result);
            }
        }
    }

    @Override
    protected Answer doInBackground(Void... params) {
        return performRequest(params);
    }
}
