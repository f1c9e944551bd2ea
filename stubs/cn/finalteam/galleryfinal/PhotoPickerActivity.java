// Stand-in for GalleryFinal's photo picker screen (cn.finalteam.galleryfinal), which no registry serves:
// a grid of the image files under DCIM and Pictures, shown through the CoreConfig's ImageLoader;
// a tap hands the photo to the callback that GalleryFinal was given.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPickerActivity extends Activity {

    private static final int COLUMNS = 3;

    private final List<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Photos are found by walking only the DCIM and Pictures folders on disk and keeping names
        // ending in .jpg, .jpeg or .png, unlike GalleryFinal, which lists images from the
        // MediaStore, so images stored elsewhere never appear in this stub.
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (photos.isEmpty()) {
            GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "No photo found");
            finish();
            return;
        }

        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setOnScrollListener(GalleryFinal.coreConfig.onScrollListener);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView thumbnail = convertView == null ? new ImageView(PhotoPickerActivity.this) : (ImageView) convertView;
                thumbnail.setLayoutParams(new AbsListView.LayoutParams(size, size));
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GalleryFinal.coreConfig.imageLoader.displayImage(photos.get(position), thumbnail, size, size);
                return thumbnail;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<PhotoInfo> picked = new ArrayList<>();
                picked.add(new PhotoInfo(photos.get(position)));
                GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, picked);
                finish();
            }
        });
        setContentView(grid);
    }

    private void findPhotos(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findPhotos(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file.getAbsolutePath());
            }
        }
    }
}
