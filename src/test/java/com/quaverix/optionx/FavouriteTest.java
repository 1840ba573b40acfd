/*
 * Opens the Favourites module of an event, checks its agenda and session cards, and then taps each
 * card and checks the detail it opens. assertCard reads the card's TextDrawable through reflection
 * and renders the icon view into a bitmap, comparing one pixel with the drawable's paint colour.
 * Before the second tap, the test pops the back stack to return to the favourites screen.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.optionx.activity.AgendaDetailFragment;
import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.SessionDetailFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The favourite agendas and sessions as cards with a letter icon; a tap opens the detail. */
public class FavouriteTest extends AppTestBase {

    /**
     * Checks the card's title and times, and its round icon: the title's first letter on a colour of the title, drawn
     * filling the view (above the letter).
     */
    private static void assertCard(View card, String title, String start) throws Exception {
        assertEquals(title, text(card, R.id.session_fav_title));
        assertEquals("Start: " + start, text(card, R.id.session_fav_start_time_tv));
        TextDrawable icon = (TextDrawable) ((ImageView) card.findViewById(R.id.session_list_icon)).getDrawable();
        Field letter = TextDrawable.class.getDeclaredField("text");
        letter.setAccessible(true);
        // The private "text" field holds the letter that is drawn; it must be the first character
        // of the title.
        assertEquals(title.substring(0, 1), letter.get(icon));
        // The colour is the title's hashCode masked with 0xeeeeee, which clears the lowest bit of
        // each hex digit, then forced opaque; a hash ending in 0xffffff, for instance, gives
        // 0xffeeeeee.
        assertEquals(0xff000000 | (title.hashCode() & 0xeeeeee), icon.getPaint().getColor());
        View view = card.findViewById(R.id.session_list_icon);
        // Reading pixels needs real rasterising, which the NATIVE graphics mode on the test
        // provides.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The pixel at the horizontal centre, one eighth of the way down, lies inside the round
        // shape but clear of the centred letter.
        assertEquals(icon.getPaint().getColor(), drawn.getPixel(view.getWidth() / 2, view.getHeight() / 8));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouritesShowLetterCardsAndATapOpensTheDetail() throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        View screen = openModule(event, "Favourites").getView();
        RecyclerView agendas = screen.findViewById(R.id.favourite_agenda_recycle_view);
        RecyclerView sessions = screen.findViewById(R.id.favourite_session_recycle_view);
        // Each list has exactly one attached card.
        assertEquals(1, agendas.getChildCount());
        assertEquals(1, sessions.getChildCount());
        assertCard(agendas.getChildAt(0), "Expo Opening Address", "2027-03-10 09:30:00");
        assertCard(sessions.getChildAt(0), "Volatility Surfaces Explained", "2027-03-10 14:00:00");

        agendas.getChildAt(0).performClick();
        Fragment detail = shown(event);
        assertTrue(detail instanceof AgendaDetailFragment);
        assertEquals("Expo Opening Address", text(detail.getView(), R.id.detail_title_tv));

        event.getFragmentManager().popBackStackImmediate(); // Back (Robolectric's onBackPressed only finishes)
        // The list is looked up again from the fragment now shown, rather than reusing the earlier
        // reference.
        sessions = shown(event).getView().findViewById(R.id.favourite_session_recycle_view);
        sessions.getChildAt(0).performClick();
        detail = shown(event);
        assertTrue(detail instanceof SessionDetailFragment);
        assertEquals("Volatility Surfaces Explained", text(detail.getView(), R.id.detail_title_tv));
    }
}
