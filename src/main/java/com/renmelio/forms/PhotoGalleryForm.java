/*
 * Shows the media items of one gallery in a three-column grid, with the gallery id and header read
 * from the launching intent. UpdateMediaTask shows a pause overlay, loads the items for that id in
 * the background and fills the grid adapter when the result is non-empty. Tapping a cell writes
 * its index to shared preferences and opens ImagePlayer with a copy of the loaded items and that
 * index. The options menu returns home, goes back to photos by finishing, or switches to the video
 * media screen.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.data.MediaItem;
import com.renmelio.gui.EllipsizingTextView;
import com.renmelio.gui.MediaGalleryAdapter;
import com.renmelio.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public class PhotoGalleryForm extends Activity {
    /**
     * Intent extra keys that callers use to pass the header text and the gallery id into this
     * activity.
     */
    public static final String PARAMETER_HEADER = "com.renmelio.forms.PhotoGalleryForm.header";
    public static final String PARAMETER_ID = "com.renmelio.forms.PhotoGalleryForm.id";

    private Context context;
    private TextView lblHeader;
    private GridView grdPhotoGallery;
    protected ProgressBar progressBar;
    private LinearLayout layPause;
    private Button btnBack;
    private MediaGalleryAdapter mediaAdapter;

    private String header;
    private String id;
    private Vector<MediaItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.photo_gallery);

        context = this;

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // Cell edge in pixels: 20 pixels are reserved and the remaining width is split into three
        // columns. For example, a 720-pixel-wide screen gives (720 - 20) / 3 = 233.
        int size = (width - 20) / 3;
        Log.d("anji", "size = " + size);

        final EllipsizingTextView lblHeader = (EllipsizingTextView) findViewById(R.id.lblHeader);
        lblHeader.setMaxLines(2);

        layPause = (LinearLayout) findViewById(R.id.layPause);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        grdPhotoGallery = (GridView) findViewById(R.id.grdPhotoGallery);
        // The adapter starts with no content and is filled by UpdateMediaTask once loading ends.
        mediaAdapter = new MediaGalleryAdapter(context, null, size);
        grdPhotoGallery.setAdapter(mediaAdapter);

        grdPhotoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent(context, ImagePlayer.class);
                i.putExtra(ImagePlayer.PARAMETER_MEDIAS, new ArrayList<MediaItem>(items));
                i.putExtra(ImagePlayer.PARAMETER_POSITION, position);
                // Stores the tapped index in the private preferences file "currentIndex" under the
                // same key; commit() writes it before the player activity is started.
                String FILE_NAME = "currentIndex";
                SharedPreferences sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putInt("currentIndex", position);
                e.commit();
                startActivity(i);
            }
        });

        // If no extras were passed, header and id stay null and the gallery load runs with a null
        // id.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            header = b.getString(PARAMETER_HEADER);
            id = b.getString(PARAMETER_ID);
        }

        lblHeader.setText(header);

        // Started only after id is read from the extras, because the background load uses it.
        new UpdateMediaTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are matched in onOptionsItemSelected: FIRST + 2 is home, FIRST is photo (which
        // finishes this screen) and FIRST + 1 is video.
        menu.add(Menu.FIRST, Menu.FIRST + 2, Menu.NONE, "Домой").setIcon(R.drawable.menu_home);
        menu.add(Menu.FIRST, Menu.FIRST, Menu.NONE, "Фото").setIcon(R.drawable.menu_foto);
        menu.add(Menu.FIRST, Menu.FIRST + 1, Menu.NONE, "Видео").setIcon(R.drawable.menu_video);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case Menu.FIRST:
                finish();
                break;
            case Menu.FIRST + 1:
                Intent intentV = new Intent(context, MediaForm.class);
                intentV.putExtra(MediaForm.PARAMETER_TYPE, "video");
                intentV.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The chosen media type is also kept in a static field on the application class,
                // alongside the intent extra.
                AnjiApplication.mediaType = "video";
                startActivity(intentV);
                break;
            case Menu.FIRST + 2:
                Intent intent = new Intent(context, Dashbord.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private class UpdateMediaTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the load, showing the overlay and spinner while the
            // grid is empty.
            layPause.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Assigns the items field from the background thread; the adapter reads it later in
            // onPostExecute and item clicks pass it on.
            items = ApiManager.loadGallery(id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null or empty result leaves the grid unchanged, but the overlay is still hidden.
            if (items != null && items.size() > 0) {
                mediaAdapter.setContent(items);
            }
            layPause.setVisibility(View.GONE);
            // The overlay is removed from the layout, while the spinner only turns invisible and
            // keeps its space.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
