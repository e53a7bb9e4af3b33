/*
 * Tests for two small screens. The coming-soon page must show only its text. On Foo, the
 * emptyBoxBtn toggle shows the save child of selectableView, save toasts the app's full name, and
 * a second toggle hides save again.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zenvovio.afmass.activity.ComingSoonActivity;
import com.zenvovio.afmass.activity.Foo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The coming-soon screen and Foo's select-and-save (the about dialog: MainActivityTest).
 */
public class OtherScreensTest extends AppHarness {

    @Test
    public void comingSoonOpens() {
        ComingSoonActivity activity = start(ComingSoonActivity.class, null);
        assertTrue(activity.getWindow().getDecorView().isShown());
        // texts gathers the text of the whole content view, so any extra visible text would break
        // this equality.
        assertEquals("Coming soon", texts(activity.findViewById(android.R.id.content)).trim());
    }

    @Test
    public void fooSelectAllThenSaveShowsSelection() {
        Foo activity = start(Foo.class, null);
        ViewGroup selectable = activity.findViewById(R.id.selectableView);
        View toggle = activity.findViewById(R.id.emptyBoxBtn);
        // The save action is taken by position, as the second child of selectableView.
        View save = selectable.getChildAt(1);

        toggle.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(app.getString(R.string.app_full_name), ShadowToast.getTextOfLatestToast());

        // A second tap clears the selection again, and with it the save action.
        toggle.performClick();
        assertEquals(View.GONE, save.getVisibility());
    }
}
