/*
 * Holds per-enemy tuning numbers read from a JSON tree and supplies a synchronous AssetManager
 * loader that parses a file into that tree. The constructor expects the top-level objects shrimp,
 * hazard, maggot and security. The first three fill only velocity, hitpoints and damage. security
 * also needs bullet_velocity and shot_delay and is stored as a ShootingEnemyDescriptor behind the
 * base type.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class UnitsDescriptor {
    public static class EnemyDescriptor {
        public float velocity;
        public int maxHitpoints;
        public float damage;
    }

    public static class ShootingEnemyDescriptor extends EnemyDescriptor {
        public float shotDelay;
        public float bulletVelocity;
    }

    public EnemyDescriptor shrimpDescriptor,
            hazardDescriptor,
            maggotDescriptor;
    /**
     * This field holds a ShootingEnemyDescriptor; callers cast it to read the shot fields.
     */
    public EnemyDescriptor securityDescriptor;

    public UnitsDescriptor(JsonValue mainJsonNode) {
        // loading descriptors from json
        shrimpDescriptor = createEnemyDescriptorFromJson(mainJsonNode.get("shrimp"), EnemyDescriptor.class);
        hazardDescriptor = createEnemyDescriptorFromJson(mainJsonNode.get("hazard"), EnemyDescriptor.class);
        maggotDescriptor = createEnemyDescriptorFromJson(mainJsonNode.get("maggot"), EnemyDescriptor.class);
        securityDescriptor = createEnemyDescriptorFromJson(
                mainJsonNode.get("security"),
                ShootingEnemyDescriptor.class);
    }

    /**
     * The class is compared by identity, so any type other than the two listed throws. A missing
     * child object leaves json null and causes a NullPointerException, and a missing key makes
     * JsonValue throw IllegalArgumentException.
     */
    private EnemyDescriptor createEnemyDescriptorFromJson(JsonValue json, Class<?> descriptorClass) {
        EnemyDescriptor descriptor;
        if(descriptorClass == EnemyDescriptor.class) {
            descriptor = new EnemyDescriptor();
        } else if(descriptorClass == ShootingEnemyDescriptor.class) {
            descriptor = new ShootingEnemyDescriptor();
            ((ShootingEnemyDescriptor)descriptor).bulletVelocity = json.getFloat("bullet_velocity");
            ((ShootingEnemyDescriptor)descriptor).shotDelay = json.getFloat("shot_delay");
        } else{
            throw new RuntimeException("ERROR: wrong descriptor class");
        }

        // These common fields are filled after the subclass-specific ones; the JSON key hitpoints
        // maps to maxHitpoints.
        descriptor.velocity = json.getFloat("velocity");
        descriptor.maxHitpoints = json.getInt("hitpoints");
        descriptor.damage = json.getFloat("damage");

        return descriptor;
    }

    private class Parameter extends AssetLoaderParameters<UnitsDescriptor>{

    }

    public static class UnitDescriptionLoader extends SynchronousAssetLoader<UnitsDescriptor, UnitsDescriptor.Parameter> {
        public UnitDescriptionLoader() {
            // File names are resolved as internal files, and the whole parse happens inside load.
            super(new InternalFileHandleResolver());
        }

        @Override
        public UnitsDescriptor load(AssetManager assetManager, String filename, FileHandle file, Parameter parameter) {
            final JsonReader jsonReader = new JsonReader();
            final JsonValue mainJsonNode = jsonReader.parse(file);
            return new UnitsDescriptor(mainJsonNode);
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
                                                      Parameter parameter) {
            // Returning null tells AssetManager there are no other assets to load first.
            return null;
        }
    }
}
