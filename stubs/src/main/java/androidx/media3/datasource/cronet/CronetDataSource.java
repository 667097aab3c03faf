// Stand-in for media3's Cronet data source (androidx.media3:media3-datasource-cronet), which Maven
// Central doesn't serve: just the members that the SDK calls. It reads http(s) through the Cronet
// engine's HttpURLConnection, with the request properties set on it and the DataSpec's range.
package androidx.media3.datasource.cronet;

import android.net.Uri;

import androidx.annotation.Nullable;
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

public class CronetDataSource extends BaseDataSource {
    /** A failure to open, with the transport error as its cause. */
    public static final class OpenException extends HttpDataSource.HttpDataSourceException {
        public OpenException(IOException cause, DataSpec dataSpec) {
            super(cause, dataSpec, androidx.media3.common.PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, TYPE_OPEN);
        }
    }

    public static final class Factory {
        private final CronetEngine engine;

        /**
         * The executor is ignored here. Media3's Cronet factory runs Cronet's request callbacks on
         * it, whereas this class reads through blocking HttpURLConnection calls.
         */
        public Factory(CronetEngine engine, Executor executor) {
            this.engine = engine;
        }

        public CronetDataSource createDataSource() {
            return new CronetDataSource(engine);
        }
    }

    private final CronetEngine engine;
    private final Map<String, String> requestProperties = new HashMap<>();
    private HttpURLConnection connection;
    private InputStream stream;
    private Uri uri;

    CronetDataSource(CronetEngine engine) {
        super(/* isNetwork= */ true);
        this.engine = engine;
    }

    public synchronized void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    public synchronized void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        transferInitializing(dataSpec);
        try {
            connection = (HttpURLConnection) engine.openConnection(new URL(dataSpec.uri.toString()));
            synchronized (this) {
                for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (dataSpec.position != 0 || dataSpec.length != -1) {
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                        + (dataSpec.length == -1 ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1)));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new HttpDataSource.InvalidResponseCodeException(code, connection.getResponseMessage(),
                        null, connection.getHeaderFields(), dataSpec, new byte[0]);
            }
            // If a range was requested but the server answers 200 with the whole body, reading
            // here starts at byte zero. Media3's Cronet source instead skips up to the requested
            // position.
            stream = connection.getInputStream();
        } catch (HttpDataSource.InvalidResponseCodeException e) {
            throw e;
        } catch (IOException e) {
            throw new OpenException(e, dataSpec);
        }
        transferStarted(dataSpec);
        long length = connection.getContentLengthLong();
        return dataSpec.length != -1 ? dataSpec.length : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = stream.read(buffer, offset, length);
        if (read == -1) return -1;
        bytesTransferred(read);
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return connection == null ? new HashMap<>() : connection.getHeaderFields();
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
            transferEnded();
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
