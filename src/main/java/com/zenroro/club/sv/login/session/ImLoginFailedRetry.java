/*
 * Runnable scheduled by ImLoginCallback.onFailed: raises the shared retry count, then repeats
 * loginIm with the saved arguments.
 */
package com.zenroro.club.sv.login.session;

 class ImLoginFailedRetry implements Runnable{
    final ImLoginCallback callback;


    ImLoginFailedRetry(ImLoginCallback cb){
        callback=cb;
    }
    @Override
    public void run() {
        callback.loginManager.retryCount++;
        callback.loginManager.loginIm(callback.mode, callback.loginInfo, callback.loginData, callback.uid);
    }
}
