/*
 * Fetches web resources over HttpURLConnection and hands back either the body text, a file on
 * disk, or the reply to a POST. The GET helpers (`get`, `load`) send the request through
 * `getResponseCode`, treat only status 200 as success, and decode the whole body with `readData`
 * or `loadData`. `downloadFile` copies a URL straight into a file. The `doPost` overloads all
 * funnel into `postRequest`, which sets fixed headers and writes a form body built by
 * `UrlUtil.getEntity` or a caller's HttpEntity. Failures surface as a null or false return, with
 * the stack trace printed, rather than as checked exceptions.
 */
package com.xm.gorilla.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class HttpUtil {
	/**
	 * Returns the body decoded as UTF-8 ("UTF8" is a Java alias for it), or null on a non-200
	 * status or any exception. Only a 6-second connect timeout is set, so reading the body has no
	 * time limit.
	 */
	public String get(String httpURL){
		Logger.debug("url: " + httpURL);
		HttpURLConnection connection;
		String data = null;
		try {
			connection = (HttpURLConnection) new URL(httpURL)
					.openConnection();
			connection.setConnectTimeout(1000 * 6);

			// getResponseCode is what actually sends the request. Any status other than exactly
			// 200 leaves data null; for example, a 204 or 206 counts as failure.
			if (connection.getResponseCode() != 200) {
				Logger.error("downloadAlbum failed!");
			} else {
				String charset = "UTF8";
				data = readData(connection.getInputStream(), charset);
				connection.disconnect();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		return data;
	}
	
	/**
	 * Same request as the one-argument get, but the body is streamed to the file by readAsFile. It
	 * returns true only after the whole copy finished.
	 */
	public Boolean get(String httpURL, File file) {
		Boolean res = false;
		Logger.debug("url: " + httpURL);
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) new URL(httpURL)
					.openConnection();
			connection.setConnectTimeout(1000 * 6);

			if (connection.getResponseCode() != 200) {
				Logger.error("downloadAlbum failed!");
			} else {
				readAsFile(connection.getInputStream(), file);
				res = true;
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		return res;
	}

	/**
	 * Collects the entire stream in memory in 1024-byte chunks before decoding, so a multi-byte
	 * character split across two chunks is still decoded correctly. It closes the input stream. An
	 * unknown charset name throws UnsupportedEncodingException to the caller.
	 */
	public String readData(InputStream in, String charset) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);

		}

		byte[] data = outStream.toByteArray();// 网页的二进制数据

		outStream.close();
		in.close();
		return new String(data, charset);
	}
	
	/**
	 * Overwrites the file rather than appending, copies in 1024-byte chunks until read returns -1,
	 * then closes both streams.
	 */
	public void readAsFile(InputStream in, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);

		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}

		out.close();
		in.close();
	}

	/**
	 * Static counterpart of the one-argument get, decoding with "UTF-8" through loadData.
	 */
	public static String load(String httpURL){
		Logger.error("url: " + httpURL);
		HttpURLConnection connection;
		String data = null;
	    try {
	      connection = (HttpURLConnection) new URL(httpURL).openConnection();
	      connection.setConnectTimeout(1000 * 6);

	      if (connection.getResponseCode() != 200) {
	    	  Logger.error("downloadAlbum failed!");
	      } else {
	        String charset = "UTF-8";
	        data = loadData(connection.getInputStream(), charset);
	        connection.disconnect();
	      }
	    } catch (MalformedURLException e1) {
	      e1.printStackTrace();
	    } catch (IOException e1) {
	      e1.printStackTrace();
	    } catch (Exception e1) {
	      e1.printStackTrace();
	    }
	    return data;
	}

	/**
	 * Unlike the other GET helpers, this one sends a fixed browser-style User-Agent and also sets
	 * a 6-second read timeout. A stalled body read therefore ends in SocketTimeoutException, an
	 * IOException, and the method returns null.
	 */
	public static String load(String httpURL, String charset){
		HttpURLConnection connection;
		String data = null;
	    try {
	      connection = (HttpURLConnection) new URL(httpURL).openConnection();
	      connection.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.15; rv:85.0) Gecko/20100101 Firefox/85.0");
	      connection.setConnectTimeout(1000 * 6);
	      connection.setReadTimeout(1000 * 6);

	      if (connection.getResponseCode() != 200) {
	    	  Logger.error("download url failed!");
	      } else {
	        data = loadData(connection.getInputStream(), charset);
	        connection.disconnect();
	      }
	    } catch (MalformedURLException e1) {
	      e1.printStackTrace();
	    } catch (IOException e1) {
	      e1.printStackTrace();
	    } catch (Exception e1) {
	      e1.printStackTrace();
	    }
	    return data;
	}
	
	/**
	 * Like the two-argument load, but the caller supplies the User-Agent, and only the connect
	 * timeout is set.
	 */
	public static String load(String httpURL, String userAgent, String charset){
		Logger.debug("url: " + httpURL);
		HttpURLConnection connection;
		String data = null;
	    try {
	      connection = (HttpURLConnection) new URL(httpURL).openConnection();
	      connection.setConnectTimeout(1000 * 6);
	      // Headers must be set before getResponseCode sends the request; setting one afterwards
	      // throws IllegalStateException, which is caught below and yields null.
	      connection.setRequestProperty("User-Agent", userAgent);

	      if (connection.getResponseCode() != 200) {
	    	  Logger.error("downloadAlbum failed!");
	      } else {
	        data = loadData(connection.getInputStream(), charset);
	        connection.disconnect();
	      }
	    } catch (MalformedURLException e1) {
	      e1.printStackTrace();
	    } catch (IOException e1) {
	      e1.printStackTrace();
	    } catch (Exception e1) {
	      e1.printStackTrace();

	    }
	    return data;
	}
	
	/**
	 * Static twin of readData: the body is buffered whole, then decoded with the given charset,
	 * and the input stream is closed.
	 */
	public static String loadData(InputStream in, String charset) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0; 
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);

		}

		byte[] data = outStream.toByteArray();

		outStream.close();
		in.close();
		return new String(data, charset);
	}

	/**
	 * Uses URL.openStream, so there is no status check and no timeout. An HTTP error that makes
	 * openStream throw gives false. The output file is opened first, so it is created or emptied
	 * even when the URL then fails to open.
	 */
	public static Boolean downloadFile(String httpURL, File file) {
		boolean res = false;
		FileOutputStream output = null;
		InputStream input = null;
		try {
	        Logger.error("downloadAlbum in----------------");
			output = new FileOutputStream(file);
			input = new URL(httpURL).openStream();

			int length;
			byte[] bytes = new byte[1024 * 4];
			// Copies in 4096-byte chunks. The loop ends when read returns -1, which is end of
			// stream.
			while ((length = input.read(bytes, 0, bytes.length)) > 0) {
				output.write(bytes, 0, length);
			}
	        Logger.error("downloadAlbum end----------------");
			res = true;
		} catch (Exception e) {
			res = false;
		} finally {
			try {
				if (null != input) {
					input.close();
				}
				if (null != output) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return res;
    }
	
	/**
	 * Drains a stream into a byte array; postRequest uses it to turn an HttpEntity's content into
	 * the raw POST body.
	 */
	private static byte[] readAllBytes(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        while ((len = in.read(buffer)) != -1)
            baos.write(buffer, 0, len);
        baos.close();
        return baos.toByteArray();
    }

    /**
     * Sends the map as a form-encoded body; an empty map sends no body at all.
     */
    public static String doPost(String url,Map<String,String> params){


        return doPost(url,params,null);
    }

    /**
     * Sends the entity's content bytes as the body, under the same form-encoded headers that
     * doPost always sets.
     */
    public static String doPost(String url,HttpEntity entity){


            return doPost(url,null,entity);
    }

    /**
     * Every POST gets the same three headers, and the reply is decoded as UTF-8. If both params
     * and httpEntity are non-null, postRequest uses only params.
     */
    public static String doPost(String url,Map<String,String> params,HttpEntity httpEntity){

        Map<String,String> heads = new HashMap<String,String>(3);
        heads.put("Content-Type","application/x-www-form-urlencoded");
        heads.put("Connection","Keep-Alive");
        heads.put("Charset","UTF-8");

        return postRequest(url,heads,params,httpEntity,"UTF-8");

    }

    /**
     * Returns null at once for a null url, and also returns null for a non-200 status or an I/O
     * error. The connection is always disconnected in finally.
     */
    private static String postRequest(String url, Map<String,String> heads, Map<String,String> postContents,HttpEntity postEntity, String charset){
		String res = null;
		DataOutputStream out = null;

		if (url == null) {
			Logger.error("url is null");
			return null;
		}else{
			Logger.info("url " + url);
		}
		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			if (heads != null) {
				for (Map.Entry<String, String> entry : heads.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

            // Headers are applied before connecting, because request properties cannot be changed
            // once the connection is open.
            conn.connect();

            out = new DataOutputStream(conn.getOutputStream());
            // The map takes precedence over postEntity. An empty map makes getEntity return null,
            // so nothing is written and postEntity is ignored.
            if(postContents != null) {
                HttpEntity entity = UrlUtil.getEntity(postContents);
                if(entity != null) {
                    out.write(readAllBytes(entity.getContent()));
                }
            }else if(postEntity != null){
                out.write(readAllBytes(postEntity.getContent()));
            }
			out.flush();

			// The reply is read line by line and each line gets "\n" appended. Line endings become
			// "\n" and a trailing newline is always added; for example, "a\r\nb" becomes "a\nb\n".
			if (200 == conn.getResponseCode()) {
				StringBuffer inputLine = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), charset));
				String resData = null;
				while (null != (resData = in.readLine())) {
					inputLine.append(resData + "\n");
				}
				in.close();
				res = inputLine.toString();
                Logger.info("200 : " + res);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            if(conn != null){
                conn.disconnect();
            }
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return res;
	}

    /**
     * Manual check: fetches one page with the two-argument load and prints the text, or "null" if
     * it failed.
     */
    public static void main(String[] args) {
		String a = HttpUtil.load("https://www.dajiadu8.com/34/34782/10394482.html", "UTF-8");
		System.out.printf("data " + a);
    }
}
