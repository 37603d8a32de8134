/*
 * Activity that shows its layout in a window flagged FLAG_SHOW_WALLPAPER, so the system wallpaper
 * is drawn behind the window's content.
 */
package com.jaltano.wallpaper.view;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mileren.dczt.vivo.R;

public class LiveWallPreference extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wall_preference);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
    }
}
