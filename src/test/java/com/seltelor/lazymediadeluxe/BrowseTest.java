/*
 * Checks browsing of the video service pages under Robolectric. openHeader selects a named header
 * on the main browse fragment and returns its page, and open clicks a card and starts the screen
 * that click requested. grid and titles then read the movie cards that a section grid holds.
 * Toolbar orbs are found by walking the view tree and matched by their integer tag. pick runs the
 * picker an orb started and hands its result back to the section as onActivityResult would.
 */
package com.seltelor.lazymediadeluxe;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.SearchOrbView;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvFilterSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOrderSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSet;
import com.seltelor.lazymediadeluxe.ui.tv.browse.CardGridFragment;
import com.seltelor.lazymediadeluxe.ui.tv.browse.MainBrowseFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards.MovieItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the video services through the stand-in sites (stubs/sites/catalogue.json). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Opens the main screen on the header of this name and returns the page it shows. */
    static Fragment openHeader(String name) throws Exception {
        ActivityMain main = Screens.start(ActivityMain.class, null);
        // Only PageRow headers count, and the name must match exactly. Selecting the row and
        // idling lets the page fragment be created before getMainFragment returns it.
        MainBrowseFragment browse = (MainBrowseFragment) main.getFragmentManager().findFragmentById(R.id.container);
        ObjectAdapter rows = browse.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof PageRow && ((PageRow) rows.get(i)).getHeaderItem().getName().equals(name)) {
                browse.setSelectedPosition(i);
                Screens.idle();
                return browse.getMainFragment();
            }
        }
        // An unknown header fails the test instead of returning null.
        throw new AssertionError("no header " + name);
    }

    /** Clicks a card on a service page and starts the screen that it asks for. */
    static <T extends Activity> T open(Fragment page, String card, Class<T> type) throws Exception {
        Screens.click(page.getView(), card);
        // The card click only asks for an activity. The test checks which one and then starts it
        // itself.
        Intent next = Screens.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Screens.start(type, next);
    }

    static List<String> titles(CardGridFragment grid) {
        List<String> titles = new ArrayList<>();
        // Entries that are not MovieItem are skipped, so the list holds only movie titles, in
        // adapter order.
        for (int i = 0; i < grid.adapter.size(); i++) {
            if (grid.adapter.get(i) instanceof MovieItem) titles.add(((MovieItem) grid.adapter.get(i)).getTitle());
        }
        return titles;
    }

    static CardGridFragment grid(Activity activity) {
        Fragment grid = activity.getFragmentManager().findFragmentById(R.id.container);
        // The grid fragment is looked for in R.id.container first. If none is found there, it is
        // taken from the activity's content view.
        return (CardGridFragment) (grid != null ? grid : activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    static void clickOrb(Activity activity, int id) throws Exception {
        for (SearchOrbView orb : orbs(activity.getWindow().getDecorView())) {
            // Integer.valueOf boxes id so equals compares it with the tag's Integer value. An
            // untagged orb never matches, and every orb with that tag is clicked.
            if (Integer.valueOf(id).equals(orb.getTag())) orb.performClick();
        }
        Screens.idle();
    }

    /**
     * Depth-first walk that includes the root view itself and returns orbs in view-tree order.
     */
    static List<SearchOrbView> orbs(View view) {
        List<SearchOrbView> result = new ArrayList<>();
        if (view instanceof SearchOrbView) result.add((SearchOrbView) view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) result.addAll(orbs(group.getChildAt(i)));
        }
        return result;
    }

    /** Runs the picker that the orb started and hands its answer back to the grid. */
    static void pick(Activity grid, Class<? extends Activity> picker, String... labels) throws Exception {
        // Works like BookmarksTest's open and done, but keeps the request in a local variable
        // instead of a shared field.
        Intent request = Screens.nextStarted();
        assertEquals(picker.getName(), request.getComponent().getClassName());
        Activity step = Screens.start(picker, request);
        for (String label : labels) Screens.click(step.getWindow().getDecorView(), label);
        assertTrue(step.isFinishing());
        shadowOf(grid).receiveResult(request, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        Screens.back(grid);
    }

    @Test
    public void eachServiceShowsItsCategoriesAndArticles() throws Exception {
        // Each pair is a header name and one title that must appear on that header's page.
        String[][] services = {{"Tree.tv", "Северный ветер"}, {"Filmix", "Последний рейс"},
                {"KongKino", "Северный ветер"}, {"Tivio", "Дорога к звёздам"}, {"Zona", "Город теней"},
                {"KinoKiwi", "Ледяной рубеж"}, {"Torrentino", "Тихая гавань"}};
        for (String[] service : services) {
            List<String> shown = Screens.texts(openHeader(service[0]).getView());
            assertTrue(service[0] + ": " + shown, shown.contains(service[1]));
        }
    }

    @Test
    public void customPageShowsRowsOfSeveralServices() throws Exception {
        List<String> shown = Screens.texts(openHeader("MOVIES").getView());
        assertTrue(shown.toString(), shown.contains("Северный ветер") && shown.contains("Последний рейс"));
    }

    @Test
    public void categoryOpensGridThatLoadsEveryPage() throws Exception {
        // The stand-in's tivio.net serves two titles a page: the third film needs page 2.
        ActivityTvSection section = open(openHeader("Tivio"), "Films", ActivityTvSection.class);
        // All three titles in this order show that the grid appended later pages and did not stop
        // after the first.
        assertEquals(Arrays.asList("Дорога к звёздам", "Ледяной рубеж", "Тихая гавань"), titles(grid(section)));
    }

    @Test
    public void orderAndFilterOrbsReloadTheGrid() throws Exception {
        ActivityTvSection section = open(openHeader("Tree.tv"), "Films", ActivityTvSection.class);
        // Under the default order this title comes first.
        assertEquals("Северный ветер", titles(grid(section)).get(0));

        clickOrb(section, 2);
        // Orb tag 2 starts the order picker. "By date" reorders the same three titles.
        pick(section, ActivityTvOrderSection.class, "By date");
        assertEquals(Arrays.asList("Последний рейс", "Лисёнок и луна", "Северный ветер"), titles(grid(section)));

        clickOrb(section, 3);
        // Orb tag 3 starts the filter picker. Choosing the genre definition, then Thriller, then
        // set_filter narrows the grid to one title.
        pick(section, ActivityTvFilterSection.class, section.getString(R.string.definition_genre), "Thriller",
                section.getString(R.string.set_filter));
        assertEquals(Arrays.asList("Последний рейс"), titles(grid(section)));

        // The genre list, restored by the system after the screen is recreated, still takes a click.
        clickOrb(section, 3);
        // The filter screen is built through a controller so it can be recreated later in the
        // test.
        ActivityController<ActivityTvFilterSection> filter = Robolectric.buildActivity(ActivityTvFilterSection.class, Screens.nextStarted()).setup();
        Screens.idle();
        Screens.click(filter.get().getWindow().getDecorView(), section.getString(R.string.definition_genre));
        // Recreating after the genre list was opened makes the system restore that list from saved
        // state. The later click must still reach it and bring up set_filter.
        filter.recreate();
        Screens.idle();
        Screens.click(filter.get().getWindow().getDecorView(), "Thriller");
        assertTrue(Screens.texts(filter.get().getWindow().getDecorView()).contains(section.getString(R.string.set_filter)));
    }

    @Test
    public void viewOrbCyclesTheModeAndKeepsIt() throws Exception {
        ActivityTvSection section = open(openHeader("Tree.tv"), "Films", ActivityTvSection.class);
        clickOrb(section, 4);
        // Orb tag 4 steps the mode from the default to EXTENDED and saves it in preferences.
        assertEquals(ViewMode.EXTENDED.ordinal(), AppPreferences.getGridViewMode(section, 101));
        ActivityTvSection again = Screens.start(ActivityTvSection.class, section.getIntent());
        // A new section started from the same intent reads the saved mode into its card presenter.
        assertEquals(ViewMode.EXTENDED, grid(again).cardPresenter.getDefaultStyle());
    }

    @Test
    public void setOpensItsMembers() throws Exception {
        ActivityTvSection sets = open(openHeader("Tree.tv"), "Collections", ActivityTvSection.class);
        // Collection cards open a set screen rather than a section. That screen lists the
        // collection's member films.
        Screens.click(grid(sets).getView(), "На одном дыхании");
        Intent next = Screens.nextStarted();
        assertEquals(ActivityTvSet.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("Последний рейс", "Смена"), titles(grid(Screens.start(ActivityTvSet.class, next))));
    }
}
