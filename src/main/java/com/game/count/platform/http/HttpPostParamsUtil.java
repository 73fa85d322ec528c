/*
 * Writes a multipart/form-data request body to an OutputStream from the entries of an
 * HttpRequestParamManager. Each entry becomes one part opened by MP_BOUNDARY: either a plain
 * name/value field, or a file part whose bytes are given directly or loaded from a path as an
 * image and PNG-encoded. END_MP_BOUNDARY follows the last part. The stream is neither flushed nor
 * closed here, and write failures are printed rather than thrown.
 */
package com.game.count.platform.http;

import android.graphics.Bitmap;

import com.game.count.platform.utils.ImageUtil;
import com.game.count.platform.utils.WaderDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HttpPostParamsUtil {
    private final static String TAG = "HttpPostParamsUtil";
    public static final String BOUNDARY = "----------7db1d4f420794";
    /**
     * In multipart bodies each part delimiter is two hyphens plus the boundary; END_MP_BOUNDARY
     * adds two more hyphens to mark the end of the body.
     */
    public static final String MP_BOUNDARY = "-" + "-"
            + BOUNDARY;
    public static final String END_MP_BOUNDARY = "-" + "-"
            + BOUNDARY + "-" + "-";

    /**
     * With null params nothing is written, not even the closing boundary. A part is sent as a file
     * whenever fileType is non-null.
     */
    public static void paramsToUpload(OutputStream out, HttpRequestParamManager params) {
        WaderDebug.i(TAG, "paramsToUpload");
        if(params == null) {
            WaderDebug.i(TAG, "params is null");
            return;
        }
        try {
            for (int loc = 0; loc < params.size(); loc++) {
                HttpRequestParam tempParam = params.getParam(loc);
                WaderDebug.i(TAG, "key: " + tempParam.getKey());
                WaderDebug.i(TAG, "value: " + tempParam.getValue());
               

                if(tempParam.getFileType() != null) {
                    WaderDebug.i(TAG, "has file");
                    // When a path is set, the bytes read from it replace fileByte on the param
                    // object itself, so the manager's entry changes.
                    if(tempParam.getFilePath() != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Bitmap bitmap = ImageUtil.getSizedBitmap(800, 800, tempParam.getFilePath());
                        // Android's PNG encoder ignores the quality argument. The bitmap is
                        // recycled only after its bytes have been copied out.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        tempParam.setFileByte(baos.toByteArray());

                        bitmap.recycle();
                    }
                    fileContentToUpload(out, tempParam.getKey(), tempParam.getValue(), tempParam.getFileType(), tempParam.getFileByte());
                } else {
                    WaderDebug.i(TAG, "has no file");
                   
                    paramToUpload(out, tempParam.getKey(), tempParam.getValue());
                }

            }
            // Written once after all parts, with no CRLF after it.
            out.write(END_MP_BOUNDARY.getBytes());
        } catch (IOException e) {
            e.printStackTrace(); 
        }
        WaderDebug.i(TAG, END_MP_BOUNDARY);
    }

    /**
     * Null or empty keys are skipped. A part is the delimiter and CRLF, the header and a blank
     * line, then the value and CRLF; a null value is appended as the text "null".
     */
    private static void paramToUpload(OutputStream out, String key, String value) {
        if(key == null || key.equals("")) {
            return;
        }

        StringBuilder temp = new StringBuilder();
        temp.append(MP_BOUNDARY).append("\r\n");
        temp.append("content-disposition: form-data; name=\"").append(key).append("\"").append("\r\n").append("\r\n");
        temp.append(value).append("\r\n");

        WaderDebug.i(TAG, temp.toString());

        // getBytes() uses the platform default charset.
        byte[] res = temp.toString().getBytes();
        try {
            out.write(res);
        } catch (IOException e) {
            e.printStackTrace();  
        }
    }

    /**
     * value becomes the filename in the header. The header block ends with a blank line, then the
     * raw bytes follow, then the CRLF that precedes the next delimiter.
     */
    private static void fileContentToUpload(OutputStream out, String key, String value, String fileType, byte[] file) {
        StringBuilder temp = new StringBuilder();
        temp.append(MP_BOUNDARY).append("\r\n");
        temp.append("Content-Disposition: form-data; name=\"").append(key).append("\"; filename=\"").append(value).append("\"").append("\r\n");
        temp.append("Content-Type: ").append(fileType).append("\r\n").append("\r\n");


        WaderDebug.i(TAG, "post param: \n" + temp.toString());

        byte[] res = temp.toString().getBytes();
        try {
            out.write(res);
            out.write(file);
            WaderDebug.i(TAG, "file content");
            out.write("\r\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
