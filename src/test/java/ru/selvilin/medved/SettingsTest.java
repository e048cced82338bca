/*
 * Exercises the four settings rows, reached either from the start screen or from a paused level.
 * Toggle rows are clicked directly. Volume rows are changed through arrow buttons fetched by
 * reflection after the row is hovered. Each change is checked in SettingsController and also in a
 * fresh Preferences object read from the test preferences file, which shows the value was written
 * out. The level tests then inspect particle, rain, light and music objects to see each setting
 * take effect there.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import java.io.File;

import ru.selvilin.medved.hud.EnterContainer;
import ru.selvilin.medved.hud.Rain;
import ru.selvilin.medved.hud.VolumePicker;
import ru.selvilin.medved.screens.SettingsScreen;
import ru.selvilin.medved.screens.StartScreen;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.settings.SettingsController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends GameTest {

    /** The settings rows in screen order: particles, lights, music, sounds. */
    static Array<EnterContainer> rows() {
        // The actor tree is walked inside a GL task, the same thread the render loop uses for
        // scene2d.
        return gl(() -> {
            Array<EnterContainer> rows = new Array<>();
            for (Actor a : all(inputStages().first().getRoot()))
                if (a instanceof EnterContainer) rows.add((EnterContainer) a);
            return rows;
        });
    }

    /** What a restarted game would read back. */
    static Preferences stored() {
        // A new Preferences instance on the same file reads what was written there, not the
        // controller's values in memory.
        return new Lwjgl3Preferences(new Lwjgl3FileHandle(new File("target/test-prefs/settings"), Files.FileType.Absolute));
    }

    /** Hovering a row makes it the active one and shows its arrows; then the arrow is clicked. */
    static void clickArrow(EnterContainer row, String arrow, int times) {
        hover(row);
        // The arrows are fields of the row's picker, read by name through reflection.
        ImageButton button = field(row.getActor(), arrow);
        for (int i = 0; i < times; i++) click(button);
    }

    @Test
    public void settingsFromStartChangeEveryRowKeepThemAndGoBack() {
        click(styledButton("optionsButton"));
        assertTrue(game.getScreen() instanceof SettingsScreen);
        Array<EnterContainer> rows = rows();
        assertEquals(4, rows.size);

        // The check compares against the value read just before the click, so it holds whichever
        // state the stored settings started in.
        boolean particles = SettingsController.isParticlesEnabled();
        click(rows.get(0).getActor());
        assertEquals(!particles, SettingsController.isParticlesEnabled());
        assertEquals(!particles, stored().getBoolean("particles_key"));

        boolean lights = SettingsController.isLightsEnabled();
        click(rows.get(1).getActor());
        assertEquals(!lights, SettingsController.isLightsEnabled());
        assertEquals(!lights, stored().getBoolean("lights_key"));

        // Eleven steps up reach the 100 ceiling from any start, and one step down must then give
        // 90. For example, from 40 the steps go 50 up to 100 and then stay at 100.
        clickArrow(rows.get(2), "rightArrow", 11);
        clickArrow(rows.get(2), "leftArrow", 1);
        assertEquals(90, SettingsController.getMusicVolume());
        assertEquals(90, stored().getInteger("music_volume_key"));

        clickArrow(rows.get(3), "leftArrow", 11);
        assertEquals(0, SettingsController.getSoundsVolume());
        // Clicking the picker's child at index 5 must set the volume straight from 0 to 50.
        click(((VolumePicker) rows.get(3).getActor()).getChildren().get(5));
        assertEquals(50, SettingsController.getSoundsVolume());
        assertEquals(50, stored().getInteger("sounds_volume_key"));

        click(styledButton("backButton"));
        assertTrue(game.getScreen() instanceof StartScreen);
        textButton("START");
    }

    @Test
    public void aRowChangesOnlyItsOwnSettingAndVolumeStopsAtTheEnds() {
        click(styledButton("optionsButton"));
        Array<EnterContainer> rows = rows();
        boolean particles = SettingsController.isParticlesEnabled();
        boolean lights = SettingsController.isLightsEnabled();
        int sounds = SettingsController.getSoundsVolume();

        // Twelve steps each way overshoot the range, so the value must clamp at 100 and at 0.
        clickArrow(rows.get(2), "rightArrow", 12);
        assertEquals(100, SettingsController.getMusicVolume());
        clickArrow(rows.get(2), "leftArrow", 12);
        assertEquals(0, SettingsController.getMusicVolume());
        assertEquals(0, stored().getInteger("music_volume_key"));

        assertEquals(particles, SettingsController.isParticlesEnabled());
        assertEquals(lights, SettingsController.isLightsEnabled());
        assertEquals(sounds, SettingsController.getSoundsVolume());
        // Puts music back at 100, ten steps up from 0, so the stored file does not keep it at
        // zero.
        clickArrow(rows.get(2), "rightArrow", 10);
    }

    @Test
    public void settingsFromThePausedLevelTurnMusicParticlesAndLightsOffAndOnThere() {
        gl(() -> {
            // Fixes a known start on the GL thread before the level loads, so each toggle below
            // has a known direction.
            SettingsController.updateFlags(true, true, 100, 100);
            return null;
        });
        LevelTest.startLevel(1);
        GameScreen level = (GameScreen) game.getScreen();
        // These objects are captured once and checked after each settings visit, so the assertions
        // look at the instances the level keeps using.
        Object lights = field(GameStage.instance, "lightController");
        Rain rain = find("rain", a -> a instanceof Rain);
        Music music = field(MusicManager.instance, "backgroundMusic");
        click(styledButton("pauseButton"));

        click(textButton("SETTINGS"));
        click(rows().get(0).getActor());
        click(rows().get(1).getActor());
        // Ten steps down from 100 bring music to 0, which must stop the background track.
        clickArrow(rows().get(2), "leftArrow", 10);
        click(styledButton("backButton"));
        assertSame(level, game.getScreen());
        assertNull(field(field(Particles.class, "instance"), "effects"));
        assertNull(field(rain, "effect"));
        assertFalse((Boolean) field(lights, "lightsOn"));
        assertFalse(music.isPlaying());

        click(textButton("SETTINGS"));
        click(rows().get(0).getActor());
        click(rows().get(1).getActor());
        clickArrow(rows().get(2), "rightArrow", 10);
        click(styledButton("backButton"));
        assertSame(level, game.getScreen());
        assertNotNull(field(field(Particles.class, "instance"), "effects"));
        assertNotNull(field(rain, "effect"));
        assertTrue((Boolean) field(lights, "lightsOn"));
        assertTrue(music.isPlaying());
        click(textButton("RESUME"));
        assertFalse((Boolean) field(level, "pausedFlag"));
    }

    @Test
    public void lightsTurnedOnAndOffInOneVisitLeaveNoTriggerThatTakesTheWalkingHero() {
        gl(() -> {
            SettingsController.updateFlags(true, false, 100, 100);
            return null;
        });
        LevelTest.startLevel(0);
        GameScreen level = (GameScreen) game.getScreen();
        click(styledButton("pauseButton"));
        click(textButton("SETTINGS"));
        click(rows().get(1).getActor());
        click(rows().get(1).getActor());
        click(styledButton("backButton"));
        // S is held down before RESUME and released half a second later, so the hero is walking
        // from the moment the level runs. The level must still be the current screen afterwards,
        // with lights off.
        key(GLFW.GLFW_KEY_S, true);
        click(textButton("RESUME"));
        seconds(0.5f);
        key(GLFW.GLFW_KEY_S, false);
        assertSame(level, game.getScreen());
        assertFalse((Boolean) field(field(GameStage.instance, "lightController"), "lightsOn"));
    }
}
