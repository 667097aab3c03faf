// Stand-in for media3's Cronet data source (androidx.media3:media3-datasource-cronet), which the
// registries don't serve at 1.8.0. Only the members that FallbackDataSource calls: the factory
// over a Cronet engine and an executor, OpenException, and the HttpDataSource calls. Requests are
// made through the engine's own URL connections (CronetEngine.openConnection).
package androidx.media3.datasource.cronet;

import android.net.Uri;

import androidx.media3.common.PlaybackException;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;


import org.chromium.net.CronetEngine;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class CronetDataSource extends BaseDataSource implements HttpDataSource {

    /** An open that failed in the engine; its cause is the transport error. */
    public static final class OpenException extends HttpDataSourceException {
        public OpenException(IOException cause, DataSpec dataSpec) {
            super(cause, dataSpec, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, TYPE_OPEN);
        }
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final CronetEngine engine;
        private final Map<String, String> defaultProperties = new HashMap<>();

        public Factory(CronetEngine engine, Executor executor) {
            this.engine = engine;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> properties) {
            defaultProperties.clear();
            defaultProperties.putAll(properties);
            return this;
        }

        @Override
        public HttpDataSource createDataSource() {
            CronetDataSource source = new CronetDataSource(engine);
            source.properties.putAll(defaultProperties);
            return source;
        }
    }

    private final CronetEngine engine;
    private final Map<String, String> properties = new HashMap<>();
    private HttpURLConnection connection;
    private InputStream input;
    private Uri uri;
    private long remaining;

    private CronetDataSource(CronetEngine engine) {
        super(/* isNetwork= */ true);
        this.engine = engine;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        uri = dataSpec.uri;
        transferInitializing(dataSpec);
        int code;
        try {
            connection = (HttpURLConnection) engine.openConnection(new URL(dataSpec.uri.toString()));
            for (Map.Entry<String, String> property : properties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            for (Map.Entry<String, String> property : dataSpec.httpRequestHeaders.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (dataSpec.position != 0 || dataSpec.length != -1) {
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                        + (dataSpec.length == -1 ? "" : dataSpec.position + dataSpec.length - 1));
            }
            code = connection.getResponseCode();
        } catch (IOException e) {
            throw new OpenException(e, dataSpec);
        }
        if (code < 200 || code > 299) {
            Map<String, List<String>> headers = connection.getHeaderFields();
            connection.disconnect();
            throw new InvalidResponseCodeException(code, null, null, headers, dataSpec, new byte[0]);
        }
        try {
            input = connection.getInputStream();
        } catch (IOException e) {
            throw new OpenException(e, dataSpec);
        }
        long length = connection.getContentLengthLong();
        remaining = dataSpec.length != -1 ? dataSpec.length : length;
        transferStarted(dataSpec);
        return remaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        if (length == 0) {
            return 0;
        }
        try {
            int read = input.read(buffer, offset, length);
            if (read == -1) {
                return -1;
            }
            if (remaining != -1) {
                remaining -= read;
            }
            bytesTransferred(read);
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, null,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            input = null;
            transferEnded();
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return connection == null ? new HashMap<>() : connection.getHeaderFields();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        properties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        properties.clear();
    }

    @Override
    public int getResponseCode() {
        try {
            return connection == null ? -1 : connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }
}
