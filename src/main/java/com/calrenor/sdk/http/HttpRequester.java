/*
 * Sends the SDK's HTTP requests through one shared HttpRequester and turns each reply into a
 * Response or DocumentImageResponse. Callers get the instance with getInstance, install request
 * headers with setHeaders, then call a verb method. Every verb method except downloadBitmap
 * applies that stored header map to its connection. Most methods read the body through readStream,
 * falling back to the error stream when the success stream throws, and copy the first value of
 * each response header into a map. The headers stay in the singleton between calls, so a later
 * setHeaders changes what every following request sends.
 */
package com.calrenor.sdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.CalreNorSDK;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentImageResponse;
import com.calrenor.sdk.listeners.ProgressListener;
import com.calrenor.sdk.util.Logger;
import com.calrenor.sdk.util.SdkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Lazily created singleton; the private constructor leaves getInstance as the only way to obtain
 * one.
 */
public class HttpRequester {

    /**
     * Headers applied by the verb methods to each request. The caller's map is stored as given, so
     * later changes to that map show up in later requests; null means no extra headers are sent.
     */
    private Map<String, String> headers;
    private static HttpRequester instance;

    private HttpRequester() {
    }

    /**
     * Synchronized so that two threads calling at first use cannot create two instances; after the
     * first call it returns the same object every time.
     */
    public static synchronized HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    /**
     * Reads the whole stream as text, and the try-with-resources closes the reader and with it the
     * underlying stream.
     */
    private String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
            // readLine strips line terminators and nothing adds them back, so a body of "a\nb"
            // comes back as "ab".
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the error stream, or an empty stream when the server sent no body.
     */
    private InputStream errorStream(HttpURLConnection httpURLConnection) {
        // Without this fallback, a null error stream would be wrapped in BufferedInputStream and
        // fail on the first read. The empty stream makes readStream return an empty string
        // instead.
        InputStream es = httpURLConnection.getErrorStream();
        return es != null ? es : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Builds one "name: value" line per response header for the debug log, keeping only the first
     * value when a header repeats.
     */
    public String headersToString(HttpURLConnection httpURLConnection) {
        Map<String, List<String>> map = httpURLConnection.getHeaderFields();
        String headers = "";
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            headers += entry.getKey() + ": ";
            headers += entry.getValue().get(0);
            headers += "\n";
        }
        return headers;
    }

    /**
     * Sends a DELETE with an optional body and returns the body, status and headers. Failures
     * while opening the connection or writing the body propagate as IOException.
     */
    public Response delete(String url, String requestBody) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection httpURLConnection;

        // URLs that SdkUtils.isHttpUrl accepts get a plain HttpURLConnection. Every other URL is
        // cast to HttpsURLConnection, so such URLs must use the https scheme for the cast to hold.
        if (SdkUtils.isHttpUrl(url))
            httpURLConnection = (HttpURLConnection) urlObj.openConnection();
        else
            httpURLConnection = (HttpsURLConnection) urlObj.openConnection();

