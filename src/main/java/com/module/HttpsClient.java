/*
 * Posts a JSON object as UTF-8 text over HTTPS on a new background thread, then reports the status
 * code and the reply text, or an exception message, to a listener. The three-argument send uses
 * the static listener set through setOnDataReceiveListener, which all callers share; the
 * four-argument send takes its own. Each listener is called on the worker thread, never on the
 * caller's thread, and no callback happens when the path or JSON is missing.
 */
package com.module;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsClient {

    /**
     * Only 200 counts as success; a 201 or 204 is read from the error stream like a failure.
     */
    public static final int HTTP_CODE_OK = 200;
    /**
     * Both timeouts are in milliseconds.
     */
    public static final int CONNECT_TIME_OUT = 3000;
    public static final int READ_TIME_OUT = 3000;

    public interface OnDataReceiveListener{
        void ondataReceive(int state, String data);
    }
    /**
     * The three-argument send reads this when it is called, so a later setOnDataReceiveListener
     * only affects requests sent after it.
     */
    public static OnDataReceiveListener mDataListener = null;


    public static void setOnDataReceiveListener(OnDataReceiveListener l){
        mDataListener = l;
    }
    public static void send(String path, JSONObject jsonObject, String token) {
        HttpsClient.send(path, jsonObject, token, HttpsClient.mDataListener);
    }

    public static void send(final String path, final JSONObject jsonObject, final String token, final OnDataReceiveListener listener) {
        // A null or empty path, or a null JSON object, returns silently with no callback.
        if(path == null || path.equals(""))
            return;
        if(jsonObject == null)
            return;

        Log.d("Darcy", "deleteStore http send" );

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when a failure comes before any response, so the listener then gets 0
                // with the exception message.
                int code = 0;
                HttpsURLConnection conn = null;
                try {
                    URL urlPath = new URL(path);
                    conn = (HttpsURLConnection) urlPath.openConnection();
                    if(token != null && !token.equals(""))
                        conn.setRequestProperty("Authorization", token);
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestMethod("POST");
                    // Java's HttpsURLConnection refuses getOutputStream unless output is enabled.
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(CONNECT_TIME_OUT); //设置联网超时为3000毫秒
                    conn.setReadTimeout(READ_TIME_OUT); //设置获取数据超时为3000毫秒
                    // Opening the output stream already connects, so the later connect call adds
                    // nothing.
                    OutputStream os = conn.getOutputStream();
                    String jsString = jsonObject.toString(); //将json转换为String
                    os.write(jsString.getBytes("UTF-8"));
                    os.close();
                    conn.connect(); //连接
                    code = conn.getResponseCode(); //得到响应码
                    InputStream is;
                    if (code == HTTP_CODE_OK) {
                        is = conn.getInputStream();
                    } else {
                        is = conn.getErrorStream();
                    }
                    // A reply without a body has no error stream; it is read as an empty text.
                    if (is == null)
                        is = new ByteArrayInputStream(new byte[0]);
                    //字节流转换字符流，指定字符编码格式utf-8
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line; //辅助读取的变量
                    // Lines are joined with no separator, so a reply of "{" and "}" on two lines
                    // arrives as "{}".
                    StringBuffer response = new StringBuffer(); //辅助拼接的对象
                    //读取服务器返回过来的json字符串数据
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    reader.close();
                    is.close();
                    // Runs on this worker thread; a listener that touches views must post back to
                    // the main thread.
                    if(listener != null)
                        listener.ondataReceive(code, response.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if(listener != null)
                        listener.ondataReceive(code, e.getLocalizedMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    if(listener != null)
                        listener.ondataReceive(code, e.getLocalizedMessage());
                }catch (Exception e) {
                    if(listener != null)
                        listener.ondataReceive(code, e.getLocalizedMessage());

                } finally {
                    // Runs on success and on every failure path, after the listener has been
                    // called.
                    if (conn != null)
                        conn.disconnect();
                }

            }
        }).start();//不要忘记开启线程

    }



}
