/*
 * Reads weapon stats from a JSON asset through AssetManager: the synchronous loader parses the
 * file, and the private constructor builds one WeaponDescriptor each for the pistol, ak47 and
 * machinegun keys. Each descriptor is a plain set of public fields that Weapon reads for damage,
 * timing, magazine and sounds.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.terrain.layers.Ammo;

/** Описатель оружия. Читается из json'a */
public class WeaponryDescriptor {

    public WeaponDescriptor pistolDescriptor;
    public WeaponDescriptor ak47Descriptor;
    public WeaponDescriptor machinegunDescriptor;

    private WeaponryDescriptor(JsonValue json){
        // A missing top-level key makes get return null, which then throws NullPointerException
        // when its fields are read.
        pistolDescriptor = createWeaponObjectFromJson(json.get("pistol"));
        ak47Descriptor = createWeaponObjectFromJson(json.get("ak47"));
        machinegunDescriptor = createWeaponObjectFromJson(json.get("machinegun"));
    }

    private WeaponDescriptor createWeaponObjectFromJson(JsonValue json){
        WeaponDescriptor result = new WeaponDescriptor();
        // Getters that take only a name throw IllegalArgumentException when the key is absent, so
        // every field is required.
        result.spineAttachment = json.getString("spine_attachment");
        result.isPistol = json.getBoolean("is_pistol");
        result.drawableName = json.getString("drawable_name");
        result.damage = json.getFloat("damage");
        result.shootDelay = json.getFloat("shoot_delay");
        result.magazineSize = json.getInt("magazine_size");
        result.bulletSpread = json.getFloat("spread_angle");
        // start_amount is the spare ammo a new Weapon begins with; the magazine itself starts
        // full.
        result.startBulletsAmount = json.getInt("start_amount");
        // Enum names must match a constant exactly, including case, or valueOf throws
        // IllegalArgumentException.
        result.ammoType = Ammo.AmmoType.valueOf(json.getString("ammo_type"));
        result.shootSound = MusicManager.SFX.valueOf(json.getString("shoot_sound"));
        result.reloadSound = MusicManager.SFX.valueOf(json.getString("reload_sound"));
        return result;
    }

    public static class WeaponDescriptor{

        public String spineAttachment;
        public boolean isPistol;
        public String drawableName;
        public float damage;
        public float shootDelay;
        public int magazineSize;
        public float bulletSpread;
        public Ammo.AmmoType ammoType;
        public int startBulletsAmount;
        public MusicManager.SFX shootSound, reloadSound;
    }

    /**
     * Лоадер описателя оружия для AssetManager
     */
    public static class WeaponDescriptorLoader extends SynchronousAssetLoader<WeaponryDescriptor, Parameter> {

        /**
         * File names are resolved as internal application files.
         */
        public WeaponDescriptorLoader(){ super(new InternalFileHandleResolver()); }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, WeaponryDescriptor.Parameter parameter) {
            // Null tells AssetManager there is nothing else to load first.
            return null;
        }

        @Override
        public WeaponryDescriptor load(AssetManager assetManager, String fileName, FileHandle file, WeaponryDescriptor.Parameter parameter) {
            JsonReader reader = new JsonReader();
            JsonValue json = reader.parse(file);
            return new WeaponryDescriptor(json);
        }
    }

    private class Parameter extends AssetLoaderParameters<WeaponryDescriptor> {}

}