        String logHeaders = "";
        if (this.headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                httpURLConnection.setRequestProperty(key, value);
                // Authorization is still sent as a request header but is left out of the logged
                // header text, so the token does not appear in debug logs.
                if (key.equalsIgnoreCase("Authorization"))
                    continue;
                logHeaders += key + ": " + value + "\n";
            }
        }
        httpURLConnection.setRequestMethod("DELETE");
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setReadTimeout(60000);

        // Output is enabled only when there is a body, so a null requestBody sends a DELETE with
        // no content.
        if (requestBody != null) {
            httpURLConnection.setRequestMethod("DELETE");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setReadTimeout(60000);
            OutputStreamWriter w = new OutputStreamWriter(httpURLConnection.getOutputStream());
            w.write(requestBody);
            w.flush();
        }

        InputStream in;
        // getInputStream throws for error status codes such as 404, so the error stream is read
        // instead and the caller still receives the server's error body in the Response.
        try {
            in = new BufferedInputStream(httpURLConnection.getInputStream());
        } catch (Exception e) {
            in = new BufferedInputStream(errorStream(httpURLConnection));
        }
        String result = readStream(in);
        String headers = headersToString(httpURLConnection);
        Logger.debug(CalreNorSDK.getAppContext(), url + "\nDELETE\n" + logHeaders
                + "Status Code: " + httpURLConnection.getResponseCode() + "\nResponseHeaders: " + headers);
        Response response = new Response();
        response.setResponse(result);
        response.setStatusCode(httpURLConnection.getResponseCode());
        response.setStatusMessage(httpURLConnection.getResponseMessage());
        HashMap<String, String> headersMap = new HashMap<>();
        // A repeated header keeps only its first value; HashMap also accepts a null key, which
        // HttpURLConnection may use for the status line.
        for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
            headersMap.put(entry.getKey(), entry.getValue().get(0));
        }
        response.setResponseHeaders(headersMap);

        return response;
    }


    /**
     * Sends a GET, the default method of HttpURLConnection, with the stored headers and a 60000 ms
     * connect and read timeout.
     */
    public Response get(String url2) throws IOException {
        URL url = new URL(url2);
        HttpURLConnection httpURLConnection;
        if (SdkUtils.isHttpUrl(url2))
            httpURLConnection = (HttpURLConnection) url.openConnection();
        else
            httpURLConnection = (HttpsURLConnection) url.openConnection();
        String logHeaders = "";
        if (this.headers != null) {
            for (Map.Entry<String, String> header : this.headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                httpURLConnection.setRequestProperty(key, value);
                if (key.equalsIgnoreCase("Authorization"))
                    continue;
                logHeaders += key + ": " + value + "\n";
            }
        }
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setReadTimeout(60000);

        InputStream in;
        try {
            in = new BufferedInputStream(httpURLConnection.getInputStream());
        } catch (Exception e) {
            in = new BufferedInputStream(errorStream(httpURLConnection));
        }
        String result = readStream(in);
        String headers = headersToString(httpURLConnection);
        Logger.debug(CalreNorSDK.getAppContext(), url2 + "\nGET\n" + logHeaders + "\nStatus Code: "
                + httpURLConnection.getResponseCode() + "\nResponseHeaders: " + headers);
        Response response = new Response();
        response.setResponse(result);
        response.setStatusCode(httpURLConnection.getResponseCode());
        response.setStatusMessage(httpURLConnection.getResponseMessage());
        HashMap<String, String> headersMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
            headersMap.put(entry.getKey(), entry.getValue().get(0));
        }
        response.setResponseHeaders(headersMap);
        return response;
    }

    /**
     * Works like get, but timeOut is given in seconds. A value of 15 sets both the connect and
     * read timeouts to 15000 ms, and 0 means no timeout under HttpURLConnection's rules.
     */
    public Response getWithTimeout(String url2, int timeOut) throws IOException {
        URL url = new URL(url2);
        HttpURLConnection httpURLConnection;
        if (SdkUtils.isHttpUrl(url2))
            httpURLConnection = (HttpURLConnection) url.openConnection();
        else
            httpURLConnection = (HttpsURLConnection) url.openConnection();
        String logHeaders = "";
        if (this.headers != null) {
            for (Map.Entry<String, String> header : this.headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                httpURLConnection.setRequestProperty(key, value);
                if (key.equalsIgnoreCase("Authorization"))
                    continue;
                logHeaders += key + ": " + value + "\n";
            }
        }
        httpURLConnection.setConnectTimeout(timeOut * 1000);
        httpURLConnection.setReadTimeout(timeOut * 1000);

        InputStream in;
        try {
            in = new BufferedInputStream(httpURLConnection.getInputStream());
        } catch (Exception e) {
            in = new BufferedInputStream(errorStream(httpURLConnection));
        }
        String result = readStream(in);
        String headers = headersToString(httpURLConnection);
        Logger.debug(CalreNorSDK.getAppContext(), url2 + "\nGET\n" + logHeaders + "\nStatus Code: "
                + httpURLConnection.getResponseCode() + "\nResponseHeaders: " + headers);
        Response response = new Response();
        response.setResponse(result);
        response.setStatusCode(httpURLConnection.getResponseCode());
        response.setStatusMessage(httpURLConnection.getResponseMessage());
        HashMap<String, String> headersMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
            headersMap.put(entry.getKey(), entry.getValue().get(0));
        }
        response.setResponseHeaders(headersMap);
        return response;
    }

    // Returns null when the connection or decoding fails.
    public Bitmap downloadBitmap(String url) {
        // Stays null unless decoding succeeds. Any exception, including one from a malformed URL,
        // is swallowed and ends in a null return.
        Bitmap bitmap = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            URL mURL = new URL(url);
            if (SdkUtils.isHttpUrl(url)) {
                httpURLConnection =   (HttpURLConnection) mURL.openConnection();
            }else{
                httpURLConnection =  (HttpsURLConnection)  mURL.openConnection();}
            // Unlike the other methods, this one ignores the stored headers and builds its own
            // bearer token from the access_token value read through AppSettings2, with an empty
            // string as the fallback.
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + AppSettings2.getDecryptedString("access_token", ""));

            Logger.log(CalreNorSDK.getAppContext(), url);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setConnectTimeout(60000);
            // The read timeout is 180000 ms, three times the connect timeout.
            httpURLConnection.setReadTimeout(60000 * 3);
            httpURLConnection.connect();

            try {
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            } catch (Exception e) {
                // On an error status, the error body goes to the decoder. decodeStream returns
                // null for bytes it cannot decode as an image, so such errors also end as a null
                // bitmap.
                inputStream = new BufferedInputStream(httpURLConnection.getErrorStream());
            }

            bitmap = BitmapFactory.decodeStream(inputStream);

            httpURLConnection.disconnect();
        } catch (Exception localException) {
        } finally {
            // The finally block runs on every path. When a failure happened before the stream or
            // connection existed, they are still null and are skipped.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return bitmap;
    }


    /**
     * Returns the response stream unread inside a DocumentImageResponse, so the caller must read
     * and close it. The connection is not disconnected here.
     */
    public DocumentImageResponse getDocumentImage(String url2) throws IOException {
        URL url = new URL(url2);
        HttpURLConnection httpURLConnection;
        if (SdkUtils.isHttpUrl(url2))
            httpURLConnection = (HttpURLConnection) url.openConnection();
        else
            httpURLConnection = (HttpsURLConnection) url.openConnection();
        String logHeaders = "";
        if (this.headers != null) {
            for (Map.Entry<String, String> header : this.headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                httpURLConnection.setRequestProperty(key, value);
                if (key.equalsIgnoreCase("Authorization"))
                    continue;
                logHeaders += key + ": " + value + "\n";
            }
        }
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setReadTimeout(60000);

        InputStream in;
        try {
            in = new BufferedInputStream(httpURLConnection.getInputStream());
        } catch (Exception e) {
            in = new BufferedInputStream(errorStream(httpURLConnection));
        }
        // Concatenating in logs the stream object's toString, not the image bytes, so the stream
        // stays unread for the caller.
        Logger.debug(CalreNorSDK.getAppContext(), url2 + "\n" + logHeaders + "\nStatus Code : " + httpURLConnection.getResponseCode() + "\nResponse: " + in);

        DocumentImageResponse response = new DocumentImageResponse();
        response.setInputStream(in);
        response.setStatusCode(httpURLConnection.getResponseCode());
        response.setStatusMessage(httpURLConnection.getResponseMessage());
        HashMap<String, String> headersMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
            headersMap.put(entry.getKey(), entry.getValue().get(0));
        }
        response.setResponseHeaders(headersMap);
        return response;
    }

    /**
     * Streams a local file to url as a POST body and reports progress as it goes. Unlike the other
     * verbs, it writes no debug log. Once the file has been opened, any failure returns null
     * instead of being thrown; only errors from building the URL or opening the connection
     * propagate.
     */
    public Response uploadFile(String url, Uri uri, ProgressListener progressListener2) throws IOException {
        final URL obj = new URL(url);
        HttpURLConnection httpURLConnection;

        if (SdkUtils.isHttpUrl(url))
            httpURLConnection = (HttpURLConnection) obj.openConnection();
        else
            httpURLConnection = (HttpsURLConnection) obj.openConnection();

        // The Uri's path is used directly as a file path, so only Uris whose path names a readable
        // local file work. Otherwise FileInputStream throws and the method returns null.
        String fullPath = uri.getPath();
        File file = new File(fullPath);

        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                httpURLConnection.setRequestProperty(header.getKey(), header.getValue());
        }
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        // Fixed-length mode sends the body without buffering all of it and requires exactly
        // file.length() bytes to be written. The explicit Content-length header carries the same
        // number.
        httpURLConnection.setFixedLengthStreamingMode(file.length());
        httpURLConnection.setRequestProperty("Content-length", "" + file.length());
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setReadTimeout(3 * 60000);

        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));) {
            httpURLConnection.connect();
            DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());

            byte[] buffer = new byte[1024];
            long size = 0;
            int len;
            // Each chunk of up to 1024 bytes is written, flushed and counted. For a 2500-byte
            // file, the listener sees 40, 81 and 100 percent, from the long divisions 102400/2500,
            // 204800/2500 and 250000/2500. For an empty file the loop never runs, so no division
            // by a zero length happens.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
                size += len;
                if (progressListener2 != null)
                    progressListener2.progressUpdate(100 * size / file.length(), size, file.length());
            }
            outputStream.flush();
            outputStream.close();

            InputStream in;
            try {
                in = new BufferedInputStream(httpURLConnection.getInputStream());
            } catch (Exception e) {
                in = new BufferedInputStream(errorStream(httpURLConnection));
            }
            String result = readStream(in);
            Response response = new Response();
            response.setResponse(result);
            response.setStatusCode(httpURLConnection.getResponseCode());
            response.setStatusMessage(httpURLConnection.getResponseMessage());
            HashMap<String, String> headersMap = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
                headersMap.put(entry.getKey(), entry.getValue().get(0));
            }
            response.setResponseHeaders(headersMap);
            return response;

        } catch (Exception e) {
            // Any failure after the file is opened becomes a null return, whether it came from
            // reading the file, sending the body or reading the reply. Callers must therefore
            // check for null as well as the status code.
            return null;
        } finally {
            // Runs on every path, including the normal return and the null return, and releases
            // the connection.
            httpURLConnection.disconnect();
        }
    }

    /**
     * Sends requestBody as a POST. The body is always written, so it must not be null, and
     * OutputStreamWriter encodes it with the platform default charset.
     */
    public Response post(String url, String requestBody) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection httpURLConnection;

        if (SdkUtils.isHttpUrl(url))
            httpURLConnection = (HttpURLConnection) urlObj.openConnection();
        else
            httpURLConnection = (HttpsURLConnection) urlObj.openConnection();

        StringBuilder logHeaders = new StringBuilder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                httpURLConnection.setRequestProperty(key, value);
                if (key.equalsIgnoreCase("Authorization"))
                    continue;
                logHeaders.append(key).append(": ").append(value).append("\n");
            }
        }
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setReadTimeout(60000);

        // Opening the output stream starts the request, so the headers, method and timeouts must
        // all be set before this point.
        OutputStreamWriter w = new OutputStreamWriter(httpURLConnection.getOutputStream());
        w.write(requestBody);
        w.flush();

        InputStream in;
        try {
            in = new BufferedInputStream(httpURLConnection.getInputStream());
        } catch (Exception e) {
            in = new BufferedInputStream(errorStream(httpURLConnection));
        }
        String result = readStream(in);
        String headers = headersToString(httpURLConnection);
        Logger.debug(CalreNorSDK.getAppContext(), url + "\nPOST\n" + logHeaders
                + "Status Code: " + httpURLConnection.getResponseCode() + "\nResponseHeaders: " + headers);
        Response response = new Response();
        response.setResponse(result);
        response.setStatusCode(httpURLConnection.getResponseCode());
        response.setStatusMessage(httpURLConnection.getResponseMessage());
        HashMap<String, String> headersMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
            headersMap.put(entry.getKey(), entry.getValue().get(0));
        }
        response.setResponseHeaders(headersMap);

        return response;
    }

    /**
     * Works like post, but timeOut, in seconds, applies only to connecting, while the read timeout
     * stays at 60000 ms. For a timeOut of 10, the connect limit is 10000 ms.
     */
    public Response postWithTimeout(String url, String requestBody, int timeOut) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection httpURLConnection;

        if (SdkUtils.isHttpUrl(url))
            httpURLConnection = (HttpURLConnection) urlObj.openConnection();
        else
            httpURLConnection = (HttpsURLConnection) urlObj.openConnection();

        StringBuilder logHeaders = new StringBuilder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                httpURLConnection.setRequestProperty(key, value);
                if (key.equalsIgnoreCase("Authorization"))
                    continue;
                logHeaders.append(key).append(": ").append(value).append("\n");
            }
        }
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setConnectTimeout(timeOut * 1000);
        httpURLConnection.setReadTimeout(60000);

        OutputStreamWriter w = new OutputStreamWriter(httpURLConnection.getOutputStream());
        w.write(requestBody);
        w.flush();

        InputStream in;
        try {
            in = new BufferedInputStream(httpURLConnection.getInputStream());
        } catch (Exception e) {
            in = new BufferedInputStream(errorStream(httpURLConnection));
        }
        String result = readStream(in);
        String headers = headersToString(httpURLConnection);
        Logger.debug(CalreNorSDK.getAppContext(), url + "\nPOST\n" + logHeaders
                + "Status Code: " + httpURLConnection.getResponseCode() + "\nResponseHeaders: " + headers);
        Response response = new Response();
        response.setResponse(result);
        response.setStatusCode(httpURLConnection.getResponseCode());
        response.setStatusMessage(httpURLConnection.getResponseMessage());
        HashMap<String, String> headersMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
            headersMap.put(entry.getKey(), entry.getValue().get(0));
        }
        response.setResponseHeaders(headersMap);

        return response;
    }


    /**
     * Sends requestBody with PUT. Apart from the method and the log label, it follows post step
     * for step, including the rule that the body must not be null.
     */
    public Response put(String url, String requestBody) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection httpURLConnection;

        if (SdkUtils.isHttpUrl(url))
            httpURLConnection = (HttpURLConnection) urlObj.openConnection();
        else
            httpURLConnection = (HttpsURLConnection) urlObj.openConnection();

        String logHeaders = "";
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                httpURLConnection.setRequestProperty(key, value);
                if (key.equalsIgnoreCase("Authorization"))
                    continue;
                logHeaders += key + ": " + value + "\n";
            }
        }
        httpURLConnection.setRequestMethod("PUT");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setReadTimeout(60000);

        OutputStreamWriter w = new OutputStreamWriter(httpURLConnection.getOutputStream());
        w.write(requestBody);
        w.flush();

        InputStream in;
        try {
            in = new BufferedInputStream(httpURLConnection.getInputStream());
        } catch (Exception e) {
            in = new BufferedInputStream(errorStream(httpURLConnection));
        }
        String result = readStream(in);
        String headers = headersToString(httpURLConnection);
        Logger.debug(CalreNorSDK.getAppContext(), url + "\nPUT\n" + logHeaders
                + "Status Code: " + httpURLConnection.getResponseCode() + "\nResponseHeaders: " + headers);
        Response response = new Response();
        response.setResponse(result);
        response.setStatusCode(httpURLConnection.getResponseCode());
        response.setStatusMessage(httpURLConnection.getResponseMessage());
        HashMap<String, String> headersMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
            headersMap.put(entry.getKey(), entry.getValue().get(0));
        }
        response.setResponseHeaders(headersMap);

        return response;
    }

    /**
     * Replaces the header map used by every later request on the shared instance, and passing null
     * clears it. The map is stored, not copied.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
