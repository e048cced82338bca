/*
 * Drives the running game through its start and menu screens with simulated mouse clicks and
 * checks what each one shows. Widgets are found by their text or style name and clicked. The tests
 * then inspect the current screen, the first input stage and the widgets' state. The window-size
 * test puts the window back to 800 by 600, so coordinate checks such as the cursor position keep
 * their expected values.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;

import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.StatusPanel;
import ru.selvilin.medved.screens.StartScreen;
import ru.selvilin.medved.screens.menuscreen.CharStage;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;
import ru.selvilin.medved.screens.menuscreen.PerkStage;
import ru.selvilin.medved.screens.menuscreen.PlayStage;
import ru.selvilin.medved.screens.menuscreen.WeaponStage;
import ru.selvilin.medved.screens.menuscreen.WearStage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenusTest extends GameTest {

    @Test
    public void startScreenShowsStartVersionSettingsAndCursor() {
        assertTrue(game.getScreen() instanceof StartScreen);
        assertTrue(textButton("START").isChecked());
        label(SuperClass.VERSION_NUMBER);
        styledButton("optionsButton");

        mouseMove(300, 200);
        // Two frames pass so the mouse move is processed before the cursor is read.
        frames(2);
        Cursor cursor = Cursor.getInstance();
        assertTrue(cursor.isVisible());
        // The hotspot is the cursor's position plus its origin. Screen y counts down from the top
        // while stage y counts up, so in the 600-pixel-high window a mouse at y 200 lands at stage
        // y 400, within one pixel.
        assertEquals(300, cursor.getX() + cursor.getOriginX(), 1);
        assertEquals(600 - 200, cursor.getY() + cursor.getOriginY(), 1);
    }

    @Test
    public void statusPanelFollowsTheWindowSize() {
        StatusPanel panel = field(game, "statusPanel");
        // The finally block restores 800 by 600 even when an assertion fails, because other tests
        // measure against that size.
        try {
            gl(() -> Gdx.graphics.setWindowedMode(1000, 700));
            frames(3);
            assertEquals(1000, panel.getViewport().getScreenWidth());
            assertEquals(700, panel.getViewport().getScreenHeight());
        } finally {
            gl(() -> Gdx.graphics.setWindowedMode(800, 600));
            frames(3);
        }
        // More than a second of frames runs before the FPS label's text is read on the GL thread.
        seconds(1.2f);
        assertTrue(gl(() -> ((Label) field(panel, "fpsLabel")).getText().toString()).startsWith("FPS: "));
    }

    @Test
    public void startOpensTheMenuOnPlayWithBossGreyedOut() {
        click(textButton("START"));
        assertTrue(game.getScreen() instanceof MenuScreen);
        assertTrue(inputStages().first() instanceof PlayStage);
        assertTrue(textButton("PLAY").isChecked());
        textButton("LAB LEVEL");
        textButton("STREET LEVEL");
        textButton("MASSACRE");
        TextButton boss = textButton("BOSS");
        assertTrue(boss.isDisabled());
        assertEquals(Touchable.disabled, boss.getTouchable());
        // BOSS is both disabled and untouchable, so clicking it must leave the menu screen in
        // place.
        click(boss);
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void tabsSwitchStagesAndBackReturnsToStart() {
        click(textButton("START"));
        click(textButton("CHAR"));
        assertTrue(inputStages().first() instanceof CharStage);
        click(textButton("PERKS"));
        assertTrue(inputStages().first() instanceof PerkStage);
        label("NOTHING TO SHOW FOR NOW");
        click(textButton("GUNS"));
        assertTrue(inputStages().first() instanceof WeaponStage);
        click(textButton("WEAR"));
        assertTrue(inputStages().first() instanceof WearStage);
        click(textButton("PLAY"));
        assertTrue(inputStages().first() instanceof PlayStage);

        click(styledButton("backButton"));
        assertTrue(game.getScreen() instanceof StartScreen);
        // Going back must reinstall an input processor and move the shared cursor onto the stage
        // that now receives input.
        assertFalse(Gdx.input.getInputProcessor() == null);
        assertSame(Cursor.getInstance().getStage(), inputStages().first());
    }
}
