/*
 * Performs blocking HTTP GET, POST and PUT requests and a file download, reporting each request's
 * outcome as a JSON string instead of throwing. Every request builds a fresh client through
 * getHttpClient, sets a 100 second connect timeout, copies headers from a JSON object string,
 * executes, reads the body through inputStream2String, and shuts the client's connection manager
 * down. Results carry HTTP_STATUS, RETURN_CODE 0 and HTTP_RESPONSE, plus HTTP_HEADER when a Date
 * header came back. Execution failures return the composeErrorJSONFormat shape, and setup failures
 * return null. The request methods are synchronized, so one instance runs one request at a time.
 */
package com.pelsavio.directpass;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAgent {

    private static final String TAG = "HttpAgent";
    private final boolean DBG = false;
    /**
     * Status of the most recent HttpGet, read through GetStatusCode. POST, PUT and downloads never
     * update it, and it is 0 before the first GET.
     */
    private int  statusCode;

    /**
     * Builds the error reply with the same keys as a success but RETURN_CODE 2 where successes use
     * 0, so callers can test that one field. Every call in this class passes 500 and a null
     * response.
     */
    private String composeErrorJSONFormat(int errorCode, HttpResponse httpResponse){
        JSONObject json = new JSONObject();
        try {
            json.put("HTTP_STATUS", errorCode);
            json.put("RETURN_CODE", 2);
            json.put("HTTP_RESPONSE", httpResponse);
            
            httpResponse.getAllHeaders();
            JSONObject header = new JSONObject();
            Header date_header = httpResponse.getFirstHeader("Date");
            if(date_header.getName() != null && date_header.getName().length()>0){
                header.put("Date", date_header.getValue());
                json.put("HTTP_HEADER", header.toString());                
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        return json.toString();        
    }
    
    /**
     * Creates a new client per request, which is why each request method shuts its connection
     * manager down afterwards. Plain http uses port 80 and https uses port 443 through
     * TrendSSLSocketFactory with browser-compatible hostname checking, over HTTP/1.1 with UTF-8
     * content. Any exception during setup falls back to a plain DefaultHttpClient without these
     * settings.
     */
    private DefaultHttpClient getHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store. It only satisfies the superclass
            // constructor, because TrendSSLSocketFactory creates its sockets from its own
            // SSLContext.
            trustStore.load(null, null);

            SSLSocketFactory sf = new TrendSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Reads the stream as text in the given charset and joins lines with a single \n, dropping
     * line terminators and any trailing newline. Example: bytes for "a\r\nb\n" come back as
     * "a\nb", and an empty stream gives "". An unknown charset throws UnsupportedEncodingException
     * before any reading. An IOException is rethrown unchecked, and any other exception is
     * swallowed, returning the text read so far.
     */
    public static String inputStream2String(InputStream in, String encode)
            throws UnsupportedEncodingException {
        String line = "";
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(in, encode));
        // start suppresses the separator before the first line, so separators appear only between
        // lines.
        boolean start = true;
        try {
            while ((line = br.readLine()) != null) {
                if (!start)
                {
                    sb.append("\n");
                }
                else
                {
                    start = false;
                }
                sb.append(line);
            }

            // The stream is closed here only after a complete read; the exception paths do not
            // close it.
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Buffers the whole body in memory and then writes it to filepath in one go, so the file is
     * created or truncated only after the download has finished. Returns 0 on success and -1 on
     * any exception, including a bad URL or an unwritable path. This path uses URLConnection
     * directly, so none of getHttpClient's timeout or socket-factory settings apply.
     */
    public synchronized int HttpDownloadFile(String url, String filepath) {
        Log.d(TAG, "Filepath: " + filepath);

        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();

            InputStream in = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            // 50 is only the starting capacity; the buffer grows as bytes are appended one at a
            // time from the buffered stream.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            FileOutputStream fos1 = new FileOutputStream(filepath);
            fos1.write(baf.toByteArray());
            fos1.close();
            if (in != null) {
                in.close();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            return -1;            
        }  
        
        return 0;
    }

    /**
     * Dispatches on operation, ignoring case; the helpers take body and header in different
     * orders. A null url, or an operation other than POST, GET or PUT, returns null, and operation
     * itself must not be null. GET ignores the body.
     */
    public synchronized String HttpGeneric(String url, String header, String body, String operation) {
        if (url == null) {
            return null;
        }

        if (operation.equalsIgnoreCase("POST")) {
            return HttpPost(url, body, header);
        } else if (operation.equalsIgnoreCase("GET")) {
            return HttpGet(url, header);
        } else if (operation.equalsIgnoreCase("PUT")) {
            return HttpPut(url, body, header);
        }

        return null;
    }

    public synchronized String HttpGet(String url, String header) {
        String results = "";
        
        if (url.contains("https://https://")) {
            url = url.replace("https://https://", "https://");
        }
        
        JSONObject json = new JSONObject();
        DefaultHttpClient httpClient = getHttpClient();
        // Only the connect timeout is set here, at 100 * 1000 ms, which is 100 seconds; no read
        // timeout is configured.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 100 * 1000);
            
        HttpGet httpGet = new HttpGet();
        try {
            httpGet.setURI(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }

        // header must be a JSON object string, and each key becomes a request header whose value
        // comes from getString. For example, {"Accept":"text/plain"} adds one Accept header.
        // Malformed JSON aborts with null, and a null header sends no extra headers.
        if (header != null) {
            JSONObject root;
            try {
                root = new JSONObject(header);
                Iterator<String> header_keys = root.keys();
                while (header_keys.hasNext()) {
                    String headerKey = header_keys.next();
                    String headerValue = root.getString(headerKey);
                    httpGet.addHeader(headerKey, headerValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.d(TAG, "Header is null");
        }

        try {
            HttpResponse response = httpClient.execute(httpGet);
            // Saves the status for GetStatusCode. The body is read only for 200, so any other
            // status reports an empty HTTP_RESPONSE.
            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                try {
                    InputStream in = response.getEntity().getContent();
                    results = inputStream2String(in, HTTP.UTF_8);
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while reading the body returns null, not the error JSON, so
                    // callers must handle both outcomes.
                    return null;
                }
            }
            // The manager is shut down before the JSON is built; the status line and headers used
            // below are read from the already received response.
            httpClient.getConnectionManager().shutdown();

            json.put("HTTP_STATUS", response.getStatusLine().getStatusCode());
            json.put("RETURN_CODE", 0);
            json.put("HTTP_RESPONSE", results);
            response.getAllHeaders();
            JSONObject header_obj = new JSONObject();
            Header date_header = response.getFirstHeader("Date");
            // HTTP_HEADER is itself a JSON string holding only Date, and it is left out when the
            // server sent no Date header.
            if (date_header != null && date_header.getName() != null && date_header.getName().length() > 0) {
                header_obj.put("Date", date_header.getValue());
                json.put("HTTP_HEADER", header_obj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return composeErrorJSONFormat(500, null);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return composeErrorJSONFormat(500, null);
        } catch (Exception e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return composeErrorJSONFormat(500, null);
        }
            
        

        return json.toString();
    }

    /**
     * Draws TLS sockets from its own SSLContext rather than from the key store given to the
     * superclass. The field initializer creates the context before the constructor body runs, and
     * the constructor then initializes it.
     */
    private class TrendSSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrendSSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                UnrecoverableKeyException {
            super(truststore);

            // Use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, then checks host against the
            // certificate with the factory's verifier, which throws on a mismatch so the socket is
            // never returned.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket for the connection manager to connect later.
            return sslContext.getSocketFactory().createSocket();
        }

    }

    /**
     * Sends body as a UTF-8 entity, or sends no entity when body is null. Unlike HttpGet, it reads
     * the response body for every status and uses "" when the response has no entity. A bad URI, a
     * failed entity or malformed header JSON returns null; execution or read failures return the
     * error JSON.
     */
    public synchronized String HttpPost(String url, String bodyInput, String header) {
        Log.d(TAG, "Start HttpPost");
        String results = null;
        JSONObject json = new JSONObject();

        HttpClient httpClient = getHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 100 * 1000);
        HttpPost httpPost = new HttpPost();
        try {
            httpPost.setURI(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }

        String body = bodyInput;
        if (body != null) {
            try {
                StringEntity entity = new StringEntity(body, HTTP.UTF_8);
                httpPost.setEntity(entity);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        if (header != null) {
            JSONObject root;
            try {
                root = new JSONObject(header);

                Iterator<String> header_keys = root.keys();
                while (header_keys.hasNext()) {
                    String headerKey = header_keys.next();
                    String headerValue = root.getString(headerKey);
                    httpPost.addHeader(headerKey, headerValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        // Turns off Expect: 100-continue, so the body is sent with the headers instead of waiting
        // for an interim reply from the server.
        httpPost.getParams().setParameter("http.protocol.expect-continue", false);

        try {
            HttpResponse response = httpClient.execute(httpPost);

            InputStream in = response.getEntity() != null ? response.getEntity().getContent() : null;
            results = in != null ? inputStream2String(in, HTTP.UTF_8) : "";
            httpClient.getConnectionManager().shutdown();

            json.put("HTTP_STATUS", response.getStatusLine().getStatusCode());
            json.put("RETURN_CODE", 0);
            json.put("HTTP_RESPONSE", results);
            response.getAllHeaders();
            JSONObject header_obj = new JSONObject();
            Header date_header = response.getFirstHeader("Date");
            if (date_header != null && date_header.getName().length() > 0) {
                header_obj.put("Date", date_header.getValue());
                json.put("HTTP_HEADER", header_obj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return composeErrorJSONFormat(500, null);
        } catch (IOException e) {
            httpClient.getConnectionManager().shutdown();
            e.printStackTrace();
            return composeErrorJSONFormat(500, null);
        } catch (Exception e) {
            httpClient.getConnectionManager().shutdown();
            e.printStackTrace();
            return composeErrorJSONFormat(500, null);
        }

        return json.toString();
    }

    /**
     * Follows the HttpPost flow with three differences. The body is required: a null body fails
     * while building the entity and returns the error JSON. Headers use setHeader, which replaces
     * any earlier value of the same name. A JSONException while building the result returns null
     * instead of the error JSON.
     */
    public synchronized String HttpPut(String url, String bodyInput, String header) {
        JSONObject json = new JSONObject();

        DefaultHttpClient httpClient = getHttpClient();
        // Reaches the https factory through the client's scheme registry and applies
        // browser-compatible hostname checking to whichever factory getHttpClient registered.
        SSLSocketFactory sf = (SSLSocketFactory) httpClient.getConnectionManager()
                .getSchemeRegistry().getScheme("https").getSocketFactory();
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 100 * 1000);
        HttpPut httpPut = new HttpPut(url);
      
        String body = bodyInput;
        try {
            StringEntity entity = new StringEntity(body, HTTP.UTF_8);
            httpPut.setEntity(entity);
        }catch(Exception e){
            e.printStackTrace();
            return composeErrorJSONFormat(500, null);
        }  

        if (header != null) {
            JSONObject root;
            try {
                root = new JSONObject(header);

                Iterator<String> header_keys = root.keys();
                while (header_keys.hasNext()) {
                    String headerKey = header_keys.next();
                    String headerValue = root.getString(headerKey);
                    httpPut.setHeader(headerKey, headerValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.d(TAG, "Header is null");
        }

        String results = null;
        
        try {
            HttpResponse response = httpClient.execute(httpPut);
            InputStream in = response.getEntity() != null ? response.getEntity().getContent() : null;
            results = in != null ? inputStream2String(in, HTTP.UTF_8) : "";
            httpClient.getConnectionManager().shutdown();

            json.put("HTTP_STATUS", response.getStatusLine().getStatusCode());
            json.put("RETURN_CODE", 0);
            json.put("HTTP_RESPONSE", results);
            response.getAllHeaders();
            JSONObject header_obj = new JSONObject();
            Header date_header = response.getFirstHeader("Date");
            if (date_header != null && date_header.getName().length() > 0) {
                header_obj.put("Date", date_header.getValue());
                json.put("HTTP_HEADER", header_obj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "OoO Error(" + e.toString());
            return null;
        } catch (IOException e) {
            httpClient.getConnectionManager().shutdown();
            e.printStackTrace();
            Log.d(TAG, "OoO Error(" + e.toString());
            return composeErrorJSONFormat(500, null);
        } catch (Exception e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            Log.d(TAG, "OoO Error(" + e.toString());
            return composeErrorJSONFormat(500, null);
        }

        return json.toString();
    }

    /**
     * Reports the status saved by the last HttpGet on this instance, so it reflects GET requests
     * only.
     */
    public int GetStatusCode() {
        return statusCode;
    }

}
