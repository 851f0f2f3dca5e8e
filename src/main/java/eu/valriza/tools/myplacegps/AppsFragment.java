/*
 * Shows a two-column grid of app entries read from a typed-array resource, and opens the store
 * listing for a tapped entry. onCreateView inflates the layout; bindViews fills items once through
 * loadAppData and then calls setupGrid, which gives an ImageGridAdapter the items and the handler.
 * On message 1 carrying a MapIcon, AppClickHandler builds the URL and records the click time. A
 * scroll listener pauses thumbnail loading during scrolling and requests missing icons once the
 * grid stops.
 */
package eu.valriza.tools.myplacegps;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import eu.valriza.tools.myplacegps.adapter.ImageGridAdapter;
import eu.valriza.tools.myplacegps.icon.MapIcon;
import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

import java.util.ArrayList;

public class AppsFragment extends Fragment {

    private int[][] appData;
    private GridView gridView;
    private ArrayList<MapIcon> items = new ArrayList<>();
    private ImageGridAdapter adapter = null;

    /**
     * For message 1 carrying a MapIcon, opens the tf_www_play_google_com string followed by the
     * string whose id is item.packageResId. It then stores the current time under adLastShow.
     */
    class AppClickHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages with any other code or no object are ignored but still reported as handled.
            if (msg.what == 1 && msg.obj != null) {
                MapIcon item = (MapIcon) msg.obj;
                String url = getResources().getString(R.string.tf_www_play_google_com);
                url = url + getResources().getString(item.packageResId);
                AppUtils.openUrl(getActivity().getApplicationContext(), url);
                Preferences prefs = new Preferences(getActivity().getApplicationContext());
                prefs.putLong(eu.valriza.tools.myplacegps.settings.Preferences.adLastShow, TimeUtils.nowMillis());
            }
            return true;
        }
    }

    /**
     * Created at fragment construction without an explicit Looper, so it binds to the constructing
     * thread's looper, and handleMessage runs there.
     */
    Handler handler = new Handler(new AppClickHandler());

    private void setupScrollListener(GridView gridView) {
        gridView.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    ImageGridAdapter adapter = (ImageGridAdapter) AppsFragment.this.gridView.getAdapter();
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        adapter.loadingPaused = true;
                    } else {
                        adapter.loadingPaused = false;
                        int childCount = view.getChildCount();
                        for (int i = 0; i < childCount; i ++) {
                            View v = view.getChildAt(i);
                            ImageGridAdapter.GridViewHolder holder = (ImageGridAdapter.GridViewHolder)v.getTag();
                            // Children without a GridViewHolder tag are skipped.
                            if (holder!=null) {
                                ImageView iconView = holder.imageView;
                                if (holder.item.icon==null) {
                                    adapter.loadThumbnail(i, iconView, holder.item);
                                }
                            }
                        }
                        // Redraws the grid so newly loaded thumbnails can appear.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        bindViews(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * Each row becomes a MapIcon with a null icon, so the scroll listener can fill thumbnails in
     * later. If loadAppData returns null, the loop throws, bindViews catches it, and setupGrid is
     * skipped.
     */
    private void loadItems() {
        items.clear();
        appData = loadAppData(getActivity().getApplicationContext(), R.array.array_apps2);
        for (int i=0;i<appData.length;i++) {
            items.add(new MapIcon(appData[i][0], appData[i][1], appData[i][2], appData[i][3], null));
        }
    }

    /**
     * Empty hook for subclasses; it runs after super.onPause.
     */
    protected void onPrePause() {
    }

    @Override
    public void onPause() {
        super.onPause();
        onPrePause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void bindViews(View rootView, Bundle savedInstanceState) {
        try {
            gridView = (GridView) rootView.findViewById(R.id.amfa_gv_main);
            // items is a fragment field that outlives the view, so a recreated view reuses it and
            // does not reread resources.
            if (items.size()==0) {
                loadItems();
            }
            setupGrid();
        } catch (final Exception ignored) {
        }
    }

    /**
     * The outer array lists resource ids of inner arrays, one per app. Each inner array gives an
     * int at index 0 and resource ids at indexes 1 to 3, with missing values read as 0. For
     * example, an outer array of 3 references yields int[3][4]. A resId of 0 or less returns null.
     */
    public int[][] loadAppData(Context context, int resId) {
        int[][] data=null;
        if (resId>0) {
            try {
                Resources resources = context.getResources();
                TypedArray array = resources.obtainTypedArray(resId);
                int n = array.length();
                // One row per app: type, then three resource ids
                data = new int[n][4];
                for (int i = 0; i < n; ++i) {
                    TypedArray rowArray = resources.obtainTypedArray(array.getResourceId(i, 0));
                    data[i][0] = rowArray.getInt(0, 0);
                    data[i][1] = rowArray.getResourceId(1, 0);
                    data[i][2] = rowArray.getResourceId(2, 0);
                    data[i][3] = rowArray.getResourceId(3, 0);
                    rowArray.recycle();
                }
                array.recycle();
            } catch (Exception ignored) {
            }
        }
        return data;
    }

    /**
     * Empty hook for subclasses, called before the adapter is attached.
     */
    protected void onBeforeSetup() {
    }

    protected void setupGrid() {
        try {
            onBeforeSetup();
            // Passing the handler lets grid clicks reach AppClickHandler.
            adapter = new ImageGridAdapter(getActivity().getApplicationContext(), R.layout.item_gridview_promoting, items, handler);
            gridView.setAdapter(adapter);

            final float spacing = 8;

            // Converts 8 dp to pixels; at density 2.0 this gives 16, used for the padding and for
            // both spacings after truncation to int.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    spacing, getResources().getDisplayMetrics());

            gridView.setNumColumns(2);

            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            gridView.setHorizontalSpacing((int) padding);
            gridView.setVerticalSpacing((int) padding);
            // Moves the grid to the item at position 1.
            gridView.setSelection(1);
            setupScrollListener(gridView);
        } catch (final Exception ignored) {
        }
    }
}
