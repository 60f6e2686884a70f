/*
 * Subclasses get lifecycle bookkeeping for free: onCreate registers the screen, onStart and onStop
 * report each visible span, and onDestroy closes the loading dialog before unregistering. The
 * dialog is built on the first loading call and reused afterwards.
 */
package com.zenroro.club.sv.base.ui.acitivity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.AppState;
import com.zenroro.club.sv.base.ui.view.LoadingDialog;

/**
 * The screens' base: keeps the activity on ActivityStack and counts it for AppState, and shows
 * one loading dialog at a time.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first loading call.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so a listener given before the dialog exists is still attached when loading creates it.
     */
    private DialogInterface.OnDismissListener loadingDismissListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppState.onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppState.onActivityStopped();
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy so the dialog's window is not left attached to a destroyed
        // activity.
        dismissProgressDialog();
        ActivityStack.remove(this);
        super.onDestroy();
    }

    public void loading() {
        loading(true);
    }

    public void loading(boolean cancelable) {
        // A finishing activity gets no dialog, so the call does nothing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnDismissListener(loadingDismissListener);
        }
        // Updated on every call, even while showing, so the latest caller's choice wins.
        loadingDialog.setCancelable(cancelable);
        // Repeated calls show the one dialog once.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void addLoadingDismissListener(DialogInterface.OnDismissListener listener) {
        loadingDismissListener = listener;
        // If the dialog already exists it gets the new listener now; otherwise loading attaches it
        // on creation.
        if (loadingDialog != null) {
            loadingDialog.setOnDismissListener(listener);
        }
    }
}
