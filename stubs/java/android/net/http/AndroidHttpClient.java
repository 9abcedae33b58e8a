/*
 * Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer ships: the members the
 * app calls, handing the work on to Apache httpclient 4.0.1.
 */
package android.net.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {
    private final DefaultHttpClient delegate = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        // Only the user agent is set here. The platform newInstance also sets timeouts and turns
        // off redirects, which DefaultHttpClient follows.
        HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }

    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        if (content != null && entity.getContentEncoding() != null
                && entity.getContentEncoding().getValue().contains("gzip")) {
            return new GZIPInputStream(content);
        }
        return content;
    }
}
