/*
 * Runs the game with mobile input forced on and checks the menus, the touch HUD and the stick
 * controller. The level tests use LevelTest helpers to start a level, teleport the hero and read
 * the hero and weapon state. The drag helper feeds the sticks: it presses, moves in frame-spaced
 * steps, holds, then releases.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.Stick;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.inputcontroller.MobileStickController;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;
import ru.selvilin.medved.terrain.layers.hints.ActionHint;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.selvilin.medved.LevelTest.heroX;
import static ru.selvilin.medved.LevelTest.startLevel;
import static ru.selvilin.medved.LevelTest.teleport;
import static ru.selvilin.medved.LevelTest.weapons;

/** The game as it runs with force_mobile_input: the mouse stands for one finger. */
public class TouchTest extends GameTest {

    @BeforeClass
    public static void startGame() throws Exception {
        beforeCreate = () -> SuperClass.forceMobileInput = true;
        GameTest.startGame();
    }

    /** Presses at a screen point, drags by (dx, dy) and holds there for the given seconds. */
    static void drag(float x, float y, float dx, float dy, float hold) {
        mouseMove(x, y);
        mouseButton(true);
        // Each of the five steps covers a fifth of the offset, with one frame between them. For
        // example, drag(150, 300, 80, 0, …) visits x 166, 182, 198, 214 and 230.
        for (int i = 1; i <= 5; i++) {
            mouseMove(x + dx * i / 5, y + dy * i / 5);
            frames(1);
        }
        seconds(hold);
        mouseButton(false);
    }

    @Test
    public void menusWorkByTouchWithTheSystemPointerAndHudShowsButtonsAndSticks() {
        // In mobile mode the game keeps no cursor field and the shared cursor sits on no stage, in
        // the start screen and in the menu alike.
        assertNull(field(game, "cursor"));
        assertNull(Cursor.getInstance().getStage());
        click(textButton("START"));
        assertTrue(game.getScreen() instanceof MenuScreen);
        assertNull(Cursor.getInstance().getStage());

        click(textButton("LAB LEVEL"));
        LevelTest.waitForGameScreen();
        assertTrue(InputController.instance instanceof MobileStickController);
        styledButton("swapWeaponButton");
        styledButton("reloadWeaponButton");
        styledButton("dodgeButton");
        int sticks = 0;
        // Actors under the second input stage are counted, and exactly two of them must be sticks.
        for (Actor a : gl(() -> all(inputStages().get(1).getRoot()))) if (a instanceof Stick) sticks++;
        assertEquals(2, sticks);
    }

    @Test
    public void dragsMoveAimAndFireAndTheButtonsSwapReloadAndDodge() {
        startLevel(0);
        float x = heroX();
        // A rightward drag on the left half must move the hero more than 1.5 units to the right.
        drag(150, 300, 80, 0, 0.8f);
        assertTrue(heroX() > x + 1.5f);

        Weapon ak = weapons().getMainWeapon();
        // A leftward drag on the right half must fire and leave the aim pointing almost straight
        // left. An x below -0.9 means within about 26 degrees of the left.
        drag(600, 300, -80, 0, 0.4f);
        assertTrue(ak.bulletsMazagineAmount < 30);
        Vector2 aim = gl(() -> InputController.instance.getAimingDirection(new Vector2()));
        assertTrue(aim.x < -0.9f);

        click(styledButton("reloadWeaponButton"));
        seconds(1.2f);
        // After the reload wait the magazine must be back at 30, so any count below 30 earlier
        // means shots were fired.
        assertEquals(30, ak.bulletsMazagineAmount);

        click(styledButton("swapWeaponButton"));
        seconds(0.8f);
        assertTrue(weapons().getMainWeapon().isPistol());

        pressAndRelease(styledButton("dodgeButton"));
        assertNotNull(field(field(LevelTest.hero(), "skeletonWrapper"), "dodgeTime"));
    }

    @Test
    public void hintsShowTheMobileIconAndTappingItTakesTheMachineGun() {
        startLevel(0);
        teleport(9.25f, 7.6f);
        // The camera settles on the hero before the hint is aimed at.
        seconds(1f);
        ActionHint hint = gl(() -> {
            for (Actor a : HintsLayer.instance.getChildren()) if (a instanceof ActionHint) return (ActionHint) a;
            return null;
        });
        assertNotNull(hint);
        Image icon = field(hint, "widget");
        // The hint's icon must be the mobile variant, compared through the region's string form.
        assertEquals("action_mobile", gl(() -> ((TextureRegionDrawable) icon.getDrawable()).getRegion().toString()));
        assertNull(weapons().getPickedWeapon());
        click(hint);
        assertNotNull(weapons().getPickedWeapon());
    }

    @Test
    public void aStickMovesOnlyPastItsDeadZoneAndAHudButtonPulsesForOneUpdate() {
        startLevel(0);
        MobileStickController sticks = (MobileStickController) InputController.instance;
        mouseMove(150, 300);
        mouseButton(true);
        // A 5-pixel move leaves the moving direction zero, a 20-pixel move gives a non-zero one,
        // and releasing the button zeroes it again.
        mouseMove(155, 300);
        frames(2);
        assertTrue(gl(() -> sticks.getMovingDirection(new Vector2())).isZero());
        mouseMove(170, 300);
        frames(2);
        assertFalse(gl(() -> sticks.getMovingDirection(new Vector2())).isZero());
        mouseButton(false);
        assertTrue(gl(() -> sticks.getMovingDirection(new Vector2())).isZero());

        boolean[] pulses = gl(() -> {
            // Both updates run in one GL task, so no frame can come between them. The swap flag
            // must be set after the first update only.
            sticks.swapWeaponClicked();
            sticks.update(0.02f);
            boolean first = sticks.isJustWeaponSwapped();
            sticks.update(0.02f);
            return new boolean[]{first, sticks.isJustWeaponSwapped()};
        });
        assertTrue(pulses[0]);
        assertFalse(pulses[1]);
    }
}
