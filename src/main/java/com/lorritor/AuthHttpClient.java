/*
 * Sends requests to the authentication backend over HttpURLConnection, through one process-wide
 * instance held by the enum. The named endpoint methods go through request(), which builds an
 * ApiRequest with DeviceUtil and hands it to post(). post optionally signs the body and sends it
 * as JSON. readResponse and parseResponse then turn the reply into a BaseResponse, decrypting a
 * "payload" field with the key material carried on the request. Media uploads take a separate
 * path: uploadPhoto, uploadAudio and uploadVideo wrap uploadBytes or uploadFile, which write a
 * multipart/form-data body of text fields followed by one file part.
 */
package com.lorritor;

import android.content.Context;

import com.lorritor.module.BaseResponse;
import com.lorritor.util.Constants;
import com.lorritor.util.DeviceUtil;
import com.lorritor.util.ULog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public enum AuthHttpClient {
    INSTANCE;

    private static final String TAG = AuthHttpClient.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout: 1000 * 150 = 150000 ms, so each stage may
     * stall for 150 seconds before an IOException ends the call.
     */
    private final int timeoutMillis = 1000 * 150;

    /**
     * Sends in-memory bytes to the "upload" API as a generic binary part under form key "content",
     * with the fixed file name "buf_photo".
     */
    public BaseResponse uploadPhoto(byte[] b,
                                    Map<String, String> params) {
        return uploadBytes(b, params, "upload",
                "application/octet-stream", "content", "buf_photo");
    }

    /**
     * Streams a file to "file_upload" as audio/aac under form key "content"; the caller picks the
     * file name the server sees, and uploadVideo below differs only in sending video/mp4.
     */
    public BaseResponse uploadAudio(File file,
                                    Map<String, String> params, String filename) {
        return uploadFile(file, params, "file_upload",
                "audio/aac", "content", filename);
    }

    public BaseResponse uploadVideo(File file,
                                    Map<String, String> params, String filename) {
        return uploadFile(file, params, "file_upload",
                "video/mp4", "content", filename);
    }

    /**
     * Posts params plus one byte-array file part as multipart/form-data. Because readResponse gets
     * a null request, a 200 reply comes back as the raw body text with no payload decryption.
     * Every caught failure, TLS setup errors included, is reported as CONNECT_TIMEOUT.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public BaseResponse uploadBytes(byte[] b,
                                    Map<String, String> params, String apiName,
                                    String mimeType, String key, String fileName) {

        // A fresh random value per request gives a boundary that field values and file bytes are
        // unlikely to contain; the same value has to appear in the Content-Type header and in
        // every part delimiter.
        String BOUNDARY = UUID.randomUUID().toString();  // 边界标识   随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   // 内容类型
        DataOutputStream outStream = null;
        BaseResponse resp;
        try {
            //用于标识POST请求除了文件上传的其他参数
            StringBuilder dataSb = new StringBuilder();
            // Constants turns the API name into a full URL; a malformed result throws
            // MalformedURLException, which is an IOException, so it ends as CONNECT_TIMEOUT.
            URL url = new URL(Constants.getRequestUrl(apiName));
            ULog.i(TAG, "url: " + url);
            // Passing null for all three init arguments selects the platform's default key
            // managers, trust managers and random source. The wrapped factory becomes the
            // HttpsURLConnection default for every HTTPS connection opened afterwards in the
            // process, so this must run before openConnection.
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
            SSLSocketFactory NoSSLv3Factory = new TlsSocketFactory(sslcontext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(NoSSLv3Factory);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Chunk length 0 selects the default chunk size, so the body streams out as it is
            // written instead of being buffered to learn its length; this has to be set before
            // getOutputStream.
            conn.setChunkedStreamingMode(0);
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection",
                    "keep-alive");
            conn.setRequestProperty("Content-Type",
                    CONTENT_TYPE + ";boundary=" + BOUNDARY);


            // Each parameter becomes one text part: a delimiter line, Content-Disposition naming
            // the key, text/plain and 8bit headers, a blank line, then the value and CRLF. For
            // example, key "header" with boundary B gives --B, CRLF, the headers, an empty line,
            // then the value and CRLF. An empty map adds nothing, and the body then starts with
            // the file part.
            for (Entry<String, String> entry : params.entrySet()) {
                dataSb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                dataSb.append("Content-Disposition: form-data; name=\"")
                        .append(entry.getKey()).append("\"").append(LINE_END);
                dataSb.append("Content-Type: text/plain; charset="
                        + "utf-8").append(LINE_END);
                dataSb.append("Content-Transfer-Encoding: 8bit").append(
                        LINE_END);
                dataSb.append(LINE_END);
                dataSb.append(entry.getValue()).append(LINE_END);
            }

            outStream = new DataOutputStream(conn.getOutputStream());
            // String.getBytes uses the platform default charset, which on Android is UTF-8,
            // matching the charset named in the part headers.
            outStream.write(dataSb.toString().getBytes());

            // The file part is written after the text fields, and both writers feed the
            // connection's request body, so the body holds the parts in the order of these writes.
            OutputStream out = conn.getOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX)
                    .append(BOUNDARY)
                    .append(LINE_END)
                    /**
                     * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
                     * filename是文件的名字，包含后缀名的 比如:abc.png
                     */

                    .append("Content-Disposition: form-data; "
                            + "name=\"" + key
                            + "\"; filename=\"" + fileName
                            + "\"" + LINE_END)
                    .append("Content-Type: " + mimeType
                            + "; charset=" + "utf-8" + LINE_END)
                    .append(LINE_END);
            byte[] bytes = sb.toString().getBytes();
            dos.write(bytes);
            /**上传文件*/
            dos.write(b, 0, b.length);
            // The closing delimiter first ends the file data with CRLF, then --boundary-- marks
            // the last part; with boundary B the trailer is CRLF, --B--, CRLF.
            byte[] end_data = (LINE_END + PREFIX
                    + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(end_data);
            dos.flush();
            resp = readResponse(conn, null);
        } catch (IOException e) {
            e.printStackTrace();
            ULog.e(e.toString());
            resp = new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ULog.e(e.toString());
            resp = new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            ULog.e(e.toString());
            resp = new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        return resp;
    }

    /**
     * Same multipart layout and error mapping as uploadBytes, but the file part is copied from
     * disk in 2048-byte (1024 * 2) chunks, so the media never sits whole in memory. A missing file
     * raises FileNotFoundException after the text fields are already written, and that ends as
     * CONNECT_TIMEOUT.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public BaseResponse uploadFile(File file,
                                   Map<String, String> params, String apiName,
                                   String mimeType, String key, String fileName) {

        String BOUNDARY = UUID.randomUUID().toString();  // 边界标识   随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   // 内容类型
        DataOutputStream outStream = null;
        FileInputStream in = null;
        BaseResponse resp;
        try {
            //用于标识POST请求除了文件上传的其他参数
            StringBuilder dataSb = new StringBuilder();
            URL url = new URL(Constants.getRequestUrl(apiName));
            ULog.i(TAG, "url: " + url);
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
            SSLSocketFactory NoSSLv3Factory = new TlsSocketFactory(sslcontext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(NoSSLv3Factory);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setChunkedStreamingMode(0);
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection",
                    "keep-alive");
            conn.setRequestProperty("Content-Type",
                    CONTENT_TYPE + ";boundary=" + BOUNDARY);


            for (Entry<String, String> entry : params.entrySet()) {
                dataSb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                dataSb.append("Content-Disposition: form-data; name=\"")
                        .append(entry.getKey()).append("\"").append(LINE_END);
                dataSb.append("Content-Type: text/plain; charset="
                        + "utf-8").append(LINE_END);
                dataSb.append("Content-Transfer-Encoding: 8bit").append(
                        LINE_END);
                dataSb.append(LINE_END);
                dataSb.append(entry.getValue()).append(LINE_END);
            }

            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(dataSb.toString().getBytes());

            OutputStream out = conn.getOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX)
                    .append(BOUNDARY)
                    .append(LINE_END)
                    /**
                     * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
                     * filename是文件的名字，包含后缀名的 比如:abc.png
                     */

                    .append("Content-Disposition: form-data; "
                            + "name=\"" + key
                            + "\"; filename=\"" + fileName
                            + "\"" + LINE_END)
                    .append("Content-Type: " + mimeType
                            + "; charset=" + "utf-8" + LINE_END)
                    .append(LINE_END);
            byte[] bytes = sb.toString().getBytes();
            dos.write(bytes);
            /**上传文件*/
            in = new FileInputStream(file);
            int count;
            byte[] buffer = new byte[1024 * 2];
            // read returns -1 only at end of file. Writing count bytes rather than buffer.length
            // keeps the short last chunk exact: a 5000-byte file goes out as 2048 + 2048 + 904.
            while ((count = in.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            byte[] end_data = (LINE_END + PREFIX
                    + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(end_data);
            dos.flush();
            resp = readResponse(conn, null);
        } catch (IOException e) {
            e.printStackTrace();
            ULog.e(e.toString());
            resp = new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ULog.e(e.toString());
            resp = new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            ULog.e(e.toString());
            resp = new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        } finally {
            // Each close has its own try, so a failed outStream.close still closes the file stream.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * getResponseCode completes the request and waits for the status. Only status 200 reads the
     * body; any other status, such as 404 or 500, yields a BaseResponse built from an empty
     * string. A null request makes parseResponse return the raw text undecrypted.
     */
    private BaseResponse readResponse(HttpURLConnection urlConnection, ApiRequest request) throws IOException {
        int responseCode = urlConnection.getResponseCode();
        String responseMessage = urlConnection.getResponseMessage();
        ULog.w(TAG, "responseCode: " + responseCode + "\nresponseMessage:" + responseMessage);
        BaseResponse resp;
        if (responseCode == 200) {
            resp = parseResponse(urlConnection.getInputStream(), request);
        } else {
            resp = new BaseResponse("");
        }
        return resp;
    }

    /**
     * Sends request.body, or RequestSigner.sign's output when encrypt is true, as a fixed-length
     * application/json POST to request.url. IOExceptions, timeouts included, are not caught here
     * and reach the caller. Only the two TLS setup exceptions become CONNECT_TIMEOUT responses
     * carrying the exception message.
     */
    public BaseResponse post(ApiRequest request, boolean encrypt) throws IOException {
        ULog.i(TAG, "request : " + request.toString());
        OutputStream outputStream = null;
        BaseResponse resp;
        String data = request.body;
        if (encrypt) {
            try {
                data = RequestSigner.sign(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The URL is built outside the try, so a malformed one throws straight to the caller.
        URL url = new URL(request.url);
        ULog.i(TAG, "url: " + url);
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
            SSLSocketFactory NoSSLv3Factory = new TlsSocketFactory(sslcontext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(NoSSLv3Factory);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            /* 设置请求体内容类型*/
            String BOUNDARY = UUID.randomUUID().toString();
            conn.setRequestProperty("Content-Type",
                    "application/json"
                            + ";boundary=" + BOUNDARY);

            conn.setRequestProperty("Content-Type",
                    "application/json");
            /* 使用流式传输时设置请求体长度*/
            conn.setFixedLengthStreamingMode(data.getBytes().length);
            outputStream = conn.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.flush();
            resp = readResponse(conn, request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            resp = BaseResponse.createResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT, e.getMessage());
        } catch (KeyManagementException e) {
            e.printStackTrace();
            resp = BaseResponse.createResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT, e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        return resp;
    }

    public BaseResponse post(ApiRequest request) throws IOException {
        return post(request, true);
    }

    /**
     * Reads the whole stream into memory. A read error ends as CONNECT_TIMEOUT, not as the part
     * read so far.
     */
    public BaseResponse parseResponse(InputStream inputStream, ApiRequest request) {
        // The whole reply is buffered in memory and decoded with the default charset before any
        // JSON handling.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new BaseResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT);
        }
        byte[] data = outputStream.toByteArray();
        String result = new String(data);
        // Without a request there is no key, IV or salt, so the raw body is returned as is; both
        // upload methods take this path.
        if (request == null) {
            return new BaseResponse(result);
        }
        try {
            // A JSON object with a "payload" field is replaced by PayloadDecryptor's output using
            // the request's key, IV and salt. JSON without that field passes through unchanged,
            // and a body that is not a JSON object becomes an empty string.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("payload")) {
                result = PayloadDecryptor.decrypt(jsonObject.optString("payload"), request.decryptKey, request.decryptIv, request.decryptSalt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        ULog.i(TAG, "resultData " + result);
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BaseResponse(result);
    }

    /**
     * Builds the request for apiName through DeviceUtil and posts it signed, and nothing is thrown
     * to the caller. An IOException becomes CONNECT_TIMEOUT, with a fixed message for
     * SocketTimeoutException and the exception's own message otherwise. A JSONException becomes
     * PARAM_INVALID.
     */
    private BaseResponse request(Context context, String header, String version, String apiName) {
        BaseResponse resp;
        try {
            ApiRequest request = DeviceUtil.INSTANCE.createRequest(context, header, version, apiName);
            resp = INSTANCE.post(request);
        } catch (IOException e) {
            e.printStackTrace();
            ULog.e(TAG, "error : " + e.getMessage());
            String message;
            if (e instanceof SocketTimeoutException) {
                message = "读取响应超时";
            } else {
                message = e.getMessage();
            }
            resp = BaseResponse.createResponse(BaseResponse.ResponseError.CONNECT_TIMEOUT, message);
        } catch (JSONException e) {
            e.printStackTrace();
            ULog.e(TAG, "error : " + e.getMessage());
            resp = BaseResponse.createResponse(BaseResponse.ResponseError.PARAM_INVALID, e.getMessage());
        }
        return resp;
    }

    /**
     * Each endpoint method passes a fixed version string and an API name to request; only the two
     * ID card OCR calls take the version from the caller.
     */
    public BaseResponse idcardFrontOcr(Context context, String header, String version) {
        return request(context, header, version, "idcard_front_photo_ocr");
    }

    public BaseResponse idcardBackOcr(Context context, String header, String version) {
        return request(context, header, version, "idcard_back_photo_ocr");
    }

    //person verify request
    public BaseResponse verifyIdcard(Context context, String header) {
        return request(context, header, "2016", "idcard_verify");
    }

    //person living detection
    public BaseResponse livingDetection(Context context, String header) {
        return request(context, header, "2017", "living_detection");
    }

    //updateOcrInfo
    public BaseResponse updateOcrInfo(Context context, String header) {
        return request(context, header, "1022", "update_ocr_info");
    }

    //queryconfig
    public BaseResponse queryConfig(Context context, String header) {
        return request(context, header, "1021", "queryconfig");
    }

    //model config
    public BaseResponse modelConfig(Context context, String header) {
        return request(context, header, "F20181203", "model_config");
    }

    //person verify request without grid
    public BaseResponse faceCompareWithoutGrid(Context context, String header) {
        return request(context, header, "F2001011", "face_compare_without_grid");
    }

    //person verify request
    public BaseResponse verifyAndCompare(Context context, String header) {
        return request(context, header, "F2001010", "verify_and_compare");
    }

    //driving licence ocr
    public BaseResponse drivingLicenceOcr(Context context, String header) {
        return request(context, header, "F20181010", "driving_licence_ocr");
    }

    //vehicle licence ocr
    public BaseResponse vehicleLicenceOcr(Context context, String header) {
        return request(context, header, "F20181102", "vehicle_licence_ocr");
    }

    //bank card ocr
    public BaseResponse bankCardOcr(Context context, String header) {
        return request(context, header, "F20181105", "bank_card_ocr");
    }

    //idcard quality
    public BaseResponse idcardQuality(Context context, String header) {
        return request(context, header, "F20190121", "idcard_quality");
    }

    //lip live
    public BaseResponse lipLivingDetection(Context context, String header) {
        return request(context, header, "F20190520", "lip_living_detection");
    }

    //video live
    public BaseResponse livingDetectionByVideo(Context context, String header) {
        return request(context, header, "F20190801", "living_detection_by_video");
    }

}
