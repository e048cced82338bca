/*
 * Drives the game through a Controller implemented here, whose axes, buttons and hat are plain
 * fields that the test writes and the game reads by polling. startGame gives GameTest two hooks:
 * one puts the pad in the controller list before the game is created, and the other takes it out
 * afterwards. padAtRest clears every input and resets the settings before each test. press, tilt
 * and hat each hold one input for two frames and then release it for two. This gives the game
 * exactly one change to react to per call. The tests then check menu focus, screen changes and
 * hero state, mostly by reading private fields.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.inputcontroller.gamepad.GamepadInputController;
import ru.selvilin.medved.screens.LoadScreen;
import ru.selvilin.medved.screens.SettingsScreen;
import ru.selvilin.medved.screens.StartScreen;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.menuscreen.PlayStage;
import ru.selvilin.medved.screens.menuscreen.WearStage;
import ru.selvilin.medved.settings.SettingsController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.selvilin.medved.LevelTest.hero;
import static ru.selvilin.medved.LevelTest.heroX;
import static ru.selvilin.medved.LevelTest.teleport;
import static ru.selvilin.medved.LevelTest.weapons;

/** The game with a pad connected at start: a stand-in for the hardware, set by the test. */
public class GamepadTest extends GameTest {

    /**
     * Holds its whole state in the arrays and the pov field: six axes, twelve buttons and one hat.
     * Sliders always read false and the accelerometer always reads zero. Listeners are ignored, so
     * the game learns of input only by polling. An index past the arrays throws
     * ArrayIndexOutOfBoundsException.
     */
    static class Pad implements Controller {
        final float[] axes = new float[6];
        final boolean[] buttons = new boolean[12];
        PovDirection pov = PovDirection.center;

        public boolean getButton(int index) { return buttons[index]; }
        public float getAxis(int index) { return axes[index]; }
        /**
         * The index is ignored: every hat index reports the same direction.
         */
        public PovDirection getPov(int index) { return pov; }
        public boolean getSliderX(int index) { return false; }
        public boolean getSliderY(int index) { return false; }
        public Vector3 getAccelerometer(int index) { return Vector3.Zero; }
        public void setAccelerometerSensitivity(float sensitivity) { }
        public String getName() { return "pad"; }
        public void addListener(ControllerListener listener) { }
        public void removeListener(ControllerListener listener) { }
    }

    /**
     * A single static instance is shared by the hooks, the helpers and all tests, so whatever one
     * test leaves set is still set for the next.
     */
    static final Pad pad = new Pad();

    @BeforeClass
    public static void startGame() throws Exception {
        // Connected at start, then taken out of the backend's own list, which polls only its
        // native pads.
        beforeCreate = () -> Controllers.getControllers().add(pad);
        // The true argument makes removeValue compare by identity, so only this exact pad object
        // is removed.
        afterCreate = () -> Controllers.getControllers().removeValue(pad, true);
        GameTest.startGame();
    }

    @Before
    public void padAtRest() {
        // Clears inputs a failed assertion may have left held, such as a button set directly
        // rather than through press.
        java.util.Arrays.fill(pad.axes, 0);
        java.util.Arrays.fill(pad.buttons, false);
        pad.pov = PovDirection.center;
        gl(() -> {
            // Restores the lights flag and music volume that the settings test changes, using the
            // same values LevelTest sets before its tests.
            SettingsController.updateFlags(true, true, 100, 100);
            return null;
        });
        // Two frames let the game read the resting pad before a test presses anything.
        frames(2);
    }

    /**
     * Holding for two frames and releasing for two gives one down edge and one up edge. Two calls
     * in a row are therefore two separate presses, not one long hold.
     */
    static void press(int button) {
        pad.buttons[button] = true;
        frames(2);
        pad.buttons[button] = false;
        frames(2);
    }

    /**
     * The axis goes back to zero afterwards, so each call gives one deflection; tilt(0, 1) twice
     * moves two steps.
     */
    static void tilt(int axis, float value) {
        pad.axes[axis] = value;
        frames(2);
        pad.axes[axis] = 0;
        frames(2);
    }

    static void hat(PovDirection direction) {
        pad.pov = direction;
        frames(2);
        pad.pov = PovDirection.center;
        frames(2);
    }

    @Test
    public void theMenusMoveAndClickByStickAndDPad() {
        assertTrue(InputController.instance instanceof GamepadInputController);
        assertTrue(InputController.instance.gamepadDriven);
        // Button 0 leaves the start screen for the menu, whose first input stage is PlayStage.
        // Axis 1 at -1 switches to WearStage, the east hat switches back, and button 1 returns to
        // the start screen.
        press(0);
        assertTrue(inputStages().first() instanceof PlayStage);
        tilt(1, -1);
        assertTrue(inputStages().first() instanceof WearStage);
        hat(PovDirection.east);
        assertTrue(inputStages().first() instanceof PlayStage);
        press(1);
        assertTrue(game.getScreen() instanceof StartScreen);

        press(0);
        hat(PovDirection.south);
        assertTrue(textButton("STREET LEVEL").isChecked());
        tilt(0, -1);
        assertTrue(textButton("LAB LEVEL").isChecked());
        tilt(0, 1);
        tilt(0, 1);
        assertTrue(textButton("MASSACRE").isChecked());
        hat(PovDirection.north);
        // The button is set directly rather than pressed, so the loop can catch the LoadScreen
        // within five frames before the level replaces it.
        pad.buttons[0] = true;
        boolean logo = false;
        for (int i = 0; i < 5 && !logo; i++) {
            frames(1);
            logo = game.getScreen() instanceof LoadScreen;
        }
        pad.buttons[0] = false;
        assertTrue(logo);
        LevelTest.waitForGameScreen();
        // Level number 1 is the index of "STREET LEVEL" in LevelTest.LEVELS, which is what the
        // north hat selects after MASSACRE.
        assertEquals(1, (int) gl(() -> (Integer) field(field(hero(), "eventController"), "levelNumber")));
    }

