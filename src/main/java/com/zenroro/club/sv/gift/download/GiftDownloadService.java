/*
 * Downloads gift animation files in the background and records which version of each gift is on
 * disk. Each start command carries one BigGift, and needsDownload compares its version with the
 * version stored in the "download_sp" preferences. Gifts that need fetching go into the queue of a
 * single worker DownloadThread, which the service replaces once it has drained its queue. The
 * worker saves each file under the app's files directory in gift/, streams it over
 * HttpURLConnection and reports progress, success, failure or cancellation as Messages to
 * DownloadHandler. That handler runs on the thread that created it in onCreate; it stores version
 * and path on success and hands failed gifts to GiftResources for a later retry.
 */
package com.zenroro.club.sv.gift.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.gift.util.GiftResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Deque;
import java.util.LinkedList;

/**
 * 下载礼物文件的Service
 */
public class GiftDownloadService extends Service {

    /**
     * Created in onCreate and so bound to the looper of the thread running onCreate; every
     * DownloadThread the service starts posts its status messages here.
     */
    private DownloadHandler handler;
    /**
     * The worker that currently owns the download queue; onStartCommand replaces it when the old
     * one no longer accepts work.
     */
    private DownloadThread downloadThread;
    /**
     * Preferences file "download_sp": the key giftid holds the stored version and the key giftid +
     * "_path" holds the file path; GiftResources reads the same keys.
     */
    private SpUtil spHelper;

