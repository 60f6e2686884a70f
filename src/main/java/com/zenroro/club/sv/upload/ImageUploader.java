/*
 * Uploads images or videos to the image endpoint through the shared FileUploader singleton, one
 * file or a batch in sequence. Entry points read the bytes into fileBytes and post message 1. The
 * handler then adds auth fields and calls postFile. postFile installs a listener whose result, and
 * in single mode its size and progress, are routed back as handler messages. handleResponse parses
 * each reply. In single mode it reports the returned string through onSuccess. In batch mode it
 * stores the string and reads the next file until all are done, then calls onAllSuccess with the
 * list. Because mode and the counters are instance fields, one instance should run one upload at a
 * time.
 */
package com.zenroro.club.sv.upload;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zenroro.club.sv.bean.http.UploadFileResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUploader;
import com.zenroro.club.sv.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageUploader {
    private UploadCallback callback;
    /**
     * Mode decides how replies and progress are handled, and each entry point sets it before
     * posting.
     */
    private int mode = 1; // 1:单文件，2：多文件
    private byte[] fileBytes;
    private List<String> filePaths;
    /**
     * mediaType is sent as the "type" form field, while the part's content type stays image/jpeg.
     */
    private String mediaType = "pic";
    /**
     * Batch state: the index into filePaths, the size of the file in flight, and the bytes of
     * files already accepted.
     */
    private int currentIndex;
    private int currentFileSize;
    private int uploadedBytes;
    private List<String> uploadedUrls = new ArrayList<String>();
    /**
     * In single mode this is the total from onTotalLength. In batch mode it is the caller's total
     * for all files, used as the denominator for progress.
     */
    private int maxLength;

    public ImageUploader(UploadCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // 文件读取完成，可以提交
                    submitParams();
                    break;
                }
                case 2: {
                    String desc = "响应码：" + msg.arg1+ "\n响应信息："+msg.obj + "\n耗时：" + FileUploader
                            .getInstance().getElapsedMillis() + "毫秒";
                    String result = (String)msg.obj;
                    LogUtil.getInstance().debug(result);

                    handleResponse(result);
                    break;
                }
                case 3: { // 单文件总长度
                    maxLength = msg.arg1;
                    break;
                }
                case 4: { // 单文件进度
                    // Progress is a percentage of the last reported total, for example 512 sent of
                    // 2048 gives 25.
                    int progress = (int) (msg.arg1 * 100f / maxLength);
                    if(callback!=null)
                        callback.onProgress(progress);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Queued single-file progress messages are dropped first so none arrive after the result.
     */
    private void handleResponse(String result){
        if(handler != null){
            handler.removeMessages(4);
        }
        try{
            Gson gson = new Gson();
            UploadFileResponse res = gson.fromJson(result, UploadFileResponse.class);
            if(res!=null && res.getResult() ==1 && res.getData()!=null){
                if(mode==1){
                    if(callback!=null)
                       callback.onSuccess(res.getData());
                }else if(mode ==2){
                    // The finished file's size joins the running total so later progress is
                    // measured against the whole batch.
                    uploadedBytes += currentFileSize;
                    uploadedUrls.add(res.getData());

                    currentIndex ++;
                    if(currentIndex < filePaths.size()){
                        uploadNextFile();
                    }else{
                        // The next file starts only after this reply, so files go up strictly one
                        // after another. Any error stops the batch, because no further file is
                        // read.
                        if(uploadedUrls.size() == filePaths.size()){
                            if(callback!=null)
                                callback.onAllSuccess(uploadedUrls);
                        }

                    }
                }
            }else{
               // A parsed reply that failed reports its own result code; -100002 is used when Gson
               // returned null, as for an empty body.
               if(callback!=null){
                   if(res!=null)
                       callback.onError(res.getResult());
                   else
                       callback.onError(-100002);
               }
            }
        }catch(Exception e){
            LogUtil.getInstance().error(result+"\n"+e);
            if(callback!=null){
                callback.onError(-100003);
            }
        }
    }

    /**
     * Runs on the handler's thread for each file, single or batch, and builds a fresh parameter
     * map each time.
     */
    private void submitParams() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("deviceSystemName", "android");
        params.put("version_code", LoginManager.getInstance().getVersionCode() + "");
        params.put("type", mediaType);

        postFile(params);
    }

    /**
     * An empty or exhausted list makes get throw, which is caught and reported as -100001, the
     * same code as a read failure.
     */
    private void uploadNextFile(){
        try {
            fileBytes = FileUtils.readBytes(filePaths.get(currentIndex));
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
            if(callback!=null)
                callback.onError(-100001);
        }
    }

    public void setImageMode() {
        mediaType = "pic";
    }

    public void setVideoMode() {
        mediaType = "video";
    }

    /**
     * maxLength must be the caller's total byte count of all files for batch percentages to reach
     * 100. All counters and the result list are reset, so a batch restarts from the first file.
     */
    public void startBatchUpload(List<String> mediaFiles, int maxLength){
        mode = 2;
        this.maxLength = maxLength;
        currentIndex = 0;
        currentFileSize = 0;
        uploadedBytes = 0;
        uploadedUrls.clear();
        filePaths = mediaFiles;
        LogUtil.getInstance().debug("mMaxLength:"+this.maxLength);
        uploadNextFile();
    }

    /**
     * The whole file is read on the calling thread before the submit is queued. A read failure
     * reports -100001 and sends nothing.
     */
    public void uploadFile(String filePath) {
        try {
            mode = 1;
            fileBytes = FileUtils.readBytes(filePath);
            handler.sendEmptyMessage(1);
        } catch (IOException e) {
            if(callback!=null)
               callback.onError(-100001);
        }
    }

    public void uploadBitmap(Bitmap bitmap){
        mode = 1;
        ByteArrayOutputStream os = new ByteArrayOutputStream(bitmap.getByteCount());
        // Quality 100 with PNG gives lossless output, and the stream starts at the bitmap's
        // in-memory size to limit regrowth.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        fileBytes = os.toByteArray();

        handler.sendEmptyMessage(1);
    }

    /**
     * Clearing the callback silences any reply still in flight, though it is still parsed.
     */
    public void reset() {
        fileBytes = null;
        callback = null;
    }

    public String getMediaType() {
        return mediaType;
    }

    /**
     * The listener is set on the singleton before each file is sent.
     */
    private void postFile(HashMap<String, String> params) {
        if(mode == 2){
            currentFileSize = this.fileBytes.length;
            LogUtil.getInstance().debug("fileBytes:"+this.fileBytes.length);
        }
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
                // In batch mode the per-file total is ignored, so the caller's overall maxLength
                // is not overwritten.
                if(mode!=2){
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = arg0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onProgress(int arg0) {
                // Batch progress calls the callback directly rather than through the handler, so
                // it runs on whichever thread FileUploader reports from.
                if(mode==2){
                    // Example: a 300-byte first file already done, 100 bytes of the second sent
                    // and maxLength 800 gives (300 + 100) * 100 / 800 = 50.
                    int progress = (int) ((uploadedBytes + arg0)*100f/ maxLength);
                    if(callback!=null)
                       callback.onProgress(progress);
                }else{
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.arg1 = arg0;
                    handler.sendMessage(msg);
                }
            }
        });

        // The key is current millis followed by the user id, for example 1000 and 42 give
        // "100042".
        String key = System.currentTimeMillis() + String.valueOf(UserManager.getInstance().getUserId());
        String file = "file";
        String url = DomainConfig.getImageIndexUrl();
        String contentType = "image/jpeg";
        int time_out = 60 * 1000;
        uploader.uploadBytesAsync(this.fileBytes, key, file, url, params, contentType, time_out);
    }

    public interface UploadCallback{
        void onAllSuccess(List<String> results);
        void onSuccess(String result);
        void onError(int result);
        void onProgress(int progress);
    }
}
