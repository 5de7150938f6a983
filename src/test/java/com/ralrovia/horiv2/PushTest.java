/*
 * Launches the main tabs with a push payload in the "com.parse.Data" extra and checks each payload
 * type. An update refreshes a stored manga, a promot shows a dialog whose OK opens its url, and a
 * mangaofday opens the product screen. Payloads missing fields do nothing.
 */
package com.ralrovia.horiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrovia.horiv2.activity.MainTabsActivity;
import com.ralrovia.horiv2.activity.ProductInfoActivity;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.rest.MangaRest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTestBase {

    private static MainTabsActivity launchWith(String payload) {
        Intent intent = new Intent(Application.getInstance(), MainTabsActivity.class);
        intent.putExtra("com.parse.Data", payload);
        return launch(MainTabsActivity.class, intent);
    }

    @Test
    public void updateRefreshesTheStoredManga() {
        DBAction.addManga(Fixtures.manga(0, "Quiet Fern"));
        // The stored fixture has no chapters. After the update the list holds two, and chapter_max
        // is 2 × 1000 = 2000, the newest chapter scaled as MangaInfo keeps it.
        launchWith("{\"type\":\"update\",\"apisite\":0,\"name\":\"Quiet Fern\",\"chapter\":\"2\"}");
        waitFor(() -> DBAction.getChapterList(Fixtures.manga(0, "Quiet Fern")).size() == 2);
        assertEquals(2000, DBAction.getManga_toMangaInfo(0, "Quiet Fern").chapter_max);
    }

    @Test
    public void promotShowsADialogWhoseOkOpensTheUrl() {
        String url = "http://127.0.0.1:8700/_check";
        MainTabsActivity activity = launchWith("{\"type\":\"promot\",\"title\":\"News\",\"msg\":\"Read\",\"url\":\"" + url + "\"}");
        // The dialog is already showing when launch returns, so it is the latest one.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK must start an ACTION_VIEW of exactly the payload's url.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void mangaofdayOpensTheProductScreenAndIncompletePayloadsDoNothing() {
        MainTabsActivity activity = launchWith("{\"type\":\"mangaofday\",\"apisite\":0,\"name\":\"Moonlit Bakery\","
                + "\"detail\":\"d\",\"photo\":\"\",\"total\":1,\"chapter_max\":4000,\"click\":1}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Moonlit Bakery", ((MangaRest.MangaInfo) intent.getSerializableExtra(ProductInfoActivity.ARG_ITEM_ID)).name);

        // Without a name, no product screen starts; a promot without msg and url shows no dialog.
        assertNull(shadowOf(launchWith("{\"type\":\"mangaofday\",\"apisite\":0}")).getNextStartedActivity());
        launchWith("{\"type\":\"promot\",\"title\":\"News\"}");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
