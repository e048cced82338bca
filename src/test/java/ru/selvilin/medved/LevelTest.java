/*
 * Plays the levels through keyboard, mouse and menu clicks, then checks the game by reading
 * private fields by reflection. Static helpers do the common steps: start a level from the start
 * screen, wait for its GameScreen, move the hero by setting its physics body, and point the mouse
 * at world coordinates. Other helpers read the HUD ammo text and weapon icon and collect every map
 * object; GamepadTest reuses several of them. Reads of live game objects are wrapped in gl calls
 * from GameTest. The tests cover loading, movement, shooting and reloading, pickups, doors,
 * lights, pausing and moving on between levels.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.hero.WeaponsWrapper;
import ru.selvilin.medved.hud.BulletsHUD;
import ru.selvilin.medved.hud.Healthbar;
import ru.selvilin.medved.hud.Rain;
import ru.selvilin.medved.hud.StatusPanel;
import ru.selvilin.medved.lights.LightController;
import ru.selvilin.medved.screens.LoadScreen;
import ru.selvilin.medved.screens.SettingsScreen;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;
import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.terrain.layers.Ammo;
import ru.selvilin.medved.terrain.layers.Door;
import ru.selvilin.medved.terrain.layers.Machinegun;
import ru.selvilin.medved.terrain.layers.ObjectsLayer;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LevelTest extends GameTest {

    /**
     * Indexes match the game's level numbers: the first test asserts that
     * eventController.levelNumber equals the index clicked.
     */
    static final String[] LEVELS = {"LAB LEVEL", "STREET LEVEL", "MASSACRE"};

    @Before
    public void particlesLightsAndSoundOn() {
        gl(() -> {
            // Sets the same settings before each test, so a test that changed lights or volume
            // does not affect the next.
            SettingsController.updateFlags(true, true, 100, 100);
            return null;
        });
    }

    /** From the start screen through the menu; returns with the level's GameScreen running. */
    static void startLevel(int level) {
        click(textButton("START"));
        click(textButton(LEVELS[level]));
        waitForGameScreen();
    }

    static void waitForGameScreen() {
        // Waits at most ten frames for the GameScreen and fails if it has not appeared. Three more
        // frames then run so that the stage, hero and HUD exist before callers read them.
        for (int i = 0; i < 10 && !(game.getScreen() instanceof GameScreen); i++) frames(1);
        assertTrue(game.getScreen() instanceof GameScreen);
        frames(3);
    }

    static Hero hero() {
        // Only valid while a level is running, because the hero is read from GameStage.instance.
        return field(GameStage.instance, "hero");
    }

    static WeaponsWrapper weapons() {
        return field(hero(), "weaponsWrapper");
    }

    static float heroX() {
        return gl(() -> hero().getX());
    }

    /** Puts the hero's body at a map position, as if it had walked there. */
    static void teleport(float x, float y) {
        gl(() -> {
            // setTransform moves the body with angle 0. The four frames afterwards let physics
            // contacts and sensors at the new place fire, such as pickups, hints and level exits.
            Body body = field(field(hero(), "physicBodyWrapper"), "body");
            body.setTransform(x, y, 0);
            return null;
        });
        frames(4);
    }

    /** Moves the pointer to a point of the world. */
    static void aimAt(float x, float y) {
        // project returns screen coordinates with y measured from the bottom. 600 - v.y converts
        // this to window coordinates measured from the top, for a 600-pixel-high window; a point
        // projected to y 450 becomes mouse y 150.
        Vector3 v = gl(() -> GameStage.instance.getCamera().project(new Vector3(x, y, 0)));
        mouseMove(v.x, 600 - v.y);
        frames(2);
    }

    /**
     * The key is held for the given span of game time, not a number of frames.
     */
    static void hold(int glfwKey, float seconds) {
        key(glfwKey, true);
        seconds(seconds);
        key(glfwKey, false);
    }

    static String ammoText() {
        // The label shows magazine/reserve, for example "27/60".
        return gl(() -> ((Label) field(field(BulletsHUD.class, "instance"), "label")).getText().toString());
    }

    static String weaponIcon() {
        return gl(() -> {
            Image image = field(field(BulletsHUD.class, "instance"), "image");
            // A region's toString is compared with atlas names such as "ak47_icon" and
            // "pistol_icon".
            return ((TextureRegionDrawable) image.getDrawable()).getRegion().toString();
        });
    }

    static Array<Actor> objects() {
        return gl(() -> {
            Array<Actor> out = new Array<>();
            // regions is a grid of groups. Their children are copied into a new array, so its size
            // does not change when the map later removes objects.
            for (Group[] column : (Group[][]) field(ObjectsLayer.instance, "regions"))
                for (Group region : column) out.addAll(region.getChildren());
            return out;
        });
    }

    @Test
    public void eachLevelLoadsBehindTheLogoAndStartsTheMusic() {
        for (int level = 0; level < LEVELS.length; level++) {
            click(textButton("START"));
            // pressAndRelease is used rather than click so the screen can be checked while it is
            // still the LoadScreen.
            pressAndRelease(textButton(LEVELS[level]));
            assertTrue(game.getScreen() instanceof LoadScreen);
            waitForGameScreen();
            assertEquals(level, (int) gl(() -> (Integer) field(field(hero(), "eventController"), "levelNumber")));
            Music music = field(MusicManager.instance, "backgroundMusic");
            assertTrue(music.isPlaying());
            // Returns to the start screen so the next loop iteration can click START again.
            backToStart();
        }
    }

    @Test
    public void heroWalksStopsAtWallsTurnsToTheMouseAndTheCameraFollows() {
        startLevel(0);
        float startX = heroX();
        // One second of D must move the hero more than 1.5 units to the right.
        hold(GLFW.GLFW_KEY_D, 1f);
        assertTrue(heroX() > startX + 1.5f);
        float cameraX = gl(() -> GameStage.instance.getCamera().position.x);
        // One second after jumping to x 24, the camera must be within 2.5 of it and more than 10
        // past where it was.
        teleport(24f, 8f);
        seconds(1f);
        assertEquals(24f, gl(() -> GameStage.instance.getCamera().position.x), 2.5f);
        assertTrue(gl(() -> GameStage.instance.getCamera().position.x) > cameraX + 10f);
        teleport(4f, 8f);

        // Three seconds of walking left from x 4 must stop between 1.2 and 2, where a wall holds
        // the hero.
        hold(GLFW.GLFW_KEY_LEFT, 3f);
        assertTrue("x " + heroX(), heroX() > 1.2f && heroX() < 2f);

        Object skeleton = field(field(hero(), "skeletonWrapper"), "skeleton");
        aimAt(heroX() + 3, 7.8f);
        // The skeleton's class is not imported, so getFlipX is called by reflection. Aiming right
        // must flip it and aiming left must not.
        assertTrue(gl(() -> (Boolean) skeleton.getClass().getMethod("getFlipX").invoke(skeleton)));
        aimAt(heroX() - 3, 7.8f);
        assertFalse(gl(() -> (Boolean) skeleton.getClass().getMethod("getFlipX").invoke(skeleton)));
    }

    @Test
    public void shootingFiresFromTheMuzzleWithShellsImpactsKickAndCountdown() {
        startLevel(0);
        aimAt(heroX() + 6, 7.8f);
        Weapon ak = weapons().getMainWeapon();
        mouseButton(true);
        // After only 0.05 s of fire, bullets are already in unsortedActors and particle effects
        // have started.
        seconds(0.05f);
        Actor muzzle = field(weapons(), "muzzle");
        // The children are copied so later frames cannot change the array that is checked.
        Array<Actor> bullets = gl(() -> new Array<>(((Group) field(GameStage.instance, "unsortedActors")).getChildren()));
        assertTrue(bullets.size > 0);
        assertTrue(muzzle.getX() > heroX() + 0.4f);
        assertTrue(bullets.first().getX() > muzzle.getX());
        assertTrue(gl(() -> ((Array<?>) field(field(Particles.class, "instance"), "effects")).size) > 0);
        boolean flashed = false;
        // The flash is visible for only some frames, so up to 20 frames are checked one at a time.
        for (int i = 0; i < 20 && !flashed; i++) {
            frames(1);
            flashed = muzzle.isVisible();
        }
        assertTrue(flashed);
        Actor shakeActor = field(field(CameraController.class, "instance"), "shakeActor");
        // Firing adds actions to the camera's shake actor.
        assertTrue(gl(() -> shakeActor.getActions().size) > 0);
        seconds(0.3f);
        mouseButton(false);
        assertTrue(ak.bulletsMazagineAmount < 30);
        // The reserve is untouched while firing, so a magazine of 27 must read "27/60".
        assertEquals(ak.bulletsMazagineAmount + "/60", ammoText());

        aimAt(heroX() - 3, 7.8f);
        mouseButton(true);
        // An impact lasts a tenth of a second, so it is looked for on every frame of the burst.
        boolean impact = false;
        for (int i = 0; i < 40 && !impact; i++)
            impact = gl(() -> ((Array<?>) field(field(VisualEffectsController.class, "instance"), "descArray")).size) > 0;
        mouseButton(false);
        assertTrue(impact);
    }

    @Test
    public void reloadByKeyAndByItselfWhenTheMagazineEmpties() {
        startLevel(0);
        aimAt(heroX() - 3, 7.8f);
        Weapon ak = weapons().getMainWeapon();
        mouseButton(true);
        seconds(0.35f);
        mouseButton(false);
        // Here fired is the number of rounds spent. After R, the magazine is back to 30 and the
        // reserve is 60 - fired: with 7 fired, the reserve is 53 and the text reads "30/53".
        int fired = 30 - ak.bulletsMazagineAmount;
        assertTrue(fired > 0);
        tap(GLFW.GLFW_KEY_R);
        seconds(1.2f);
        assertEquals(30, ak.bulletsMazagineAmount);
        assertEquals(60 - fired, ak.outBulletsAmount);
        assertEquals("30/" + (60 - fired), ammoText());

        // With one round left, holding fire empties the magazine and a reload follows with no key.
        // Another 30 leave the reserve, for example 53 becomes 23.
        ak.bulletsMazagineAmount = 1;
        mouseButton(true);
        seconds(0.3f);
        mouseButton(false);
        seconds(1.2f);
        assertEquals(30, ak.bulletsMazagineAmount);
        assertEquals(60 - fired - 30, ak.outBulletsAmount);
    }

    @Test
    public void swapBetweenRifleAndPistolChangesTheReadoutIcon() {
        startLevel(0);
        assertEquals("ak47_icon", weaponIcon());
        tap(GLFW.GLFW_KEY_Q);
        seconds(0.8f);
        assertTrue(weapons().getMainWeapon().isPistol());
        assertEquals("pistol_icon", weaponIcon());
        // The pistol starts with 8 in the magazine and 24 in reserve.
        assertEquals("8/24", ammoText());
        tap(GLFW.GLFW_KEY_Q);
        seconds(0.8f);
        assertEquals("ak47_icon", weaponIcon());
    }

    @Test
    public void dodgeThrowsTheHeroAlongItsRun() {
        startLevel(0);
        // Running down with S held, SPACE dodges along the run. The hero must drop more than 1.2
        // units in 0.3 s, and dodgeTime must clear within another 0.6 s.
        key(GLFW.GLFW_KEY_S, true);
        seconds(0.2f);
        float y = gl(() -> hero().getY());
        tap(GLFW.GLFW_KEY_SPACE);
        Object skeletonWrapper = field(hero(), "skeletonWrapper");
        assertNotNull(field(skeletonWrapper, "dodgeTime"));
        seconds(0.3f);
        key(GLFW.GLFW_KEY_S, false);
        assertTrue(gl(() -> hero().getY()) < y - 1.2f);
        seconds(0.6f);
        assertNull(field(skeletonWrapper, "dodgeTime"));
    }

    @Test
    public void ammoIsPickedUpAndAMedkitStaysAtFullHealth() {
        startLevel(0);
        int items = objects().size;
        Weapon ak = weapons().getMainWeapon();
        Weapon pistol = weapons().getPantsWeapon();
        int reserve = ak.outBulletsAmount + pistol.outBulletsAmount;
        // An ammo box lies at this spot and disappears on contact. Either ammo type's amount is
        // accepted, because the test does not fix which kind the box is.
        teleport(5.25f, 5.1f);
        assertEquals(items - 1, objects().size);
        int gained = ak.outBulletsAmount + pistol.outBulletsAmount - reserve;
        assertTrue(gained == Ammo.AmmoType.SMG.amount || gained == Ammo.AmmoType.Pistol.amount);

        // A medkit lies here. It stays while health is full and is taken after the 30-point loss,
        // which leaves curLife at 90.
        teleport(5.25f, 10.1f);
        seconds(0.2f);
        assertEquals(items - 1, objects().size);
        gl(() -> Healthbar.substractLife(30));
        seconds(0.2f);
        assertEquals(items - 2, objects().size);
        assertEquals(90f, (float) gl(() -> field(Healthbar.instance, "curLife")), 0.01f);
    }

    @Test
    public void machineGunIsTakenWithEUnderItsHintAndDroppedWithQ() {
        startLevel(0);
        teleport(9.25f, 7.6f);
        // Standing at the gun shows a hint, and E takes it. The readout then shows the machine gun
        // with 100 in the magazine and no reserve.
        assertTrue(gl(() -> HintsLayer.instance.getChildren().size) > 0);
        tap(GLFW.GLFW_KEY_E);
        frames(2);
        Weapon picked = weapons().getPickedWeapon();
        assertNotNull(picked);
        assertEquals("machinegun_icon", weaponIcon());
        assertEquals("100/0", ammoText());
        seconds(0.7f);

        // Q drops the carried gun within one unit of where the hero stands and brings back the
        // rifle icon.
        teleport(3, 7.6f);
        tap(GLFW.GLFW_KEY_Q);
        assertNull(weapons().getPickedWeapon());
        assertEquals("ak47_icon", weaponIcon());
        boolean dropped = false;
        for (Actor a : objects()) dropped |= a instanceof Machinegun && Math.abs(a.getX() - 3) < 1f;
        assertTrue(dropped);
    }

    @Test
    public void leavingTheLevelRightAfterTakingTheMachineGunOutlivesItsPressedHint() {
        startLevel(0);
        teleport(9.25f, 7.6f);
        tap(GLFW.GLFW_KEY_E);
        // The timer is held while the level is left, so its task runs after that however slow
        // the frames are here.
        gl(() -> {
            Timer.instance().stop();
            return null;
        });
        // The layer is saved before leaving, so it can still be examined after the level is gone.
        HintsLayer layer = HintsLayer.instance;
        pressAndRelease(styledButton("pauseButton"));
        pressAndRelease(textButton("MENU"));
        gl(() -> {
            Timer.instance().start();
            return null;
        });
        seconds(0.6f);
        assertTrue(game.getScreen() instanceof MenuScreen);
        // The task of the disposed layer did nothing: its pressed hint is still there.
        assertEquals(1, (int) gl(() -> layer.getChildren().size));
    }

    @Test
    public void aLockedDoorShowsItsCardAndOpensOnlyAfterItsKey() {
        startLevel(0);
        Door door = null;
        // Only doors left of x 17 count; if several match, the last one found is kept.
        for (Actor a : objects()) if (a instanceof Door && a.getX() < 17) door = (Door) a;
        assertNotNull(door);
        // At x 15 the door shows its hint and is still locked. The key card at (13.25, 9.1)
        // unlocks it, yet it opens only when the hero returns near it. It is removed 2.6 s later,
        // and then the hero can pass x 17.5.
        teleport(15f, 7.9f);
        assertTrue(gl(() -> HintsLayer.instance.getChildren().size) > 0);
        assertTrue((Boolean) field(door, "locked"));
        teleport(13.25f, 9.1f);
        assertFalse((Boolean) field(door, "locked"));
        teleport(10f, 7.9f);
        assertFalse(((Actor) field(door, "moveActor")).hasActions());
        teleport(15f, 7.9f);
        assertTrue(((Actor) field(door, "moveActor")).hasActions());
        seconds(2.6f);
        assertNull(door.getParent());
        teleport(18f, 7.9f);
        seconds(0.3f);
        assertTrue(heroX() > 17.5f);
    }

    @Test
    public void lightsComeOnNearTheHeroAndTheRedOneBlinks() {
        startLevel(0);
        // The lights label counts active light triggers: 2 at the start, and active.size after
        // moving to the blinking light.
        StatusPanel panel = field(game, "statusPanel");
        Label lights = field(panel, "lightsLabel");
        Array<?> active = field(field(GameStage.instance, "lightController"), "activeTriggers");
        // The blinking light's trigger, while it is lit; null while it is not.
        GlTask<Object> blinker = () -> {
            for (Object trigger : active)
                if (field(field(trigger, "lightDesc"), "blinkIntervals") != null) return trigger;
            return null;
        };
        assertEquals("LIGHTS: 2", gl(() -> lights.getText().toString()));
        assertNull(gl(blinker));
        teleport(33.5f, 8f);
        seconds(1.2f);
        assertNotNull(gl(blinker));
        assertEquals("LIGHTS: " + active.size, gl(() -> lights.getText().toString()));
        boolean on = false, off = false;
        // Sixty samples, each in its own gl call, must see the light both culled and unculled.
        for (int i = 0; i < 60; i++) {
            boolean culled = gl(() -> field(field(blinker.run(), "light"), "culled"));
            on |= !culled;
            off |= culled;
        }
        assertTrue(on && off);

        // In, out and in again within the physics steps of one slow frame: one light is taken,
        // and it goes back once the hero has left.
        teleport(4f, 8f);
        seconds(1.2f);
        assertNull(gl(blinker));
        // The free count of the pool is the baseline. Entering, leaving and entering again within
        // fixedUpdate steps with no frame between must take exactly one light, and leaving must
        // give it back.
        int free = gl(() -> LightController.lightPointPool.getFree());
        gl(() -> {
            Body body = field(field(hero(), "physicBodyWrapper"), "body");
            for (float x : new float[] {33.5f, 33.5f, 4f, 33.5f, 33.5f}) {
                body.setTransform(x, 8f, 0);
                GameStage.instance.fixedUpdate();
            }
            return null;
        });
        frames(2);
        assertEquals(free - 1, (int) gl(() -> LightController.lightPointPool.getFree()));
        teleport(4f, 8f);
        seconds(1.2f);
        assertNull(gl(blinker));
        assertEquals(free, (int) gl(() -> LightController.lightPointPool.getFree()));
    }

    @Test
    public void rainFallsOnTheStreetLevelAndTabShowsThePhysicsView() {
        // Level 1 is the street level. The Rain actor is searched for across the whole HUD stage
        // tree, and its effect must be set.
        startLevel(1);
        Rain rain = null;
        for (Actor a : gl(() -> all(((Stage) field(game.getScreen(), "hudStage")).getRoot())))
            if (a instanceof Rain) rain = (Rain) a;
        assertNotNull(rain);
        assertNotNull(field(rain, "effect"));

        assertFalse((Boolean) field(GameStage.instance, "worldDebugRender"));
        // Each TAB press toggles the physics debug view.
        tap(GLFW.GLFW_KEY_TAB);
        assertTrue((Boolean) field(GameStage.instance, "worldDebugRender"));
        tap(GLFW.GLFW_KEY_TAB);
        assertFalse((Boolean) field(GameStage.instance, "worldDebugRender"));
    }

    @Test
    public void pauseFreezesTheWorldAndItsMenuResumesRestartsOpensSettingsAndLeaves() {
        startLevel(0);
        click(styledButton("pauseButton"));
        assertTrue((Boolean) field(game.getScreen(), "pausedFlag"));
        float x = heroX();
        // While paused, half a second of D must leave the hero within 0.01 of where it was.
        hold(GLFW.GLFW_KEY_D, 0.5f);
        assertEquals(x, heroX(), 0.01f);
        click(textButton("RESUME"));
        assertFalse((Boolean) field(game.getScreen(), "pausedFlag"));

        click(styledButton("pauseButton"));
        GameScreen level = (GameScreen) game.getScreen();
        click(textButton("SETTINGS"));
        assertTrue(game.getScreen() instanceof SettingsScreen);
        // Back from settings returns to the same screen instance, still paused.
        click(styledButton("backButton"));
        assertTrue(game.getScreen() == level);
        assertTrue((Boolean) field(level, "pausedFlag"));
        // RESTART goes through the LoadScreen and ends on a new GameScreen instance.
        pressAndRelease(textButton("RESTART"));
        assertTrue(game.getScreen() instanceof LoadScreen);
        waitForGameScreen();
        assertTrue(game.getScreen() != level);

        click(styledButton("pauseButton"));
        click(textButton("MENU"));
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void finishingLevelsLeadsOnAndTheLastBackToTheMenu() {
        startLevel(0);
        // Each position is a level's exit. Levels 0 and 1 lead to the next level, and the exit of
        // level 2 leads to the menu.
        teleport(46f, 8f);
        waitForGameScreen();
        assertEquals(1, (int) gl(() -> (Integer) field(field(hero(), "eventController"), "levelNumber")));
        teleport(22f, 17f);
        waitForGameScreen();
        assertEquals(2, (int) gl(() -> (Integer) field(field(hero(), "eventController"), "levelNumber")));
        teleport(20f, 21f);
        for (int i = 0; i < 10 && !(game.getScreen() instanceof MenuScreen); i++) frames(1);
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void ammoGoesToTheWeaponOfItsTypeAndReloadTakesOnlyWhatIsMissing() {
        startLevel(0);
        WeaponsWrapper wrapper = weapons();
        Weapon ak = wrapper.getMainWeapon();
        Weapon pistol = wrapper.getPantsWeapon();
        gl(() -> {
            // Pistol ammo adds 8 only to the pistol's reserve, making 24 + 8 = 32, and the rifle
            // stays at 60. SMG ammo then raises the rifle from 60 to 90.
            wrapper.appendAmmo(Ammo.AmmoType.Pistol);
            return null;
        });
        assertEquals(24 + 8, pistol.outBulletsAmount);
        assertEquals(60, ak.outBulletsAmount);
        gl(() -> {
            wrapper.appendAmmo(Ammo.AmmoType.SMG);
            return null;
        });
        assertEquals(90, ak.outBulletsAmount);

        // With 25 in the magazine, 5 are missing, but the reserve holds only 3. The reload moves
        // those 3, giving 28 in the magazine and 0 in reserve.
        ak.bulletsMazagineAmount = 25;
        ak.outBulletsAmount = 3;
        gl(() -> {
            wrapper.reload();
            return null;
        });
        assertEquals(28, ak.bulletsMazagineAmount);
        assertEquals(0, ak.outBulletsAmount);
    }
}
