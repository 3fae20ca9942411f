/*
 * Performs blocking HTTP GET and POST requests with retries and an optional HTTP or SOCKS proxy
 * with basic credentials. The response body is either buffered in memory or streamed to a file.
 * httpGet and httpPost share one flow: getProxy parses the proxy, a connection is opened and
 * configured, and the request is tried up to connRetry times on that connection. Fresh connections
 * are opened up to ten times, until one attempt completes or the budget of connTimeout times
 * connRetry milliseconds runs out. readContent copies the body, and each outcome is reported
 * through an HttpResponse whose error fields are cleared when an attempt completes.
 */
package com.pelsavio.mars.marssdk.update;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpGet {
    /**
     * Used both as the keep-alive pool size and as the base of the attempt count shown in the
     * failure logs.
     */
    static final int MAX_CONNECTIONS = 10;
    private final static String TAG_GET = "HttpGet";
    private final static String TAG_POST = "HttpPost";

    /**
     * Only declared in the Content-Type of httpPost; the posted bytes are sent as given, so
     * callers must already have split their multipart body with this exact boundary.
     */
    private final static String Boundary = "----------bWFycyBxdWVyeQ0----------";
    /**
     * Fixed file name inside savefolder, so each download to the same folder replaces the previous
     * one.
     */
    private final static String CONTENTFILE = "contentfile";

    /**
     * One shared instance is installed as the default SSL socket factory before every request,
     * which affects every HttpsURLConnection created afterwards in the process.
     */
    private static final NoSSLv3SocketFactory noSSLv3Factory = new NoSSLv3SocketFactory();


    static {
        // enable persistent connection
        System.setProperty("http.keepAlive", "true");
        // These are JVM-wide system properties, set once when the class loads, letting the
        // platform keep up to MAX_CONNECTIONS idle connections for reuse.
        System.setProperty("http.maxConnections", String.valueOf(MAX_CONNECTIONS));
    }

    // proxyUrl: scheme://host:port, a "socks" scheme selects a SOCKS proxy
    private static Proxy getProxy(String proxyUrl) {
        // Null or empty means a direct connection.
        if (proxyUrl != null && proxyUrl.length() > 0) {
            int pos = proxyUrl.indexOf("://");
            Proxy.Type type = Proxy.Type.HTTP;
            String addr = proxyUrl;
            // Without a scheme the whole string is host:port and the type stays HTTP; with one,
            // only a scheme starting with socks or SOCKS switches to SOCKS.
            if (pos != -1) {
                addr = proxyUrl.substring(pos + 3);
                String proxyType = proxyUrl.substring(0, pos);
                if (proxyType.startsWith("socks") || proxyType.startsWith("SOCKS"))
                    type = Proxy.Type.SOCKS;
            }
            pos = addr.indexOf(':');
            // A missing port gives a direct connection rather than an error.
            if (pos == -1) return Proxy.NO_PROXY;

            String strHost = addr.substring(0, pos);
            String strPort = addr.substring(pos + 1);
            int slash = strPort.indexOf('/');
            if (slash != -1) strPort = strPort.substring(0, slash);
            // A non-numeric port makes Integer.valueOf throw NumberFormatException.
            int port = Integer.valueOf(strPort);
            InetSocketAddress socketAddress = new InetSocketAddress(strHost, port);
            Proxy proxy = new Proxy(type, socketAddress);
            return proxy;
        }

        return Proxy.NO_PROXY;
    }


    /**
     * Only the HttpResponse of the last outer attempt is returned, so its code, content and error
     * are the ones that survive; its time holds the total elapsed milliseconds. A non-null,
     * non-empty savefolder streams the body to a file and leaves content null.
     */
    public static HttpResponse httpGet(String strUrl, String proxyUrl, String proxyUsername, String proxyPassword,
                                       int connTimeout, int connRetry, int readTimeout, String savefolder) {
        // Timeouts below 3000 ms are raised to 3000: 1000 becomes 3000, while 5000 stays 5000.
        connTimeout = connTimeout > 3000 ? connTimeout : 3000;

        long dwstart = System.currentTimeMillis();
        long sttick = System.currentTimeMillis();
        InputStream in = null;
        int responseCode;
        URL url;
        long curtime;

        HttpResponse response = null;
        int count = 10;
        // Up to ten outer attempts, each with a new connection; for example, connTimeout 1000
        // raised to 3000 with connRetry 2 stops further attempts once more than 6000 ms have
        // passed.
        while (count-- > 0) {
            // Fresh per attempt, so an error recorded by an earlier attempt never appears in a
            // later completed one.
            response = new HttpResponse();
            try {
                int i = 0;
                HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);
                url = new URL(strUrl);
                Proxy proxy = null;
                HttpURLConnection con = null;
                proxy = getProxy(proxyUrl);
                if (proxy == Proxy.NO_PROXY) {
                    con = (HttpURLConnection) url.openConnection();
                } else {
                    con = (HttpURLConnection) url.openConnection(proxy);
                    // Credentials go only to HTTP proxies and only when a username is given;
                    // proxyUsername must be non-null here because length() is called on it.
                    if (proxyUsername.length() != 0 && proxy.type() == Proxy.Type.HTTP) {
                        // basic authentication for the HTTP proxy
                        String basic = Base64.encodeToString((proxyUsername + ":" + proxyPassword).getBytes(), Base64.NO_WRAP);
                        basic = "Basic " + basic;
                        con.setRequestProperty("Proxy-Authorization", basic);
                        // On API levels above 25 the credentials are also registered as the
                        // process-wide default Authenticator, replacing any earlier one.
                        if (Build.VERSION.SDK_INT > 25) {
                            Authenticator.setDefault(new ProxyAuthenticator(((InetSocketAddress) proxy.address()).getHostName(), ((InetSocketAddress) proxy.address()).getPort(), proxyUsername, proxyPassword));
                        }
                    }
                }

                con.setConnectTimeout(connTimeout);
                // Both the connect and the read timeout use connTimeout.
                con.setReadTimeout(connTimeout);
                // Asks for an uncompressed body so the bytes read are the raw payload.
                con.setRequestProperty("Accept-Encoding", "identity");

                // For https URLs the connection gets a strict hostname verifier on top of the
                // shared socket factory.
                if (strUrl.startsWith("https") || strUrl.startsWith("HTTPS")) {
                    HttpsURLConnection connhttps = (HttpsURLConnection) con;
                    HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);

                    ((HttpsURLConnection) con).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                }

                con.setDoInput(true);
                con.setRequestMethod("GET");

                // Inner retries reuse the same connection object; only SocketTimeoutException is
                // retried here, while any other IOException leaves the loop and is recorded by the
                // outer catch.
                for (i = 0; i < connRetry; i++) {
                    try {
                        con.connect();
                        responseCode = con.getResponseCode();
                        response.setResponseCode(responseCode);
                        // Bodies are read for 2xx and for 404, whose body comes from the error
                        // stream; any other code ends the attempt with just the code set.
                        if ((responseCode >= 200 && responseCode < 300) || responseCode == 404) {
                            in = responseCode == 404 ? new BufferedInputStream(con.getErrorStream()) : new BufferedInputStream(con.getInputStream());
                            response.setContent(readContent(in, savefolder));
                            if (savefolder != null) {
                                // Points callers at the file readContent wrote, in which case
                                // content is null.
                                response.setContentFile(savefolder + File.separator + CONTENTFILE);
                            }
                        }
                        // Any response code, not only 2xx, completes the attempt and stops both
                        // loops.
                        break;
                    } catch (SocketTimeoutException stee) {
                        response.setErrorMsg(stee.getMessage());
                        response.setErrorCode(HttpResponse.ERROR_TIMEOUT);
                        Log.e(TAG_GET, "Exception:", stee);
                    } finally {
                        try {
                            if (in != null) in.close();
                        } catch (IOException e) {
                            Log.e(TAG_GET, "exception:", e);
                        }
                        // Runs after each inner try, whether it completed or timed out, releasing
                        // the stream and the connection.
                        con.disconnect();
                    }
                }
                // i equals connRetry only when every inner try timed out; otherwise the break left
                // i smaller, and clearing the error marks the attempt as completed.
                if (i < connRetry) {
                    response.setErrorMsg(null);
                    response.setErrorCode(HttpResponse.NO_ERROR);
                    long endTime = System.currentTimeMillis();
                    Log.d(TAG_GET, String.format("Success,round[%d], max retry [%d],timeout=[%d],cost=[%d]", i, connRetry, connTimeout, (endTime - sttick)));
                    break;
                }
            } catch (EOFException eoe) {
                // EOFException is a subclass of IOException and is recorded with the same code.
                response.setErrorMsg(eoe.getMessage());
                response.setErrorCode(HttpResponse.ERROT_OTHERS);
            } catch (IOException ioe) {
                response.setErrorMsg(ioe.getMessage());
                response.setErrorCode(HttpResponse.ERROT_OTHERS);
            }

            curtime = System.currentTimeMillis();
            // Checked after each attempt that did not complete; the product is in milliseconds.
            if (curtime - dwstart > connTimeout * connRetry) break;
        }
        curtime = System.currentTimeMillis();
        // Total time across all attempts, measured from the start of the call.
        response.setTime(curtime - dwstart);

        // count is post-decremented, so after a break on the first attempt it is 9 and the log
        // shows 1.
        if (response.getErrorMsg() != null && response.getErrorMsg().length() != 0) {
            Log.e(TAG_GET, String.format("Network error=[%s],time cost=[%d],timeout=[%d],connect retry=[%d]", response.getErrorMsg(), response.getTime(), connTimeout, (MAX_CONNECTIONS - count)));
        } else if (response.getTime() > connTimeout) {
            Log.e(TAG_GET, String.format("Network time cost[%d > %d],fails retry=[%d]", response.getTime(), connTimeout, (MAX_CONNECTIONS - count)));
        }

        return response;

    }


    /**
     * Same proxy, timeout, retry and body handling as httpGet, but sends data as a multipart POST;
     * data must be non-null since its length fixes the request size.
     */
    public static HttpResponse httpPost(String strUrl, byte[] data, String proxyUrl, String proxyUsername, String proxyPassword,
                                        int connTimeout, int connRetry, int readTimeout, String savefolder) {
        connTimeout = connTimeout > 3000 ? connTimeout : 3000;
        long dwstart = System.currentTimeMillis();
        long sttick = System.currentTimeMillis();
        OutputStream out = null;
        InputStream in = null;
        int responseCode = 0;
        HttpResponse response = null;

        URL url;
        long curtime;

        int count = 10;
        while (count-- > 0) {
            response = new HttpResponse();
            try {
                int i = 0;
                HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);
                url = new URL(strUrl);
                Proxy proxy = null;
                HttpURLConnection con = null;
                proxy = getProxy(proxyUrl);
                if (proxy == Proxy.NO_PROXY) {
                    con = (HttpURLConnection) url.openConnection();
                } else {
                    con = (HttpURLConnection) url.openConnection(proxy);
                    if (proxyUsername.length() != 0 && proxy.type() == Proxy.Type.HTTP) {
                        // basic authentication for the HTTP proxy
                        String basic = Base64.encodeToString((proxyUsername + ":" + proxyPassword).getBytes(), Base64.NO_WRAP);
                        basic = "Basic " + basic;
                        con.setRequestProperty("Proxy-Authorization", basic);
                        if (Build.VERSION.SDK_INT > 25) {
                            Authenticator.setDefault(new ProxyAuthenticator(((InetSocketAddress) proxy.address()).getHostName(), ((InetSocketAddress) proxy.address()).getPort(), proxyUsername, proxyPassword));
                        }
                    }
                }

                con.setConnectTimeout(connTimeout);
                con.setReadTimeout(connTimeout);
                // Accepts any media type in the response.
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Accept-Encoding", "identity");

                if (strUrl.startsWith("https") || strUrl.startsWith("HTTPS")) {
                    HttpsURLConnection connhttps = (HttpsURLConnection) con;
                    HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);

                    ((HttpsURLConnection) con).setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                }
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + Boundary);

                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                // Fixed-length streaming sends exactly data.length bytes without buffering the
                // whole body first; writing a different number of bytes makes the request fail.
                con.setFixedLengthStreamingMode(data.length);
                // The body is written once per outer attempt, before the inner loop asks for the
                // response.
                out = con.getOutputStream();
                out.write(data);
                out.flush();
                out.close();
                // Inner retries only read the response again; they do not resend data.
                for (i = 0; i < connRetry; i++) {
                    try {
                        con.connect();
                        responseCode = con.getResponseCode();
                        response.setResponseCode(responseCode);
                        if ((responseCode >= 200 && responseCode < 300) || responseCode == 404) {
                            in = responseCode == 404 ? new BufferedInputStream(con.getErrorStream()) : new BufferedInputStream(con.getInputStream());
                            response.setContent(readContent(in, savefolder));
                            if (savefolder != null) {
                                response.setContentFile(savefolder + File.separator + CONTENTFILE);
                            }
                        }
                        break;
                    } catch (SocketTimeoutException stee) {
                        response.setErrorMsg(stee.getMessage());
                        response.setErrorCode(HttpResponse.ERROR_TIMEOUT);
                        Log.e(TAG_POST, "Exception:", stee);
                    } finally {
                        try {
                            if (in != null) in.close();
                        } catch (IOException e) {
                            Log.e(TAG_POST, "finally", e);
                        }
                        con.disconnect();
                    }
                }
                if (i < connRetry) {
                    response.setErrorMsg(null);
                    response.setErrorCode(HttpResponse.NO_ERROR);
                    long endTime = System.currentTimeMillis();
                    Log.d(TAG_POST, String.format("Success,round[%d], max retry [%d],timeout=[%d],cost=[%d]", i, connRetry, connTimeout, (endTime - sttick)));
                    break;
                }
            } catch (EOFException eoe) {
                response.setErrorMsg(eoe.getMessage());
                response.setErrorCode(HttpResponse.ERROT_OTHERS);
            } catch (IOException ioe) {
                response.setErrorMsg(ioe.getMessage());
                response.setErrorCode(HttpResponse.ERROT_OTHERS);
            }

            curtime = System.currentTimeMillis();
            // Same time budget as httpGet: connTimeout times connRetry milliseconds.
            if (curtime - dwstart > connTimeout * connRetry) break;
        }
        curtime = System.currentTimeMillis();
        response.setTime(curtime - dwstart);

        if (response.getErrorMsg() != null && response.getErrorMsg().length() != 0) {
            Log.e(TAG_POST, String.format("Network error=[%s],time cost=[%d],timeout=[%d],connect retry=[%d]", response.getErrorMsg(), response.getTime(), connTimeout, (MAX_CONNECTIONS - count)));
        } else if (response.getTime() > connTimeout) {
            Log.e(TAG_POST, String.format("Network time cost[%d > %d],fails retry=[%d]", response.getTime(), connTimeout, (MAX_CONNECTIONS - count)));
        }

        return response;


    }


    /**
     * Returns the body bytes when buffering in memory. Returns null when the body was streamed to
     * savefolder/contentfile; a read failure is rethrown.
     */
    private static byte[] readContent(InputStream in, String savefolder) throws IOException {
        // Copies in 80-byte chunks; the same number is only the starting capacity of the in-memory
        // buffer, which grows as needed.
        int bytes = 80;
        OutputStream bitmapWriter;
        if (savefolder != null && savefolder.length() > 0) {
            // FileOutputStream truncates an existing contentfile, while an empty savefolder falls
            // through to in-memory buffering.
            bitmapWriter = new FileOutputStream(new File(savefolder, CONTENTFILE));
        } else {
            bitmapWriter = new ByteArrayOutputStream(bytes);
        }

        byte[] buf = new byte[bytes];
        try {
            int read;
            while ((read = in.read(buf, 0, bytes)) != -1) {
                bitmapWriter.write(buf, 0, read);
            }
        } catch (Exception e) {
            // Closes the writer before rethrowing so a failed read does not leave the file open;
            // the caller records the IOException.
            bitmapWriter.close();
            throw e;
        }
        // Memory mode returns the collected bytes; file mode closes the stream, which finishes the
        // file, and returns null.
        if (bitmapWriter instanceof ByteArrayOutputStream) {
            byte[] array = ((ByteArrayOutputStream) bitmapWriter).toByteArray();
            bitmapWriter.close();
            return array;
        }
        bitmapWriter.close();
        return null;
    }

    /**
     * Replaces filepath with data: an existing file is deleted first, and if that deletion fails
     * nothing is written. IOExceptions are printed, not thrown, so the caller gets no failure
     * signal.
     */
    private static void saveToFile(byte[] data, String filepath) {
        File file = new File(filepath);
        if (!file.exists() || file.delete()) {
            try {
                file.createNewFile();
                OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
                output.write(data);
                output.flush();
                output.close();
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
    }

}
