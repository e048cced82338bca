/*
 * Holds four user settings (particles, lights, music volume and sound volume) loaded from the
 * libGDX preferences store named "settings", and exposes them through static methods that all go
 * through one static instance. The constructor must run before any static call. After dispose the
 * instance is null, so static calls made then would throw a NullPointerException. Changes are
 * written back to the preferences and broadcast to observers registered through the base class.
 */
package ru.selvilin.medved.settings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;

public class SettingsController extends SettingsObservable implements Disposable {

    private static final String particlesKey = "particles_key";
    private static final String lightsKey = "lights_key";
    private static final String musicVolumeKey = "music_volume_key";
    private static final String soundsVolumeKey = "sounds_volume_key";

    /**
     * Set by the constructor and cleared by dispose; if the constructor runs more than once, the
     * newest controller replaces the earlier one.
     */
    private static SettingsController instance;

    private Preferences prefs;

    private boolean showParticles;
    private boolean showLights;
    private int musicVolume;
    private int soundsVolume;

    public SettingsController() {
        prefs = Gdx.app.getPreferences("settings");
        instance = this;

        showParticles = prefs.getBoolean(particlesKey, true);
        // Lights default to on everywhere except WebGL builds; a stored value overrides this
        // default.
        showLights = prefs.getBoolean(lightsKey, Gdx.app.getType() != Application.ApplicationType.WebGL);
        musicVolume = prefs.getInteger(musicVolumeKey, 100);
        soundsVolume = prefs.getInteger(soundsVolumeKey, 100);

        // Paired with removeDisposeListener in dispose.
        MainClass.addDisposeListener(this);
    }

    @Override
    public void dispose() {
        MainClass.removeDisposeListener(this);
        instance = null;
    }

    /**
     * A null argument leaves that setting untouched. Non-null values are compared after unboxing,
     * and only those that differ are stored in the fields and put into prefs. For example,
     * updateFlags(null, false, 80, null) with lights on and music at 100 changes two settings and
     * leaves particles and sounds as they were.
     */
    public static void updateFlags(Boolean showParticles, Boolean showLights, Integer musicVolume, Integer soundsVolume) {
        boolean dirtyFlag = false;

        if (showParticles!=null && instance.showParticles!=showParticles) {
            instance.showParticles = showParticles;
            instance.prefs.putBoolean(particlesKey, showParticles);
            dirtyFlag = true;
        }

        if (showLights!=null && instance.showLights!=showLights) {
            instance.showLights = showLights;
            instance.prefs.putBoolean(lightsKey, showLights);
            dirtyFlag = true;
        }

        if (musicVolume!=null && instance.musicVolume!=musicVolume) {
            instance.musicVolume = musicVolume;
            instance.prefs.putInteger(musicVolumeKey, musicVolume);
            dirtyFlag = true;
        }

        if (soundsVolume!=null && instance.soundsVolume!=soundsVolume) {
            instance.soundsVolume = soundsVolume;
            instance.prefs.putInteger(soundsVolumeKey, soundsVolume);
            dirtyFlag = true;
        }


        // Observers and the flush run once per call, and only if at least one value changed;
        // observers already see the new values because the fields were updated above.
        if (dirtyFlag) {
            instance.notifyObservers();
            instance.prefs.flush();
        }
    }

    public static boolean isParticlesEnabled() {
        return instance.showParticles;
    }

    public static boolean isLightsEnabled() {
        return instance.showLights;
    }

    public static int getMusicVolume() {
        return instance.musicVolume;
    }

    public static int getSoundsVolume() {
        return instance.soundsVolume;
    }

    public static void addObserver(SettingsObservable.SettingsObserver observer) {
        instance.addSettingsObserver(observer);
    }

    public static void removeObserver(SettingsObservable.SettingsObserver observer) {
        instance.removeSettingsObserver(observer);
    }

}
