/*
 * Streams an HTTP resource into a local file on the calling thread and reports percent progress to
 * a ProgressDialog whose maximum the constructor sets to 100. download picks a proxy from the
 * active network, connects with 30-second timeouts and copies in 1 KB chunks. It returns true only
 * when the stream ends with no IOException and no cancellation. A CancelChecker is polled after
 * every chunk, and the finally block closes both streams whatever the outcome.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class FileDownloader {
    private int connectTimeout;
    Context context;
    private int readTimeout;
    Proxy proxy;
    private ProgressDialog progressDialog;

    public FileDownloader(Context context, ProgressDialog progressDialog) {
        super();
        this.proxy = null;
        // Both timeouts are in milliseconds, so 30000 gives 30 seconds for the connect and for
        // each read.
        this.connectTimeout = 30000;
        this.readTimeout = 30000;
        this.context = context;
        this.progressDialog = progressDialog;
        this.progressDialog.setMax(100);
    }

    public final boolean download(String url, String path, CancelChecker cancelChecker) {
        InputStream input = null;
        FileOutputStream output = null;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // on a mobile connection use the carrier's default proxy, if any
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String defaultHost = android.net.Proxy.getDefaultHost();
            int defaultPort = android.net.Proxy.getDefaultPort();
            // When there is no default host, proxy keeps whatever value it already held, and a
            // null proxy means a direct connection.
            if (defaultHost != null) {
                InetSocketAddress address = new InetSocketAddress(defaultHost, defaultPort);
                this.proxy = new Proxy(Proxy.Type.HTTP, address);
            }
        }

        try {
            URL target = new URL(url);
            HttpURLConnection connection;
            if (this.proxy != null) {
                connection = (HttpURLConnection) target.openConnection(this.proxy);
            }
            else {
                connection = (HttpURLConnection) target.openConnection();
            }

            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // getContentLength returns -1 when the length is unknown, and that turns off the
            // progress updates below.
            int contentLength = connection.getContentLength();
            File file = new File(path);
            // createNewFile does nothing if the file exists, and FileOutputStream then truncates
            // it, so an existing file at path is overwritten.
            file.createNewFile();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int total = 0;
            int read;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
                total += read;
                if (contentLength > 0) {
                    // The long multiply keeps large sizes from overflowing int. For example,
                    // 512000 of 1024000 bytes gives 50.
                    this.progressDialog.setProgress((int) (total * 100L / contentLength));
                }

                if (cancelChecker != null && cancelChecker.isCancelled()) {
                    // On cancel the partly written file stays at path, false is returned, and
                    // finally still closes both streams.
                    return false;
                }
            }

            return true;
        }
        catch (IOException e) {
            // Any IOException, such as a malformed URL, a failed connect, a timeout or an error
            // response, yields false.
            e.printStackTrace();
            return false;
        }
        finally {
            if (output != null) {
                try {
                    output.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
