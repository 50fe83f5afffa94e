/*
 * Opens the home activity and checks that the home fragment is attached under its tag. It then
 * walks the visible view tree to gather and print every non-empty text, and checks for the
 * calculator entry and a shown banner.
 */
package com.torsania.easystar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsania.easystar.ui.ActivityHome;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: ActivityHome opens on FragmentHome. Run alone (README's start command), it also prints
 * the texts that the home screen shows.
 */
public class HomeStartTest extends AppTest {

    @Test
    public void homeOpensOnFragmentHome() {
        ActivityHome home = open(ActivityHome.class);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("fragment_home"));
        List<String> texts = new ArrayList<>();
        collectTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Home screen: " + String.join(" | ", texts));
        assertTrue(texts.contains("貸款計算器"));
        assertTrue(home.findViewById(R.id.banner).isShown());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false if the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, so the texts come out depth-first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
