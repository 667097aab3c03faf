/*
 * Downloads one URL to a file inside an AsyncTask. Bytes stream into destinationPath plus ".tmp",
 * the file is renamed to destinationPath when the stream ends, and the listener then gets fileName
 * on the main thread. Failures are only logged, so the listener fires whether or not the file
 * arrived.
 */
package com.ralronia.aegis.core.download;

import android.os.AsyncTask;
import android.util.Log;

import com.ralronia.aegis.core.util.PlaybackUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class FileDownloader {
    /**
     * Read in onPostExecute, so it can be set after the task starts; if it is null, no
     * notification is sent.
     */
    public CompletionListener listener;

    public interface CompletionListener { // Download completed or failed.
        void onComplete(String fileName);
    }

    public class DownloadTask extends AsyncTask<Void, Void, Void> {
        public final String url;
        public final String destinationPath;
        public final String fileName;

        public DownloadTask(String url, String destinationPath, String fileName) {
            this.url = url;
            this.destinationPath = destinationPath;
            this.fileName = fileName;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Void doInBackground(Void... voids) {
            URL url;
            try {
                 url = new URL(this.url);
            } catch (MalformedURLException e) {
               Log.e("FileDownloadHelper", "malformed url error", e);
                // Returning null still runs onPostExecute, so a malformed URL also reaches the
                // listener.
                return null;
            }

            try (InputStream inputStream = url.openStream();
                 DataInputStream dataInputStream = new DataInputStream(inputStream)) {
               byte[] buffer = new byte[1024];
               File tempFile = new File(destinationPath + ".tmp");
               File parentFile = tempFile.getParentFile();
               // destinationPath needs a parent directory. With a bare file name, getParentFile is
               // null and this throws NullPointerException, which the catches below do not handle.
               Objects.requireNonNull(parentFile);
               if(!parentFile.exists()){
                  if(!tempFile.getParentFile().mkdirs()){
                     char[] chars = PlaybackUtils.HEX_DIGITS;
                  }
               }

               // Returns false when a .tmp file is left from an earlier run; the FileOutputStream
               // below truncates and rewrites that file anyway.
               if (!tempFile.createNewFile()) {
                  char[] chars = PlaybackUtils.HEX_DIGITS;
               }

               try (FileOutputStream out = new FileOutputStream(tempFile)) {
                  while (true) {
                     int read = dataInputStream.read(buffer);
                     // read returns -1 at the end of the stream; 0 cannot occur with this
                     // non-empty buffer.
                     if (read <= 0) {
                        break;
                     }

                     out.write(buffer, 0, read);
                  }
               }

               // drop the ".tmp" suffix once the file is complete
               String oldPath = tempFile.getAbsolutePath();
               // lastIndexOf removes only the final suffix, e.g. /x/a.mp4.tmp becomes /x/a.mp4,
               // which is the absolute form of destinationPath.
               int index = oldPath.lastIndexOf(".tmp");
               CharSequence charSequence = oldPath.subSequence(0, index);
               String newPath = charSequence.toString();
               File newFile = new File(newPath);
               new File(oldPath).renameTo(newFile);
            } catch (IOException e) {
               Log.e("FileDownloadHelper", "io error" + e.getMessage(), e);
            } catch (SecurityException e) {
               Log.e("FileDownloadHelper", "security error", e);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            CompletionListener completionListener = FileDownloader.this.listener;
            if (completionListener != null) {
               completionListener.onComplete(fileName);
            }
        }
    }
}
