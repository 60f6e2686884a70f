package com.zenroro.club.sv;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.axiaodiao.huacha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's resource package is built and found: the splash layout inflates with the views StartActivity binds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {
    @Test
    public void splashLayoutInflatesFromTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.activity_start, null);
        assertTrue(root.findViewById(R.id.startimg) instanceof ImageView);
        assertTrue(root.findViewById(R.id.jump_start) instanceof TextView);
    }
}
