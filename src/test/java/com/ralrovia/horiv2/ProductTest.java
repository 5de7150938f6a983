/*
 * Checks the product screen for one manga. The screen must fill its fields and chapter list from
 * the source, and the favorite menu must swap the list between the source's adapter and the stored
 * one. A source error must reach the user as a toast.
 */
package com.ralrovia.horiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovia.horiv2.activity.ProductDownloadActivity;
import com.ralrovia.horiv2.activity.ProductInfoActivity;
import com.ralrovia.horiv2.adapter.ProductInfoAdapter;
import com.ralrovia.horiv2.adapter.ProductInfoDBAdapter;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.rest.MangaRest;
import com.ralrovia.horiv2.util.DownloadFile;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProductTest extends AppTestBase {

    /**
     * Opens the screen the way the app does, with the MangaInfo as the ARG_ITEM_ID extra.
     */
    private static ProductInfoActivity open(MangaRest.MangaInfo info) {
        Intent intent = new Intent(Application.getInstance(), ProductInfoActivity.class);
        intent.putExtra(ProductInfoActivity.ARG_ITEM_ID, info);
        return launch(ProductInfoActivity.class, intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSourcesInfoAndAddsAndRemovesTheFavorite() {
        // The fixture has no chapters and the detail "stored", so the four chapters and the detail
        // text checked below can only come from the source.
        MangaRest.MangaInfo info = Fixtures.manga(0, "Moonlit Bakery");
        ProductInfoActivity activity = open(info);
        ListView chapters = activity.findViewById(R.id.product_info_list);
        waitFor(() -> chapters.getAdapter().getCount() == 4);
        assertTrue(chapters.getAdapter() instanceof ProductInfoAdapter);
        assertEquals("Moonlit Bakery", text(activity, R.id.product_info_name));
        // Source 0 shows as "en", its entry in API_TYPES.
        assertEquals("en", text(activity, R.id.product_info_type));
        assertTrue(text(activity, R.id.product_info_detail).startsWith("A night-shift baker"));

        // Adding the favorite stores the manga and switches the list to the stored adapter, still
        // with four chapters.
        shadowOf(activity).clickMenuItem(R.id.menu_product_info_favorite);
        assertTrue(DBAction.checkMangaInFav(info));
        assertTrue(chapters.getAdapter() instanceof ProductInfoDBAdapter);
        assertEquals(4, chapters.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.menu_product_info_download);
        Intent downloads = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDownloadActivity.class.getName(), downloads.getComponent().getClassName());

        File dir = DownloadFile.getMangaDir(info);
        // A saved chapter folder gives the removal something to delete. The test then waits for
        // the whole manga folder to go rather than checking at once.
        assertTrue(new File(dir, "1").mkdirs());
        shadowOf(activity).clickMenuItem(R.id.menu_product_info_favorite);
        assertFalse(DBAction.checkMangaInFav(info));
        assertTrue(chapters.getAdapter() instanceof ProductInfoAdapter);
        waitFor(() -> !dir.exists());
    }

    @Test
    public void anUnknownMangaShowsTheSourcesError() {
        open(Fixtures.manga(0, "Nobody Here"));
        // A manga the source does not know shows the server's message as the latest toast.
        waitFor(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
