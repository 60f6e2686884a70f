/*
 * Verifies a user by uploading a recorded video and reporting the server's answer through
 * AppfaceCallback. loadVideo reads the whole file into memory and posts message 1. The handler
 * then builds the auth form fields, including the verification type, and sends the bytes as an mp4
 * "video" part to the real-person verify endpoint through the shared FileUploader. The uploader's
 * result comes back as message 2 and is parsed with Gson into AppfaceAuthResponse. The callback
 * gets onSuccess with the data when result is 1 and data is present, and onError otherwise.
 */
package com.zenroro.club.sv.upload;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zenroro.club.sv.bean.http.AppfaceAuthResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUploader;
import com.zenroro.club.sv.util.FileUtils;

import java.io.IOException;
import java.util.HashMap;

public class AppfaceVerifier {
    private AppfaceCallback callback;

    /**
     * The only constructor overwrites this default; the value is sent as the "type" form field.
     */
    private String type = "1";

    public AppfaceVerifier(AppfaceCallback callback, String type) {
        this.callback = callback;
        this.type = type;
    }
    /**
     * Runs on the handler's thread when message 1 is handled. It uploads whatever videoBytes
     * holds, so loadVideo must have filled it first.
     */
    private void submitVerify() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("deviceSystemName", "android");
        params.put("version_code", LoginManager.getInstance().getVersionCode() + "");
        params.put("type", type);
        uploadVideo(params);
    }

    private byte[] videoBytes;

    /**
     * Reads the file on the calling thread. The upload starts only once the handler dequeues
     * message 1. On an IOException the exception text goes to onError and nothing is posted.
     */
    public void loadVideo(String filePath){
        try {
            videoBytes = FileUtils.readBytes(filePath);
            handler.sendEmptyMessage(1);
        } catch (IOException e) {
            if(callback!=null)
                callback.onError(e.getMessage());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    submitVerify();
                    break;
                }
                case 2: {
                    String desc = "响应码：" + msg.arg1+ "\n响应信息："+msg.obj + "\n耗时：" + FileUploader
                            .getInstance().getElapsedMillis() + "毫秒";
                    // onUploadResult put the raw response body in obj and the response code in
                    // arg1.
                    String result = (String)msg.obj;
                    LogUtil.getInstance().debug(result);

                    handleResponse(result);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Dropping queued what-4 progress messages keeps any of them from being handled after the
     * final result.
     */
    private void handleResponse(String result){
        if(handler != null){
            handler.removeMessages(4);
        }
        try{
            Gson gson = new Gson();
            AppfaceAuthResponse res = gson.fromJson(result, AppfaceAuthResponse.class);
            if(res!=null && res.getResult() ==1 && res.getData()!=null){
                if(callback!=null)
                    callback.onSuccess(res.getData());
            }else{
                if(callback!=null)
                    callback.onError(res.getMsg());
            }
        }catch(Exception e){
            // Any parse or handling exception is logged with the raw body, and the caller gets a
            // fixed message rather than the exception text.
            LogUtil.getInstance().error(result+"\n"+e);
            if(callback!=null){
                callback.onError("系统错误");
            }
        }
    }

    /**
     * After this, a response still in flight is parsed but reported to no one, because callback is
     * null.
     */
    public void release() {
        videoBytes = null;
        callback = null;
    }

    /**
     * Each listener method turns a FileUploader callback into a handler message, so the result is
     * handled on the handler's thread. The timeout is 60 * 1000 = 60000 ms.
     */
    private void uploadVideo(HashMap<String, String> params) {
        int time_out = 60 * 1000;
        FileUploader uploader = FileUploader.getInstance();
        uploader.setListener(new FileUploader.UploadListener() {
            @Override
            public void onUploadResult(int code, String result) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = code;
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void onTotalLength(int arg0) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = arg0;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgress(int arg0) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.arg1 = arg0;
                handler.sendMessage(msg);
            }
        });

        // The key is the current millis followed by the user id as text, for example millis 1000
        // and user 42 give "100042".
        String key = System.currentTimeMillis() + String.valueOf(UserManager.getInstance().getUserId());
        String file = "video";
        String url = DomainConfig.getApiUrl("/v1-1/user/realPersonVerify");
        String contentType = "video/mp4";
        uploader.uploadBytesAsync(videoBytes, key, file, url, params, contentType, time_out);
    }


    public interface AppfaceCallback {
        void onSuccess(AppfaceAuthResponse.AppfaceAuthData data);

        void onError(String errMsg);
    }
}
