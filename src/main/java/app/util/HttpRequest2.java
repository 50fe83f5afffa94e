/*
 * Builds one POST through fluent setters, then sends it with execute (JSON body) or upload (one
 * multipart file). Both paths call send, which copies the non-null headers and enqueues the call
 * on a single OkHttpClient shared by every instance. The outcome is handed back on the main
 * thread. The setters must run before execute or upload, and url is required for both.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * POSTs a JSON body, or uploads one file as multipart form data, off the main thread. The callback
 * runs on the main thread: onSuccess with the body for a 2xx answer, onError otherwise.
 */
public class HttpRequest2 {
    /**
     * One client for every request, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private String url;
    private Map<String, String> headers;
    private String jsonBody;
    private String fileKey;
    private String filePath;
    private String mediaType;

    public interface ResultCallback {
        void onSuccess(String response);

        void onError(String error);
    }

    public static HttpRequest2 newInstance() {
        return new HttpRequest2();
    }

    public HttpRequest2 setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest2 setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest2 setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
        return this;
    }

    public HttpRequest2 setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

    public HttpRequest2 setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public HttpRequest2 setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public void execute(ResultCallback callback) {
        // A null jsonBody sends an empty body that is still typed as JSON.
        send(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody == null ? "" : jsonBody), callback);
    }

    /**
     * Sends the file at filePath as form field fileKey.
     */
    public void upload(boolean unused, ResultCallback callback) {
        File file = new File(filePath);
        // With mediaType unset, the file part is sent without a content type.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType == null ? null : MediaType.parse(mediaType), file))
                .build();
        send(body, callback);
    }

    private void send(RequestBody body, final ResultCallback callback) {
        // Request.Builder.url throws on a null or malformed url, on the caller's thread and before
        // anything is enqueued.
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers with a null value are skipped; header() replaces any earlier value under
                // the same name.
                if (header.getValue() != null) builder.header(header.getKey(), header.getValue());
            }
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so onError never receives null.
                deliver(false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including a failed read.
                try (ResponseBody responseBody = response.body()) {
                    String text = responseBody.string();
                    // A non-2xx answer reports, for example, "HTTP 404 Not Found" in place of the
                    // body, even though the body has already been read.
                    deliver(response.isSuccessful(), response.isSuccessful() ? text : "HTTP " + response.code() + " " + response.message());
                } catch (IOException e) {
                    // A failure while reading the body is reported as an error, like a network
                    // failure.
                    deliver(false, String.valueOf(e.getMessage()));
                }
            }

            private void deliver(final boolean success, final String result) {
                // Posts to the main looper, so both callbacks always run on the main thread after
                // the network thread has finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) callback.onSuccess(result);
                        else callback.onError(result);
                    }
                });
            }
        });
    }
}
