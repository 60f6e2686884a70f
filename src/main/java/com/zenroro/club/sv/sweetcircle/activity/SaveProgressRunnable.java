/*
 * Pushes one trim progress value to the activity's dialog on the UI thread, scaling the fraction
 * by 100 and truncating, so 0.427 shows as 42.
 */
package com.zenroro.club.sv.sweetcircle.activity;

class SaveProgressRunnable implements Runnable{
       final float progress;
       final TrimSaveListener trimSaveListener;
       SaveProgressRunnable(TrimSaveListener trimSaveListener,float progress){
        this.trimSaveListener = trimSaveListener;
        this.progress = progress;
       }

    @Override
        public void run() {
        trimSaveListener.activity.progressDialog.updateProgress((int) (100 * progress));
        }
    }
