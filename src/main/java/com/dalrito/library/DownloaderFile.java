/*
 * Downloads one URL on a background thread into the device's public Downloads folder and reports
 * the outcome on the UI thread. execute must receive three strings in order: URL, user agent and
 * MIME type, which URLUtil uses to guess the saved file name. doInBackground streams the HTTP body
 * to that file. onPostExecute turns the result into a failure toast, or into a notification and a
 * toast naming the file, both shown on Variable.NowActivity.
 */
package com.dalrito.library;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dalrito.Helper.NotificationHelper;
import com.dalrito.kada.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//非同步處理
public class DownloaderFile extends AsyncTask<String,String,String> {
    private static final String TAG = "DownloaderFile";
    /**
     * Read buffer size: 1024*1024 = 1,048,576 bytes per read call.
     */
    private final static int MEGABYTE = 1024*1024;

    public DownloaderFile(){
    }
    //onPreExecute()執行緒開啟之前做的事
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }
    //doInBackground()執行緒做的事
    @Override
    protected String doInBackground(String... strings) {
        URL fileUrl = null;
        InputStream iStream = null;
        FileOutputStream fos = null;
        // Fewer than three arguments throws ArrayIndexOutOfBoundsException here, before any file
        // is touched.
        String downloadUrl = strings[0];
        String userAgent   = strings[1];
        String mimeType    = strings[2];
        String fileName = URLUtil.guessFileName(downloadUrl, userAgent, mimeType);
        File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadPath, fileName);
        Log.v(TAG, "doInBackground() file invoked " + file.getAbsolutePath());
        Log.v(TAG, "doInBackground() file invoked " + file.getAbsoluteFile());
        try {
            // An IOException here is only logged and the download still proceeds, since
            // FileOutputStream below creates or truncates the file itself.
            file.createNewFile();
            Log.v(TAG, "doInBackground() file created" + file);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "doInBackground() error" + e.getMessage());
            Log.e(TAG, "doInBackground() error" + e.getStackTrace());
        }
        //download file
        try {
            Log.v(TAG, "downloadFile() invoked ");
            fileUrl = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
            connection.connect();
            // HttpURLConnection throws from getInputStream for error status codes, with
            // FileNotFoundException for 404, which lands in the matching catch below.
            iStream = connection.getInputStream();
            fos = new FileOutputStream(file);
            int totalSize = connection.getContentLength();
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // read returns -1 at end of stream, ending the loop, and each write copies only the
            // bytes actually read into the buffer.
            while((bufferLength = iStream.read(buffer)) > 0 ) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();
            Log.v(TAG, "downloadFile() completed ");
            return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
        } catch (IOException e){
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
        } finally {
            // A transfer that fails midway still releases its file
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a finished download returns its name; a failed one returns null.
        return null;
    }

    //onPostExecute()執行緒結束做的事
    @Override
    protected void onPostExecute(String filename){
        // Runs on the UI thread, which Toast requires; the null result sent by any failed download
        // shows the failure message.
        if (filename == null) {
            Toast.makeText(Variable.NowActivity, R.string.fileDownloadFail, Toast.LENGTH_SHORT).show();
            return;
        }
        NotificationHelper.show(Variable.NowActivity, Variable.NowActivity.getString(R.string.fileDownloadSuccess) + filename, "com.dalrito.kada");
        Toast.makeText(Variable.NowActivity,Variable.NowActivity.getString(R.string.fileDownloadSuccess) + filename, Toast.LENGTH_SHORT).show();
    }
}