    @Test
    public void sticksMoveAndAimTheTriggerFiresAndTheButtonsPlay() {
        // The first press opens the menu and the second starts the level selected there.
        press(0);
        press(0);
        LevelTest.waitForGameScreen();

        float x = heroX();
        // A full deflection must move the hero more than one unit. The later 0.4 deflection must
        // leave it within 0.02 of where it stopped over 0.3 s, so a partial stick does not walk.
        pad.axes[1] = 1;
        seconds(0.6f);
        pad.axes[1] = 0.4f;
        seconds(0.3f);
        float stopped = heroX();
        assertTrue(stopped > x + 1f);
        seconds(0.3f);
        assertEquals(stopped, heroX(), 0.02f);
        pad.axes[1] = 0;
        // The west hat alone walks the hero back more than half a unit in 0.4 s.
        pad.pov = PovDirection.west;
        seconds(0.4f);
        pad.pov = PovDirection.center;
        assertTrue(heroX() < stopped - 0.5f);

        // Axis 3 at -1 aims left; after three frames the aiming direction's x must be below -0.9.
        pad.axes[3] = -1;
        frames(3);
        assertTrue(gl(() -> InputController.instance.getAimingDirection(new Vector2())).x < -0.9f);
        Weapon ak = weapons().getMainWeapon();
        // Axis 4 at 1 acts as the trigger: 0.35 s of fire takes rounds out of the 30-round
        // magazine, and button 2 reloads it to 30 within 1.2 s.
        pad.axes[4] = 1;
        seconds(0.35f);
        pad.axes[4] = 0;
        pad.axes[3] = 0;
        assertTrue(ak.bulletsMazagineAmount < 30);
        press(2);
        seconds(1.2f);
        assertEquals(30, ak.bulletsMazagineAmount);

        // Button 3 swaps to the pistol, after the same 0.8 s wait the keyboard swap test uses.
        press(3);
        seconds(0.8f);
        assertTrue(weapons().getMainWeapon().isPistol());
        // Buttons 1, 4 and 5 each start a dodge, which sets dodgeTime. The 1.3 s wait lets each
        // dodge end before the next press.
        for (int button : new int[]{1, 4, 5}) {
            press(button);
            assertNotNull(field(field(hero(), "skeletonWrapper"), "dodgeTime"));
            seconds(1.3f);
        }

        // This is where LevelTest finds the machine gun; here button 0 picks it up.
        teleport(9.25f, 7.6f);
        press(0);
        assertNotNull(weapons().getPickedWeapon());
    }

    @Test
    public void startPausesAndThePauseMenuAndSettingsFollowThePad() {
        press(0);
        press(0);
        LevelTest.waitForGameScreen();
        GameScreen level = (GameScreen) game.getScreen();
        // Button 7 pauses. Two south steps on the hat move focus from the first pause button down
        // to SETTINGS.
        press(7);
        assertTrue((Boolean) field(level, "pausedFlag"));
        hat(PovDirection.south);
        hat(PovDirection.south);
        assertTrue(textButton("SETTINGS").isChecked());
        press(0);
        assertTrue(game.getScreen() instanceof SettingsScreen);

        boolean lights = SettingsController.isLightsEnabled();
        int music = SettingsController.getMusicVolume();
        hat(PovDirection.south);
        // One south step selects row 1, and the east hat flips the lights flag. The next row's
        // stick down lowers music by 10, floored at 0: 100 becomes 90, and 5 would become 0.
        assertEquals(1, (int) (Integer) field(game.getScreen(), "activeRow"));
        hat(PovDirection.east);
        assertEquals(!lights, SettingsController.isLightsEnabled());
        hat(PovDirection.south);
        tilt(1, -1);
        assertEquals(Math.max(music - 10, 0), SettingsController.getMusicVolume());
        // The stick goes back up, then north and west flip lights back to their starting value,
        // leaving settings as found.
        tilt(1, 1);
        hat(PovDirection.north);
        hat(PovDirection.west);
        assertEquals(lights, SettingsController.isLightsEnabled());
        // Button 1 leaves settings and returns to the same GameScreen instance, not a new one.
        press(1);
        assertTrue(game.getScreen() == level);

        // Two north steps go from SETTINGS back to RESUME, and button 0 unpauses.
        hat(PovDirection.north);
        hat(PovDirection.north);
        assertTrue(textButton("RESUME").isChecked());
        press(0);
        assertFalse((Boolean) field(level, "pausedFlag"));
        assertNull(weapons().getPickedWeapon());
    }
}
