/*
 * Reads sound effect descriptions from the audio.json of one quality folder, chosen by platform,
 * and plays them at the volumes set in settings. The constructor fills each effect's file paths
 * and pitch range; getGameSoundNames and getMusicSoundNames give the paths to load, and
 * createGameAudio then fetches the loaded sounds and music from ResourceManager. play picks a
 * random variant of an effect at a random pitch, and playMusic starts the looping background
 * music; both need createGameAudio to have run. settingsChanged keeps volumes current, starting or
 * stopping music when its volume changes, and freeGameAudio drops the references until audio is
 * created again.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;

import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.settings.SettingsObservable;

public class MusicManager implements Disposable, SettingsObservable.SettingsObserver {

    public enum SFX {
        PistolShot, Ak47Shot, WeaponChange, PistolReload, Ak47Reload, DoorOpen,
        AmmoPickup, KeyPickup, BloodSplash, HeroPain, Step;

        /**
         * Cached once so loops do not build a new array on each values() call.
         */
        private static SFX[] values = SFX.values();

        /**
         * Per-constant state set by MusicManager: soundNames in its constructor, sounds in
         * createGameAudio.
         */
        private String[] soundNames;
        private Sound[] sounds;
        private float minPitch;
        private float maxPitch;

        public Sound getRandomSound(){

            // MathUtils.random(int) includes its bound, so any of the variants can be chosen.
            int index = MathUtils.random(sounds.length - 1);
            return sounds[index];
        }

        public float getRandomPitch(){
            return MathUtils.random(minPitch, maxPitch);
        }
    }

    public static MusicManager instance;

    private Music backgroundMusic;
    private final String qualityLevel;
    private int musicVolume;
    private int soundsVolume;

    public MusicManager(){

        // Every platform except desktop, or any run that forces it, uses the a2 folder; unless the
        // ignore flag is set, having the other folder's audio.json present stops startup with an
        // exception.
        if(Gdx.app.getType() != Application.ApplicationType.Desktop || SuperClass.forceA2Assets){
            qualityLevel = "a2_quality/";

            if(!SuperClass.ignoreMultipleResources && Gdx.files.internal("a1_quality/audio.json").exists()){
                throw new RuntimeException("only one resources set is allowed");
            }

        } else {
            qualityLevel = "a1_quality/";

            if(!SuperClass.ignoreMultipleResources && Gdx.files.internal("a2_quality/audio.json").exists()){
                throw new RuntimeException("only one resources set is allowed");
            }
        }

        JsonValue json = new JsonReader().parse(Gdx.files.internal(qualityLevel + "audio.json"));

        // Every one of the eleven SFX constants is parsed here; createGameAudio reads soundNames
        // of each, so a new constant must get a line too.
        parseSound(SFX.PistolShot, json.get("Pistol_Shoot"));
        parseSound(SFX.PistolReload, json.get("Pistol_Reload"));

        parseSound(SFX.Ak47Shot, json.get("SMG_Shoot"));
        parseSound(SFX.Ak47Reload, json.get("SMG_Reload"));

        parseSound(SFX.WeaponChange, json.get("Switch_Weapon"));
        parseSound(SFX.DoorOpen, json.get("Futuristic_door_open"));
        parseSound(SFX.AmmoPickup, json.get("Ammo_pickup"));
        parseSound(SFX.BloodSplash, json.get("Bloody_splash"));
        parseSound(SFX.HeroPain, json.get("Take_Damage"));
        parseSound(SFX.Step, json.get("Footsteps"));
        parseSound(SFX.KeyPickup, json.get("Keycard_pickup"));

        // Set only after parsing succeeds, so a failed load leaves no instance.
        instance = this;

        SettingsController.addObserver(this);
        musicVolume = SettingsController.getMusicVolume();
        soundsVolume = SettingsController.getSoundsVolume();
    }

    private void parseSound(SFX sound, JsonValue node) {
        // Each path gets the quality folder in front, e.g. "shot.wav" becomes
        // "a1_quality/shot.wav".
        sound.soundNames = node.get("audio").asStringArray();

        for (int i = 0; i < sound.soundNames.length; i++){
            sound.soundNames[i] = qualityLevel + sound.soundNames[i];
        }

        JsonValue pitchNode = node.get("pitch");
        sound.minPitch = pitchNode.getFloat("minimum");
        sound.maxPitch = pitchNode.getFloat("maximum");
    }

    public void createGameAudio(){

        for (SFX sfx : SFX.values) {

            sfx.sounds = new Sound[sfx.soundNames.length];

            for (int i = 0; i < sfx.soundNames.length; i++){
                sfx.sounds[i] = ResourceManager.getSound(sfx.soundNames[i]);

                sfx.sounds[i].play(0f);
                sfx.sounds[i].stop();
            }
        }

        backgroundMusic = ResourceManager.getMusic(qualityLevel + "music/background.mp3");
        backgroundMusic.setLooping(true);
    }

    public void freeGameAudio(){

        for (SFX sfx : SFX.values) {

            for (int i = 0; i < sfx.soundNames.length; i++){
                sfx.sounds[i] = null;
            }

            sfx.sounds = null;
        }

        backgroundMusic = null;
    }

    public String[] getGameSoundNames() {

        // A set, so a file shared by several effects is listed and loaded once.
        ObjectSet<String> set = new ObjectSet<>(SFX.values.length);

        for (SFX sfx : SFX.values) {
            for (String name : sfx.soundNames) {
                set.add(name);
            }
        }

        Array<String> list = new Array<>(set.size);

        for (String value : set) {
            list.add(value);
        }

        return list.toArray(String.class);
    }

    public String[] getMusicSoundNames() {
        return new String[]{qualityLevel + "music/background.mp3"};
    }

    public static void play(SFX sound){

        // Volume is a percentage: 75 plays at 0.75, centred (pan 0); at 0 no sound is started at
        // all.
        if(instance.soundsVolume > 0){

            Sound s = sound.getRandomSound();

            s.play(instance.soundsVolume * 0.01f, sound.getRandomPitch(), 0f);
        }
    }

    public static void playMusic(){

        // With music volume 0 the music is not started; settingsChanged starts it later if the
        // volume is raised.
        if(instance.musicVolume > 0){
            instance.backgroundMusic.setVolume(instance.musicVolume * 0.01f);
            instance.backgroundMusic.play();
        }
    }

    @Override
    public void settingsChanged() {

        int volume = SettingsController.getMusicVolume();

        // Music reacts only to a changed volume; between freeGameAudio and createGameAudio the
        // value is just recorded.
        if(musicVolume != volume){

            musicVolume = volume;

            if(backgroundMusic != null){

                if(volume > 0){
                    backgroundMusic.setVolume(volume * 0.01f);
                    backgroundMusic.play();
                } else {
                    backgroundMusic.stop();
                }
            }
        }

        // The effects volume is read again on every change, as play reads it on each call.
        soundsVolume = SettingsController.getSoundsVolume();
    }

    @Override
    public void dispose() {
        // After this, play and playMusic fail, since they go through the cleared instance.
        SettingsController.removeObserver(this);
        instance = null;
    }
}
