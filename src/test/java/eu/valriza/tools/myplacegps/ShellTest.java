package eu.valriza.tools.myplacegps;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShellTest extends AppTestBase {

    @Test
    public void freshInstallCreatesDefaultCategoriesAndListsThem() {
        startApp(false);
        String[] names = activity.getResources().getStringArray(R.array.array_categories_en);
        waitFor(() -> list().getAdapter().getCount() == names.length + 1);
        assertEquals(names.length, db().listCategories(new String[]{"00", "00"}).size());
        assertTrue(screen() instanceof CategoryListFragment);
        TextView count = view(R.id.amfl_tv_info_data);
        assertEquals(String.valueOf(names.length), count.getText().toString());
    }
}
