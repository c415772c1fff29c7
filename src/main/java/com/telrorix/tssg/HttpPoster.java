/*
 * Sends a map of string parameters as one JSON object in an HTTP POST to the static endpoint and
 * returns the reply body as a single string. post builds the body and opens the connection through
 * openConnection, which uses an HTTP proxy only when both proxy fields are set. It then writes the
 * body in the static charset and reads the reply line by line. The fields are static, so changing
 * them affects every later post from any instance.
 */
package com.telrorix.tssg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpPoster {

    public static String endpointUrl  = "https://report.example/webroot/admin/manager/sendpacket.php";

    public static String charset = "utf-8";

    /**
     * Both must be non-null for openConnection to use a proxy; setting only one of them gives a
     * direct connection.
     */
    public static String proxyHost = null;
    public static Integer proxyPort = null;

    public static HttpPoster create() {
        return new HttpPoster();
    }

	public String post(Map params) throws Exception {

		 URL url;

		 HttpURLConnection conn = null;
         StringBuffer paramStr = new StringBuffer();
         // With null params the body stays empty and Content-Length is sent as 0.
         if (params != null) {

             Set keySet = params.keySet();
             Iterator iterator = keySet.iterator();
             JSONObject paramObject = new JSONObject();
             while (iterator.hasNext()) {
                 String key = (String) iterator.next();
                 // Keys and values are cast to String, so a non-String entry throws
                 // ClassCastException; a null value is sent as an empty string.
                 paramObject.put(key, params.get(key) != null ? (String) params.get(key) : "");
             }
             paramStr.append(paramObject.toString());
         }

		 System.out.println("POST parameter : " + paramStr.toString());

         url = new URL(endpointUrl);
		 conn = (HttpURLConnection) openConnection(url);
		 conn.setDoOutput(true);
		 conn.setRequestMethod("POST");
		 conn.setRequestProperty("Accept-Charset", charset);
		 conn.setRequestProperty("Content-Type", "application/json");
		 // Length counts encoded bytes, not chars: in utf-8 a body of {"a":"é"} is 9 chars but 10
		 // bytes.
		 conn.setRequestProperty("Content-Length", String.valueOf(paramStr.toString().getBytes(charset).length));

		 StringBuffer resp = new StringBuffer();
		 OutputStream urlStream = null;
		 OutputStreamWriter osw = null;

		 InputStream responseStream = null;
		 InputStreamReader isr  = null;
		 BufferedReader br = null;

		 try {
			 urlStream = conn.getOutputStream();
			 osw = new OutputStreamWriter(urlStream, charset);
			 osw.write(paramStr.toString());
			 osw.flush();

			 // Asking for the response code sends the request, and any status of 300 or above
			 // throws before the body is read.
			 if (conn.getResponseCode() >= 300) {
				 throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
			 }

			 responseStream = conn.getInputStream();
			 // The reply is decoded with the platform default charset, not the charset field used
			 // for the request.
			 isr = new InputStreamReader(responseStream);
			 br = new BufferedReader(isr);
			 String line;

			 // readLine drops line terminators, so a multi-line reply comes back with its lines
			 // joined without separators.
			 while ((line = br.readLine()) != null) {
				 resp.append(line);
			 }
		 } finally {
			 // Closing in finally releases the streams on the non-success throw as well as on
			 // normal return.
			 if (osw != null) osw.close();
			 if (urlStream != null) urlStream.close();

			 if (br != null) br.close();
			 if (isr != null) isr.close();
			 if (responseStream != null) responseStream.close();

		 }

		 return resp.toString();
	 }

	 private URLConnection openConnection(URL url) throws IOException {
		 return proxyHost != null && proxyPort != null ?
		 url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort))) :
		 url.openConnection();
    }
}
