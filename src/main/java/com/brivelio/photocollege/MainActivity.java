/*
 * Lists sixteen frames, eight for two photos followed by eight for three, and opens a single-photo
 * picker when one is tapped. The frame's list position goes through the picker as its request
 * code. On success, that code chooses between the two-photo and three-photo collage screens and
 * gives the frame index within the chosen screen; the picked photo's path is passed along with it.
 * On failure, the picker's message is shown and no screen is started.
 */
package com.brivelio.photocollege;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.brivelio.photocollege.collage.ThreeCollageFrame;
import com.brivelio.photocollege.collage.TwoCollageFrame;
import com.brivelio.photocollege.gallery.GalleryFeatureConfig;
import com.brivelio.photocollege.gallery.GalleryImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start: lists the frames; the frame chosen and the photo picked for it open its collage screen. */
public class MainActivity extends AppCompatActivity {

    /**
     * This is the count of frames of each kind. Positions 0 to 7 are two-photo frames and 8 to 15
     * are three-photo frames, so the request code is split by this value.
     */
    private static final int FRAMES_PER_SCREEN = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the collage screens write into these folders
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").mkdirs();
        new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp").mkdirs();

        // The order of these two loops fixes which list positions map to which collage screen.
        List<String> frames = new ArrayList<>();
        for (int i = 1; i <= FRAMES_PER_SCREEN; i++) {
            frames.add("Two photos: frame " + i);
        }
        for (int i = 1; i <= FRAMES_PER_SCREEN; i++) {
            frames.add("Three photos: frame " + i);
        }
        ListView frameList = new ListView(this);
        frameList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, frames));
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickPhoto(position);
            }
        });
        setContentView(frameList);
    }

    /** Opens the photo picker with the frame's list position as request code. */
    private void pickPhoto(int frame) {
        FunctionConfig functionConfig = new FunctionConfig.Builder().build();
        // The picker is configured again on every tap. Thumbnails load through GalleryImageLoader,
        // and the scroll listener built with (false, true) pauses them only during a fling, not
        // during a drag.
        GalleryFinal.init(new CoreConfig.Builder(getApplicationContext(), new GalleryImageLoader(), new ThemeConfig.Builder().build())
                .setFunctionConfig(functionConfig)
                .setOnScrollListener(new GalleryFeatureConfig(false, true))
                .build());
        // The frame position is the request code, and the picker hands it back unchanged in both
        // callbacks.
        GalleryFinal.openGallerySingle(frame, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
                // Position 10 gives 10 >= 8, which picks the three-photo screen, and 10 % 8 = 2 as
                // the frame index. Only the first photo of the list is passed, as a one-element
                // array.
                Intent intent = new Intent(getApplicationContext(),
                        requestCode < FRAMES_PER_SCREEN ? TwoCollageFrame.class : ThreeCollageFrame.class);
                intent.putExtra("Position", requestCode % FRAMES_PER_SCREEN);
                intent.putExtra("Path", new String[]{photoList.get(0).getPhotoPath()});
                startActivity(intent);
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                // The picker's error text is shown as a short toast, and the user stays on the
                // frame list.
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
