/*
 * Exercises three helpers under Robolectric. The first is the grid column count for the screen
 * width. The second is the conversion of download files into JSON objects. The third is the
 * RecyclerView that swaps with an empty view as its adapter's item count moves between zero and
 * nonzero.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void columnCountFitsWhole110DpColumns() {
        // At the run's default qualifiers, the screen width holds three whole columns.
        assertEquals(3, CommonUtil.getColumnCount(App.context));
        // 219dp gives 219 / 110 = 1.99, and dropping the fraction leaves 1. The xxhdpi density
        // shows that the count is taken in dp, not pixels.
        RuntimeEnvironment.setQualifiers("w219dp-xxhdpi");
        assertEquals(1, CommonUtil.getColumnCount(App.context));
        RuntimeEnvironment.setQualifiers("w100dp");
        // Under one column of width yields 0, because no minimum of one column is applied.
        assertEquals(0, CommonUtil.getColumnCount(App.context));
    }

    @Test
    public void toJsonListMakesOneObjectPerFileInOrder() throws Exception {
        List<MediaFile> files = new ArrayList<>();
        for (String name : new String[]{"b.png", "a.png"}) {
            MediaFile file = new MediaFile();
            file.setFile(new File("/storage/app", name));
            file.setFileURL("/storage/app/" + name);
            file.setFileName(name);
            files.add(file);
        }
        // Input order b then a comes back unchanged, so nothing is sorted.
        List<JSONObject> json = CommonUtil.toJsonList(files);
        assertEquals(2, json.size());
        // File entries get an empty id, and both image and fileURL carry the full path.
        assertEquals("", json.get(0).getString("id"));
        assertEquals("/storage/app/b.png", json.get(0).getString("image"));
        assertEquals("/storage/app/b.png", json.get(0).getString("fileURL"));
        assertEquals("a.png", json.get(1).getString("fileName"));
    }

    @Test
    public void emptyViewAndListSwapOnDataChanges() {
        final List<String> items = new ArrayList<>();
        RecyclerViewEmptySupport list = new RecyclerViewEmptySupport(App.context);
        View empty = new View(App.context);
        list.setLayoutManager(new LinearLayoutManager(App.context));
        list.setEmptyView(empty);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        // An adapter with no items shows the empty view and takes the list out of layout with
        // GONE.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        items.add("one");
        // The swap follows notifyDataSetChanged, so the view watches the adapter rather than the
        // backing list.
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        items.clear();
        adapter.notifyDataSetChanged();
        // Going back to zero items restores the first state, so the swap works in both directions.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
