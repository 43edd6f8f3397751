/*
 * Checks host names by looking up HttpsURLConnection's default verifier on every call, so a later
 * change of that default applies here too.
 */
package com.lanmevo.emtp.impl.ui.setting;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class DefaultHostnameVerifier implements HostnameVerifier {
    final FileDownloader downloader;

    DefaultHostnameVerifier(FileDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