    /**
     * 判断是否需要下载，没下载或者有新版本就下载
     */
    private boolean needsDownload(InitCfgResponse.BigGift bigGift) {
        // Gifts with no id, or with a version of zero or less, are never downloaded.
        if (bigGift == null || bigGift.getGiftid() == null || bigGift.getVersion() <= 0) {
            return false;
        }
        //判断本地版本，有则比较版本，否则直接下载
        int localVersion = (int) spHelper.get(bigGift.getGiftid(), 0);
        String filePath = (String) spHelper.get(bigGift.getGiftid() + "_path", "");
        // A missing entry reads as version 0, which always triggers a download. Example: stored
        // version 2 and offered version 3 gives true, while stored 3 and offered 3 gives false, so
        // each gift is fetched once per version.
        if (localVersion <= 0 || filePath == null || localVersion < bigGift.getVersion()) {
            LogUtil.getInstance().info("needDownload()--local--"
                    + "giftID:" + bigGift.getGiftid()
                    + ",version:" + localVersion
                    + ",filePath:" + filePath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called from DownloadHandler after a successful download; it writes the version and path that
     * needsDownload later compares against. The path is assigned only after the worker has checked
     * that it lies inside the gift directory.
     */
    public void saveDownloadInfo(InitCfgResponse.BigGift bigGift) {
        if (bigGift == null || bigGift.getDownloadFilePath() == null) {
            return;
        }
        spHelper.put(bigGift.getGiftid(), bigGift.getVersion());
        spHelper.put(bigGift.getGiftid() + "_path", bigGift.getDownloadFilePath());
    }

    /**
     * Puts a failed gift on the GiftResources pending list so that
     * GiftResources.downloadPendingGifts can start it again.
     */
    public void cacheBigGift(InitCfgResponse.BigGift bigGift) {
        if (bigGift != null) {
            GiftResources.addBigGift(bigGift);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new DownloadHandler(this);
        spHelper = SpUtil.of(this, "download_sp");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Each intent carries one gift under "gift"; intents without one do nothing, but the
            // return value still applies.
            Serializable gift = intent.getSerializableExtra("gift");
            if (gift != null) {
                InitCfgResponse.BigGift bigGift = (InitCfgResponse.BigGift) gift;
                String fileUrl = bigGift.getUrl();
                // The version check runs on the service's thread before any queuing, so gifts
                // already stored at this version never reach the worker.
                if (needsDownload(bigGift)) {
                    //下载线程结束后不能再次启动，需要新建
                    if (downloadThread == null || !downloadThread.isAlive()
                            || !downloadThread.enqueueIfRunning(bigGift)) {
                        // Reached when there is no worker, when the worker thread has ended, or
                        // when it has polled an empty queue and marked itself finished; in each
                        // case a fresh thread gets this gift as its first entry.
                        downloadThread = new DownloadThread(this, handler);
                        downloadThread.enqueue(bigGift);
                        downloadThread.start();
                    }
                }
            }
        }
        // START_REDELIVER_INTENT asks the system to redeliver the last intent if the process is
        // killed before the service stops, so an interrupted request is retried.
        return START_REDELIVER_INTENT;
    }

    /**
     * Drops the waiting gifts without interrupting the one in progress, then stops the service;
     * DownloadHandler calls it for message 3.
     */
    public void stopDownloads() {
        if (downloadThread != null) {
            downloadThread.clearQueue();
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }


    /**
     * Drains a queue of gifts one at a time. Queue access and the finished flag are guarded by
     * this thread object's monitor, while current and cancelled are volatile so the service thread
     * can read and set them without taking the lock.
     */
    private static class DownloadThread extends Thread {
        /**
         * Held weakly so the worker does not keep the service alive; if the context has been
         * collected, the remaining gifts are still polled but not downloaded.
         */
        private WeakReference<Context> contextRef;
        private DownloadHandler handler;
        private Deque<InitCfgResponse.BigGift> queue = new LinkedList<>();
        /**
         * The gift being downloaded, or null between gifts; enqueue reads it from the service
         * thread to detect a newer version of the same gift.
         */
        private volatile InitCfgResponse.BigGift current = null;
        private volatile boolean cancelled;
        /**
         * Set by pollNext when it finds the queue empty; after that the thread accepts no more
         * gifts.
         */
        private boolean finished;

        DownloadThread(Context context, DownloadHandler handler) {
            this.contextRef = new WeakReference<>(context);
            this.handler = handler;
        }

        //将要下载的礼物放入下载队列
        synchronized void enqueue(InitCfgResponse.BigGift bigGift) {
            //如果当前正在下载的就是这个礼物的老版本，就取消这次下载
            if (getCurrent() != null
                    && getCurrent().getGiftid().equals(bigGift.getGiftid())//礼物id相同
                    && bigGift.getVersion() > getCurrent().getVersion()) {//仅限新版大于当前版本时
                cancel();
                // The newer version is queued so it downloads after the cancelled one ends; the
                // cancelled download returns -1 and so stores nothing.
                queue.add(bigGift);
            } else {
                // contains and remove use BigGift.equals, so what counts as the same entry depends
                // on that method.
                if (!queue.contains(bigGift)) {//等待下载的列表没有这个礼物时
                    queue.add(bigGift);
                } else {
                    try {
                        // Only the first entry with the same id is compared; it is replaced by the
                        // offered gift when the offer has a higher version, and otherwise the
                        // offer is dropped.
                        for (InitCfgResponse.BigGift gift : queue) {//找到队列中第一个礼物id相同的礼物
                            if (gift.getGiftid().equals(bigGift.getGiftid())) {//礼物id相同的情况，比较版本，下载版本大的礼物
                                if (gift.getVersion() < bigGift.getVersion()) {
                                    //新版本
                                    queue.remove(gift);
                                    queue.add(bigGift);
                                }
                                // Breaking right after the removal keeps the for-each iterator
                                // from touching the modified list again, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }catch (Exception e){
                        // Any exception from the scan is logged, and the offered gift is then not
                        // queued.
                        LogUtil.getInstance().error(e);
                    }
                }
            }
        }

        //获取正在下载的礼物
        InitCfgResponse.BigGift getCurrent() {
            return current;
        }

        /**
         * This only sets a flag. downloadFile checks it after each read, so a blocked read delays
         * the cancellation, and downloadFile resets the flag when the next gift starts.
         */
        void cancel() {
            this.cancelled = true;
        }

        //线程仍在处理队列时放入礼物，线程已结束时返回false
        private synchronized boolean enqueueIfRunning(InitCfgResponse.BigGift bigGift) {
            // Runs under the same lock as pollNext. A gift offered while the worker empties its
            // queue is either queued before finished is set or refused, so the service starts a
            // new thread and the gift never sits in a queue that nobody polls.
            if (finished) {
                return false;
            }
            enqueue(bigGift);
            return true;
        }

        //取出下一个礼物，队列为空时标记线程结束
        private synchronized InitCfgResponse.BigGift pollNext() {
            InitCfgResponse.BigGift next = queue.poll();
            // An empty queue marks the thread finished while the lock is held; otherwise every
            // later entry equal to next is removed, so a gift queued twice is downloaded once.
            if (next == null) {
                finished = true;
            } else {
                //从下载队列中移除与当前礼物相同的礼物
                while (queue.remove(next)) {
                    // each call removes one equal gift
                }
            }
            return next;
        }

        @Override
        public void run() {
            // current is published before each download so that enqueue can compare against it; it
            // is reassigned from the queue after each gift, even when that gift threw.
            current = pollNext();
            while (current != null) {
               try {
                   if (current != null && current.getUrl() != null) {
                       // The file name is the gift id followed by the URL's text from its last dot
                       // onward; for example, a URL ending in "/a.svga" for gift id 7 gives
                       // "7.svga".
                       String fileName = current.getGiftid() + getFileSuffix(current.getUrl());
                       current.setDownloadFileName(fileName);
                       //存放路径赋值
                       if (contextRef != null && contextRef.get() != null) {
                           // Files go in <filesDir>/gift/; a path that resolves outside that
                           // directory is only logged, and nothing is downloaded for it.
                           String fileDirectory = contextRef.get().getFilesDir() + "/gift/";
                           String filePath = fileDirectory + current.getDownloadFileName();
                           if (isInsideDirectory(fileDirectory, filePath)) {
                               current.setDownloadFilePath(filePath);
                               //下载
                               long len = downloadFile(current);
                               // Success is reported only when the reported length is nonzero, the
                               // download neither failed nor was cancelled, and at least that many
                               // bytes were read, so a cancelled download stores nothing.
                               if (current.getDownloadFileLength() != 0 && len >= 0 && len >= current.getDownloadFileLength()) {
                                   // Success (what 1) is what makes DownloadHandler save the
                                   // version and path, so failed or cancelled gifts are downloaded
                                   // again on a later start command.
                                   sendProgress(1, current, 0);
                               }
                           } else {
                               LogUtil.getInstance().error("invalid gift file path--" + filePath);
                           }
                       }
                       // Cleared so that enqueue no longer treats this gift as the one in
                       // progress.
                       current = null;
                   }
               }catch (Exception e){
                   // An exception for one gift is logged, and the loop moves on to the next gift.
                   LogUtil.getInstance().error(e);
               }
               current = pollNext();
            }
        }

        /**
         * Returns the number of bytes written, or -1 if the download failed or was cancelled; a
         * failure also posts what 2 and a cancellation posts what 4. The file is opened for
         * writing, so an earlier file at the same path is overwritten.
         */
        private long downloadFile(InitCfgResponse.BigGift bigGift) {
            // Clears any cancel flag left over from the previous gift.
            cancelled = false;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            URL url;
            long len = 0;
            try {
                url = new URL(bigGift.getUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                inputStream = urlConnection.getInputStream();
                File file = new File(bigGift.getDownloadFilePath());
                LogUtil.getInstance().debug("fileName--" + bigGift.getDownloadFileName());
                LogUtil.getInstance().debug("filePath--" + bigGift.getDownloadFilePath());
                // Creates the gift directory on first use.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.deleteOnExit();
                fileOutputStream = new FileOutputStream(file);
                int length = urlConnection.getContentLength();
                // Stored on the gift so that run can compare the byte count against it.
                bigGift.setDownloadFileLength(length);
                byte[] bytes = new byte[1024 * 4];
                int size;
                int count = 0;
                int per;
                while ((size = inputStream.read(bytes)) > 0) {
                    // Checked only after a read has returned data; the bytes from that read are
                    // not written.
                    if (cancelled) {
                        sendProgress(4, bigGift, 0);
                        len = -1;
                        break;
                    }
                    len += size;
                    fileOutputStream.write(bytes, 0, size);
                    per = (int) (len * 100 / length);
                    //确保每个百分点只会触发一次而已，不必每次刷新文件读取到的byte都触发
                    if (count == 0 || per > count) {
                        count++;
                        // Computed in long arithmetic before the cast; for example, 4096 bytes of
                        // 10000 gives 40.
                        int progress = (int) (100L * len / length);
                        sendProgress(0, bigGift, progress);
                    }
                }
            } catch (MalformedURLException e) {
                LogUtil.getInstance().error(e);
                //下载失败
                sendProgress(2, bigGift, 0);
                // Returning -1 keeps run from reporting success, and what 2 makes the handler keep
                // the gift for a retry.
                len = -1;
            } catch (IOException e) {
                LogUtil.getInstance().error(e);
                //下载失败
                sendProgress(2, bigGift, 0);
                len = -1;
            } finally {
                // The stream and connection are closed whether the download finished, failed or
                // was cancelled.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return len;
        }

        /**
         * Empties only the waiting gifts; the download in progress continues.
         */
        synchronized void clearQueue() {
            queue.clear();
        }

        //判断文件是否位于指定目录内
        private static boolean isInsideDirectory(String directory, String path) {
            try {
                // Both paths are made canonical, so ".." segments and symlinks are resolved. The
                // separator is appended so that a sibling such as gift2/x does not pass as inside
                // gift/, and any IOException counts as outside.
                String base = new File(directory).getCanonicalPath() + File.separator;
                return new File(path).getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        // 获取文件后缀
        private String getFileSuffix(String string) {
            return string.substring(string.lastIndexOf("."), string.length());
        }

        //发送下载状态
        private void sendProgress(int what, InitCfgResponse.BigGift bigGift, int progress) {
            // The what codes are 0 for progress (percentage in arg1), 1 for success, 2 for failure
            // and 4 for cancellation; DownloadHandler acts on 1, 2 and 3 and ignores the rest.
            if (handler != null) {
                Message message = new Message();
                message.what = what;
                message.obj = bigGift;
                message.arg1 = progress;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Holds the service weakly so queued messages do not keep a destroyed service alive; messages
     * that arrive after the service is gone are dropped.
     */
    private static class DownloadHandler extends Handler {
        private WeakReference<GiftDownloadService> serviceRef;

        DownloadHandler(GiftDownloadService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://下载成功
                    InitCfgResponse.BigGift bigGift = (InitCfgResponse.BigGift) msg.obj;
                    if (bigGift != null && serviceRef != null && serviceRef.get() != null) {
                        serviceRef.get().saveDownloadInfo(bigGift);
                    }
                    break;
                case 2://下载失败
                    //缓存礼物，等待重新下载
                    bigGift = (InitCfgResponse.BigGift) msg.obj;
                    if (bigGift != null && serviceRef != null && serviceRef.get() != null) {
                        serviceRef.get().cacheBigGift(bigGift);
                    }
                    break;
                case 3://下载停止
                    if (serviceRef != null && serviceRef.get() != null) {
                        serviceRef.get().stopDownloads();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
