package eu.valriza.tools.myplacegps.tools;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Fills a spinner with a fixed number of (id, text) items. The spinner shows the text; ids are
 * kept as strings, as the callers parse them.
 */
public class SpinnerHelper {

    public class SpinnerItem {
        private String id;
        private String text;

        public SpinnerItem(String id, String text) {
            this.id = id;
            this.text = text;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private Spinner spinner;
    private SpinnerItem[] items;
    private ArrayAdapter<SpinnerItem> adapter;

    /**
     * The adapter is backed by the item array, so every index must be set with setItem before the
     * spinner is drawn.
     */
    public SpinnerHelper(Activity activity, Spinner spinner, int count) {
        this.spinner = spinner;
        this.items = new SpinnerItem[count];
        this.adapter = new ArrayAdapter<SpinnerItem>(activity, android.R.layout.simple_spinner_item, items);
        this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(adapter);
    }

    public void setItem(int index, String id, String text) {
        items[index] = new SpinnerItem(id, text);
        adapter.notifyDataSetChanged();
    }

    /**
     * An id that no item has leaves the selection as it is.
     */
    public void selectById(long id) {
        String key = AppUtils.longToString(id);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getId().equals(key)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    public SpinnerItem[] getItems() {
        return items;
    }

    /**
     * "0" when nothing is selected.
     */
    public String getSelectedId() {
        int position = spinner.getSelectedItemPosition();
        return (position >= 0 && position < items.length) ? items[position].getId() : "0";
    }

    public String getSelectedText() {
        int position = spinner.getSelectedItemPosition();
        return (position >= 0 && position < items.length) ? items[position].toString() : "";
    }
}
