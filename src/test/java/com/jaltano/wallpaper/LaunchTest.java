package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherShowsTheSplashOfTheManifestsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WallpaperApplication);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        android.view.ViewGroup content = splash.findViewById(android.R.id.content);
        TextView name = (TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertEquals("多彩主题壁纸", name.getText().toString());
    }
}
