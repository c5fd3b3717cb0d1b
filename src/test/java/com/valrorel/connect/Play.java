/*
 * Plays a script instead of checking anything: play() prints the first screen, then for each
 * script line performs the tap, drag, wait or dialog press through the GameTest helpers and prints
 * the screen again with show(). show() walks the shown cocos2d nodes for images, labels and menu
 * items with their screen positions, and reads the Robolectric shadows for the latest Android
 * dialog and toast. Without -Dplay only the start screen is printed and the test passes.
 */
package com.valrorel.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: launches the game as Android does and plays the script named by -Dplay, a
 * line at a time (tap X Y, drag X1 Y1 X2 Y2 ..., wait SECONDS, press TEXT), printing the screen
 * after each. Run with: mvn -q test -Dtest=Play -Dplay=FILE (plain mvn test does not run it).
 */
public class Play extends GameTest {
    @Test
    public void play() throws Exception {
        show("start");
        String script = System.getProperty("play");
        if (script == null || script.isEmpty()) return;
        for (String line : Files.readAllLines(Paths.get(script))) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits to a single empty word, so blank lines are skipped along with
            // lines starting with #.
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            if (words[0].equals("tap")) {
                tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            } else if (words[0].equals("drag")) {
                // Every number after drag goes into one flat array in script order; "drag 1 2 3 4"
                // gives {1, 2, 3, 4}.
                float[] xy = new float[words.length - 1];
                for (int i = 0; i < xy.length; i++) xy[i] = Float.parseFloat(words[i + 1]);
                drag(xy);
            } else if (words[0].equals("wait")) {
                idle(Double.parseDouble(words[1]));
            } else if (words[0].equals("press")) {
                // substring(6) drops "press " (five letters and a space), so button text
                // containing spaces stays whole.
                press(line.trim().substring(6));
            } else {
                // An unknown command stops the whole run and names the line it could not read.
                throw new IllegalArgumentException("Unknown line: " + line);
            }
            // The echoed line heads each screen dump, so the output reads alongside the script.
            show(line.trim());
        }
    }

    private static void press(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Buttons are tried positive, then negative, then neutral, and the first one whose text
        // matches on a showing dialog is clicked.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog == null || !dialog.isShowing() ? null : dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                // Idling the main looper runs the work the click posts before the next script
                // line.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("No open dialog button " + text);
    }

    private static void show(String line) {
        StringBuilder out = new StringBuilder("== " + line + "\nscreen: " + layer().getClass().getSimpleName() + "\n");
        Map<String, Integer> sprites = new TreeMap<String, Integer>();
        for (CCNode node : shownNodes()) {
            // Sprites are counted by their toString in a TreeMap, so images print sorted with
            // counts, such as {btn_play.png=1}.
            if (node instanceof CCSprite) sprites.merge(node.toString(), 1, Integer::sum);
            float[] at = onScreen(node);
            // Positions are rounded to whole units.
            String where = String.format(" at %.0f %.0f%n", at[0], at[1]);
            if (node instanceof CCLabel && !node.toString().trim().isEmpty()) out.append("label \"").append(node).append('"').append(where);
            if (node instanceof CCMenuItem) out.append("item ").append(node).append(where);
        }
        out.append("images: ").append(sprites).append('\n');
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" | ").append(shadowOf(dialog).getMessage()).append(" | buttons:");
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                // Buttons with empty text are left out of the list.
                if (button != null && button.getText().length() > 0) out.append(" [").append(button.getText()).append(']');
            }
            out.append('\n');
        }
        // Nothing here clears the latest toast, so once a toast appears its text is printed with
        // every later screen.
        if (ShadowToast.getTextOfLatestToast() != null) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        System.out.print(out);
    }
}
