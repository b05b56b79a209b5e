/*
 * Wraps HttpURLConnection for GET, POST and multipart upload calls. Public methods build a
 * connection through getRequest or postRawRequest, which set the method, timeouts given in seconds
 * and headers, then read it with one of the getResponse overloads, which take the input stream on
 * 200 or 201 and the error stream otherwise. Query strings and form bodies come from delimit,
 * which URL-encodes only the values through encode. The public string and byte methods catch I/O
 * failures and return null instead of throwing, while uploadPhoto returns an empty string when the
 * file is missing, the request fails or the reply does not report success.
 */
package com.calrolin.payment.v3.utils;

import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	private HttpUtils() {
	}

	interface HttpListener {
		public void onFinish(byte[] rslt);

		public void onError(Exception e);
	}

	/**
	 * generate url depend on parameters
	 * 
	 * @param url
	 * @param params
	 * @param encoding
	 * @return
	 */
	public static String buildUrl(String url, Map<String, String> params,
			String encoding) {
		// A null or empty encoding falls back to UTF-8, so delimit always encodes the values when
		// called from here.
		if ((encoding == null) || (encoding.length() <= 0)) {
			encoding = "UTF-8";
		}
		CharSequence s = (params == null) ? "" : delimit(
				params.entrySet(), "&", "=", encoding);
		// With params {a=1}, "/p" becomes "/p?a=1" and "/p?x=2" becomes "/p?x=2&a=1"; a null or
		// empty map leaves the url unchanged.
		if ((params != null) && (params.size() > 0)) {
			if (url.indexOf("?") >= 0) {
				url = url + "&" + s.toString();
			} else {
				url = url + "?" + s.toString();
			}
		}
		return url;
	}

	/**
	 * Concatenates "method=" and the method name with the output of args.toUrl(), whose pairs are
	 * not URL-encoded.
	 */
	public static String createPara(String method, Params args) {
		return "method=" + method + args.toUrl(); 
	}

	/**
	 * pairSeparator separates pairs and keyValueSeparator sits between key and value. Only values
	 * are encoded; keys go in as given, and a null or empty encoding leaves values raw.
	 */
	private static CharSequence delimit(
			Collection<Map.Entry<String, String>> parameters,
			CharSequence pairSeparator, CharSequence keyValueSeparator, String encoding) {
		StringBuilder sb = new StringBuilder();

		// Null or empty parameters give an empty builder, so callers receive "" rather than null.
		if ((parameters == null) || (parameters.isEmpty())) {
			return sb;
		}

		// needSeparator puts the pair separator before every pair except the first, so {a=1,b=2}
		// yields "a=1&b=2" with no trailing separator; pair order follows the collection's
		// iteration order.
		boolean needSeparator = false;
		for (Map.Entry<String, String> param : parameters) {
			if (needSeparator) {
				sb.append(pairSeparator);
			} else {
				needSeparator = true;
			}
			CharSequence v = param.getValue();
			sb.append(param.getKey()).append(keyValueSeparator)
					.append(((encoding != null) && (encoding.length() > 0)) ? encode(v, encoding) : v);
		}

		return sb;
	}

	private static String encode(CharSequence value, String encoding) {
		// A null value is sent as an empty string, and an unsupported encoding name is only
		// logged, leaving the raw value in place.
		if (value == null) {
			value = "";
		}
		String s = value.toString();
		try {
			s = URLEncoder.encode(s, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * http request,return byte
	 * 
	 * @param url
	 * @param timeout
	 * @return
	 */
	public static byte[] getByteFromUrl(String url, int timeout) {
		byte[] rslt = null;
		try {
			// Passing "byte" selects the three-argument getResponse, which returns raw bytes; any
			// exception on the way is logged and the result stays null.
			rslt = getResponse(getRequest(url, null, null, null, timeout),
					null, "byte");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rslt;
	}

	/**
	 * create a Request & return HttpURLConnection
	 * 
	 * @param url
	 * @param content
	 * @param headers
	 * @param encoding
	 * @param timeout
	 * @return
	 * @throws IOException
	 */
	private static HttpURLConnection getRequest(String url,
			String content, Map<String, String> headers,
			String encoding, int timeout) throws IOException {
		if ((encoding != null) && (encoding.length() <= 0)) {
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		// -1 keeps the connection's default timeouts; any other value is in seconds, so 5 sets
		// 5000 ms for both connect and read.
		if (timeout != -1) {
			connection.setConnectTimeout(timeout * 1000);
			connection.setReadTimeout(timeout * 1000);
		}
		try {
			connection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		if ((headers != null) && (headers.size() > 0)) {
			for (String k : headers.keySet()) {
				connection.setRequestProperty(k, headers.get(k));
			}
		}
		return connection;
	}

	/**
	 * result format String encoding
	 * 
	 * @param connection
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	private static String getResponse(HttpURLConnection connection,
			String encoding) throws IOException {

		String rslt;
		// Only 200 and 201 count as success; any other status yields a string such as
		// "[http_status=404]" followed by the error body when there is one, so HTTP errors reach
		// callers as text, not exceptions.
		if ((connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				|| (connection.getResponseCode() == HttpURLConnection.HTTP_CREATED)) {
			rslt = toString(connection.getInputStream(), encoding);
		} else {
			StringBuffer error = new StringBuffer("");
			error.append("[http_status=").append(connection.getResponseCode())
					.append("]");

			if (connection.getErrorStream() != null) {
				error.append(toString(connection.getErrorStream(), encoding));
			}

			rslt = error.toString();
		}

		return rslt;
	}

	/**
	 * result format byte
	 * 
	 * @param connection
	 * @param encoding
	 * @param type
	 * @return
	 * @throws Exception
	 */
	private static byte[] getResponse(HttpURLConnection connection,
			String encoding, String type) throws Exception {
		byte[] rslt = null;
		// Any type other than "byte" returns null without touching the connection.
		if (type.equals("byte")) {
			if ((connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					|| (connection.getResponseCode() == HttpURLConnection.HTTP_CREATED)) {
				rslt = readInputStream(connection.getInputStream());
			} else {
				// Other statuses return the error stream's bytes the same way, with no status
				// marker added.
				rslt = readInputStream(connection.getErrorStream());
			}
		}
		return rslt;
	}

	/**
	 * http request,return String='GET'
	 * 
	 * @param url
	 * @param timeout
	 * @return
	 */
	public static String getStringFromUrl(String url, int timeout) {
		String rslt = null;
		try {
			// A GET with no headers whose body is decoded as UTF-8.
			rslt = getResponse(
					getRequest(url, null, null, null, timeout), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rslt;
	}

	/**
	 * POST request method
	 * 
	 * @param url
	 * @param content
	 * @param headers
	 * @param encoding
	 * @param timeout
	 * @return
	 * @throws IOException
	 */
	private static HttpURLConnection postRawRequest(String url, String content,
			Map<String, String> headers, String encoding, int timeout)
			throws IOException {
		// The fallback to UTF-8 applies to encoding the request body here; getResponse still
		// receives the caller's encoding from postRequest.
		if ((encoding == null) || (encoding.length() <= 0)) {
			encoding = "UTF-8";
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();

		if (timeout != -1) {
			connection.setConnectTimeout(timeout * 1000);
			connection.setReadTimeout(timeout * 1000);
		}
		try {
			connection.setRequestMethod("POST");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		if ((headers != null) && (headers.size() > 0)) {
			for (String k : headers.keySet()) {
				connection.setRequestProperty(k, headers.get(k));
			}
		}
		// setDoOutput must be set before connect so that getOutputStream may be used to write the
		// body.
		connection.setDoOutput(true);
		connection.connect();
		// The body is written here, and the request completes when getResponse later asks for the
		// response code.
		connection.getOutputStream().write(content.getBytes(encoding));
		return connection;
	}

	/**
	 * http request,return String='POST' with pre-set params format
	 * 
	 * @param url
	 * @param content
	 * @param headers
	 * @param encoding
	 * @param timeout
	 * @return
	 */
	public static String postRequest(String url, String content,
			Map<String, String> headers, String encoding, int timeout) {
		String rslt = null;
		try {
			// An IOException yields null with nothing logged.
			rslt = getResponse(
					postRawRequest(url, content, headers, encoding, timeout),
					encoding);
		} catch (IOException e) {
		}
		return rslt;
	}

	/**
	 * http request,return String='POST'
	 * 
	 * @param url
	 * @param params
	 * @param timeout
	 * @return
	 */
	public static String postRequest(String url, Map<String, String> params,
			int timeout) {
		// Delegates with no extra headers and UTF-8 for both body encoding and response decoding.
		return postRequest(url, params, null, "UTF-8", timeout);
	}

	/**
	 * http request,return String='POST'
	 * 
	 * @param url
	 * @param params
	 * @param headers
	 * @param encoding
	 * @param timeout
	 * @return
	 */
	public static String postRequest(String url, Map<String, String> params,
			Map<String, String> headers, String encoding, int timeout) {
		CharSequence content = null;
		// Null params send an empty body; otherwise the map becomes "k=v&k2=v2", with values
		// URL-encoded in the given encoding, or left raw when encoding is null or empty.
		if ((params == null)) {
			content = "";
		} else {
			content = delimit(params.entrySet(), "&", "=", encoding);
		}
		return postRequest(url, content.toString(), headers, encoding, timeout);
	}

	private static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies the stream in reads of up to 1024 bytes until read returns -1, then closes the
		// stream.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * send URL
	 * 
	 * @param url
	 */
	public static void sendURL(final String url) {
		// Sends a GET on a new background thread with a 1-second timeout and discards the
		// response; null or invalid urls are ignored.
		if (null != url && URLUtil.isValidUrl(url)) {
			new Thread() {
				public void run() {
					getStringFromUrl(url, 1);
				}
			}.start();
		}
	}

	/**
	 * Convert stream to string
	 * 
	 * @param inputStream
	 * @param encoding
	 */
	private static String toString(InputStream inputStream, String encoding) {
		String rslt = "";
		// A null or empty encoding returns "" without reading or closing the stream.
		if ((encoding == null) || (encoding.length() <= 0)) {
			return rslt;
		}
		// A null stream also yields ""; a read error is logged and whatever was read up to that
		// point is returned, and the stream is closed in every case.
		if (inputStream != null) {
			Writer writer = new StringWriter();
			try {
				char[] buffer = new char[1024];
				Reader reader = new BufferedReader(new InputStreamReader(
						inputStream, encoding));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			rslt = writer.toString();
		}
		return rslt;
	}

	/**
	 * Separates the multipart sections; the same value goes into the Content-Type header and into
	 * the body delimiters, and the two must match for the server to split the parts.
	 */
	static final String BOUNDARY = "Ug7j9hFT88Hh7ghhJhgTF8tg6G";
	
	/*
	 *This function is to upload image to image server and return the url of the photo
	 * */
	public static String uploadPhoto(File photo) {
		String uploadUrl = "http://upload.example/common/uploadPhotoSubmit";
		
		final String PREFIX = "--", LINEND = "\r\n";
		final String MULTIPART_FROM_DATA = "multipart/form-data";
		final String CHARSET = "UTF-8";

		String url = "";
		try {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(photo);
			} catch (FileNotFoundException e) {
				// A missing file returns "" before any connection is opened.
				return url;
			}

			URL imgurl = new URL(uploadUrl);
			HttpURLConnection conn = (HttpURLConnection) imgurl
					.openConnection();

			// notice:post param connecter must same as connection connecter!
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

			// The part opens with "--", the boundary and CRLF, followed by the part headers and a
			// blank line.
			StringBuilder sb_value = new StringBuilder();
			// /-- + BOUNDARY+RN
			sb_value.append(PREFIX);
			sb_value.append(BOUNDARY);
			sb_value.append(LINEND);

			StringBuilder sb_file = new StringBuilder();
			// The file goes out as form field "attachment" under its own file name, always
			// declared as image/jpeg.
			sb_file.append("Content-Disposition: form-data; name=\"attachment\"; filename=\"")
					.append(photo.getName()).append("\"").append(LINEND);
			sb_file.append("Content-Type: ").append("image/jpeg").append(LINEND);
			sb_file.append("Content-Transfer-Encoding: binary")
					.append(LINEND);
			sb_file.append(LINEND);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(sb_value.toString());
			dos.writeBytes(sb_file.toString());

			// file content, in chunks of at most 1 MB
			int buffersize = 1024 * 1024;
			// Each read asks for fis.available() bytes, capped at 1 MB; once available() reports
			// 0, the zero-length read returns 0 and the loop ends.
			int chunkSize = Math.min(fis.available(), buffersize);
			byte[] bytes = new byte[chunkSize];
			int n;
			n = fis.read(bytes, 0, chunkSize);
			while (n > 0) {
				dos.write(bytes, 0, chunkSize);
				chunkSize = Math.min(fis.available(), buffersize);
				n = fis.read(bytes, 0, chunkSize);
			}

			// end
			dos.writeBytes(LINEND);
			// After a CRLF following the file bytes, "--" plus the boundary plus "--" marks the
			// end of the multipart body.
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEND);
			fis.close();
			dos.flush();
			dos.close();
			// Only a 200 reply is parsed; getResponse reads its body as UTF-8.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String response = getResponse(conn, CHARSET);
				// The reply must be a script element calling parent.( around a JSON object; taking
				// the text from the prefix length to the length minus the suffix relies on the
				// prefix starting the reply and the suffix ending it.
				if (response.contains("<script type=\"text/javascript\">parent.(")
						&& response.contains(");</script>")) {
					int from = "<script type=\"text/javascript\">parent.(".length();
					int end = response.length() - ");</script>".length();
					String json = response.substring(from, end);

					JSONObject result = new JSONObject(json);
					// A status of 0 takes the url from data.url; any other status keeps the empty
					// result.
					int status = result.getInt("status");
					if (status == 0) {
						JSONObject data = result.getJSONObject("data");
						url = data.getString("url");
					}
				}
			}

		} catch (MalformedURLException e) {
			// Malformed URL and I/O errors end here without printing anything, and the empty url
			// is returned.
			e.fillInStackTrace();
		} catch (IOException e) {
			e.fillInStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * url encode
	 */
	public static String urlEncode(String clearTextPart) {
		try {
			// Encodes as UTF-8 form data, so a space becomes "+" and "&" becomes "%26".
			return java.net.URLEncoder.encode(clearTextPart, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
