/*
 * Robolectric tests of navigation between the top tracks, the tabs, a genre's tracks and search,
 * built on AppTest's started app. They also cover what Back and Up do, that recreating the
 * activity keeps the open screen, and the message shown when the server is down. Each test changes
 * screens by clicking views or menu items. It then idles the looper and waits for any load before
 * checking the title, the listed titles or the status text.
 */
package song.hit.music;

import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowsingTest extends AppTest {

    @Test
    public void startShowsTopTracksWithTheMiniBarHidden() {
        assertEquals("SongHit", title());
        // The local server's top tracks, in the order the list shows them.
        assertEquals("Summer Lights, Paper Hearts, Iron Road, Night Drive, Blue Corner", listed());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_container_view).getVisibility());
        assertTrue(menuItem(R.id.search).isVisible());
    }

    @Test
    public void tabsChangeMenuAndTitle() throws Exception {
        click(R.id.tab_2);
        // Tab 2 starts a playlist load. Its playlist is empty at start, so the status text reports
        // no tracks.
        waitForTracks();
        assertEquals("My playlist", title());
        assertTrue(menuItem(R.id.playlist_add).isVisible());
        assertFalse(menuItem(R.id.search).isVisible());
        assertEquals("No tracks found", status());

        click(R.id.tab_1);
        assertEquals("SongHit", title());
        assertFalse(menuItem(R.id.playlist_add).isVisible());
        assertTrue(menuItem(R.id.search).isVisible());
        // Tab 1 shows six entries. Position 0 opens Pop and position 1 opens Rock, as
        // failedLoadSaysSo and openRock show.
        assertEquals(6, ((ListView) activity.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void genreOpensItsTracksAndUpReturnsToItsTab() throws Exception {
        openRock();
        assertEquals("Rock", title());
        assertEquals("Iron Road", listed());

        // The home item acts as Up. It goes back to the tab the genre was opened from, with tab 1
        // selected again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(getMainLooper()).idle();
        assertEquals("SongHit", title());
        assertTrue(activity.findViewById(R.id.tab_1).isSelected());
        assertEquals(6, ((ListView) activity.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void searchOpensReloadsAndLeavesItsScreen() throws Exception {
        MenuItem item = menuItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        item.expandActionView();
        // With only two characters the top list stays, while three ("sum") open the Search screen.
        type(searchView, "su");
        assertEquals("SongHit", title());

        type(searchView, "sum");
        assertEquals("Search", title());
        assertEquals("Summer Lights, Blue Corner", listed());
        ListView searchList = list();

        type(searchView, "summer q");
        assertEquals("Blue Corner", listed());
        // A new query reloads the same list view instead of replacing the screen.
        assertSame(searchList, list());

        type(searchView, "zzz");
        assertEquals("No tracks found", status());

        // Cutting the query back to two characters returns to the top list of five tracks.
        type(searchView, "zz");
        assertEquals("SongHit", title());
        assertEquals(5, list().getCount());

        type(searchView, "iron");
        assertEquals("Search", title());
        // Collapsing the search view also leaves the Search screen.
        item.collapseActionView();
        shadowOf(getMainLooper()).idle();
        assertEquals("SongHit", title());
    }

    @Test
    public void backLeavesOneScreenAndRecreationRestoresIt() throws Exception {
        openRock();
        // recreate builds a new activity, so the field must be refreshed before anything is read
        // from it.
        controller.recreate();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Rock", title());
        assertTrue(menuItem(R.id.search).isVisible());

        // The first Back leaves the Rock screen without finishing; the second Back finishes the
        // activity.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("SongHit", title());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadSaysSo() throws Exception {
        // The server is stopped before the genre is tapped, so the load fails.
        server.stop();
        click(R.id.tab_1);
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        waitForTracks();
        // The genre's title is set even though its tracks never arrive.
        assertEquals("Pop", title());
        assertEquals("Could not load tracks", status());
    }

    private void openRock() throws Exception {
        click(R.id.tab_1);
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        waitForTracks();
    }

    private void type(SearchView searchView, String text) throws Exception {
        // The query is set without submitting it, so only the text-change path runs.
        searchView.setQuery(text, false);
        shadowOf(getMainLooper()).idle();
        waitForTracks();
    }
}
