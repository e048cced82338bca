/*
 * Wraps one libGDX AssetManager and a MusicManager behind static methods that load, look up and
 * unload the game's atlases, skin, JSON descriptors and audio by fixed internal paths. The
 * constructor registers the descriptor loaders and publishes itself as the instance every static
 * method dereferences, so it must run before any of them. loadHud and loadGameAssets block until
 * loading completes, after which the getters return cached assets. unloadGameAssets reverses
 * loadGameAssets but leaves the HUD skin loaded.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.enemies.UnitsDescriptor;
import ru.selvilin.medved.hero.WeaponryDescriptor;

public class ResourceManager implements Disposable {

    private static final String hudSkinJson = "hud/hudskin.json";
    private static final String shootingAtlas = "shooting/shooting.atlas";
    private static final String itemsAtlas = "items/items.atlas";
    private static final String bearAtlas = "enemies/bear.atlas";
    private static final String imagesAtlas = "enemies/images.atlas";
    private static final String particlesAtlas = "particles/particles.atlas";
    private static final String weaponsJson = "shooting/weapons.json";
    private static final String unitsJson = "enemies/units.json";
    private static final String girlBossAtlas = "enemies/boss/girl.atlas";
    private static final String monsterBossAtlas = "enemies/boss/bossgirl.atlas";
    /**
     * Latest constructed manager; null after dispose, when every static method would throw a
     * NullPointerException.
     */
    private static ResourceManager instance;
    private final AssetManager assetManager;
    private MusicManager musicManager;

    public ResourceManager() {
        assetManager = new AssetManager();
        musicManager = new MusicManager();
        // Without these loaders the AssetManager could not turn the weapons and units JSON files
        // into descriptor objects.
        assetManager.setLoader(WeaponryDescriptor.class, new WeaponryDescriptor.WeaponDescriptorLoader());
        assetManager.setLoader(UnitsDescriptor.class, new UnitsDescriptor.UnitDescriptionLoader());
        instance = this;
        // Lets MainClass call dispose on this manager.
        MainClass.addDisposeListener(this);
    }

    public static void loadHud() {
        instance.assetManager.load(hudSkinJson, Skin.class);
        // Blocks until the skin is ready, so getHudSkin works right after this returns.
        instance.assetManager.finishLoading();
    }

    /**
     * The units descriptor and enemy atlas are queued only when loadUnits is true, and the two
     * boss atlases only when loadBoss is true. getUnitsDescriptor, getEnemyAtlas and
     * getBossAtlases throw for skipped assets, since AssetManager.get throws for paths that are
     * not loaded.
     */
    public static void loadGameAssets(boolean loadBoss, boolean loadUnits) {
        AssetManager assetManager = instance.assetManager;
        MusicManager musicManager = instance.musicManager;
        assetManager.load(shootingAtlas, TextureAtlas.class);
        assetManager.load(particlesAtlas, TextureAtlas.class);
        assetManager.load(weaponsJson, WeaponryDescriptor.class);
        assetManager.load(itemsAtlas, TextureAtlas.class);
        assetManager.load(bearAtlas, TextureAtlas.class);
        if (loadUnits) {
            assetManager.load(unitsJson, UnitsDescriptor.class);
            assetManager.load(imagesAtlas, TextureAtlas.class);
        }
        if (loadBoss) {
            assetManager.load(girlBossAtlas, TextureAtlas.class);
            assetManager.load(monsterBossAtlas, TextureAtlas.class);
        }
        // Sound and music paths come from MusicManager, so a name listed there is loaded here and
        // unloaded in unloadGameAssets.
        String[] soundNames = musicManager.getGameSoundNames();
        for (String soundName : soundNames) {
            assetManager.load(soundName, Sound.class);
        }
        soundNames = musicManager.getMusicSoundNames();
        for (String soundName : soundNames) {
            assetManager.load(soundName, Music.class);
        }
        assetManager.finishLoading();
        // Called only once every queued asset, including all sounds and music, has finished
        // loading.
        musicManager.createGameAudio();
    }

    public static void unloadGameAssets() {
        AssetManager assetManager = instance.assetManager;
        MusicManager musicManager = instance.musicManager;
        // Game audio is released before its sound and music files are unloaded.
        musicManager.freeGameAudio();
        String[] soundNames = musicManager.getGameSoundNames();
        // Sounds and music are unloaded without an isLoaded check because loadGameAssets always
        // queues all of them.
        for (String soundName : soundNames) {
            assetManager.unload(soundName);
        }
        soundNames = musicManager.getMusicSoundNames();
        for (String soundName : soundNames) {
            assetManager.unload(soundName);
        }
        // The isLoaded checks let this run whatever flags loadGameAssets was given, since unit and
        // boss assets may never have been loaded.
        if (assetManager.isLoaded(shootingAtlas)) {
            assetManager.unload(shootingAtlas);
        }
        if (assetManager.isLoaded(particlesAtlas)) {
            assetManager.unload(particlesAtlas);
        }
        if (assetManager.isLoaded(bearAtlas)) {
            assetManager.unload(bearAtlas);
        }
        if (assetManager.isLoaded(weaponsJson)) {
            assetManager.unload(weaponsJson);
        }
        if (assetManager.isLoaded(itemsAtlas)) {
            assetManager.unload(itemsAtlas);
        }
        if (assetManager.isLoaded(unitsJson)) {
            assetManager.unload(unitsJson);
        }
        if (assetManager.isLoaded(imagesAtlas)) {
            assetManager.unload(imagesAtlas);
        }
        if (assetManager.isLoaded(girlBossAtlas)) {
            assetManager.unload(girlBossAtlas);
        }
        if (assetManager.isLoaded(monsterBossAtlas)) {
            assetManager.unload(monsterBossAtlas);
        }
    }

    @Override
    public void dispose() {
        // Unregisters first so MainClass no longer holds this manager as a dispose listener.
        MainClass.removeDisposeListener(this);
        assetManager.dispose();
        musicManager.dispose();
        // Clearing the instance makes later static calls fail at once instead of reaching a
        // disposed AssetManager.
        instance = null;
    }

    public static Skin getHudSkin() {
        return instance.assetManager.get(hudSkinJson, Skin.class);
    }

    public static TextureAtlas getShootingAtlas() {
        return instance.assetManager.get(shootingAtlas, TextureAtlas.class);
    }

    public static TextureAtlas getEnemyAtlas() {
        return instance.assetManager.get(imagesAtlas, TextureAtlas.class);
    }

    public static TextureAtlas getItemsAtlas() {
        return instance.assetManager.get(itemsAtlas, TextureAtlas.class);
    }

    public static TextureAtlas getParticlesAtlas() {
        return instance.assetManager.get(particlesAtlas, TextureAtlas.class);
    }

    public static TextureAtlas getHeroAtlas() {
        return instance.assetManager.get(bearAtlas, TextureAtlas.class);
    }

    /**
     * Element 0 is the girl boss atlas and element 1 the monster boss atlas; both need loadBoss.
     */
    public static TextureAtlas[] getBossAtlases() {
        return new TextureAtlas[] {
            instance.assetManager.get(girlBossAtlas, TextureAtlas.class),
            instance.assetManager.get(monsterBossAtlas, TextureAtlas.class)
        };
    }

    public static WeaponryDescriptor getWeaponryDescriptor() {
        return instance.assetManager.get(weaponsJson, WeaponryDescriptor.class);
    }

    public static UnitsDescriptor getUnitsDescriptor() {
        return instance.assetManager.get(unitsJson, UnitsDescriptor.class);
    }

    /**
     * fileName must be one of the sound names MusicManager lists, loaded as a Sound by
     * loadGameAssets.
     */
    public static Sound getSound(String fileName) {
        return instance.assetManager.get(fileName, Sound.class);
    }

    public static Music getMusic(String fileName) {
        return instance.assetManager.get(fileName, Music.class);
    }
}
