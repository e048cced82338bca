/*
 * Holds global switches and debug flags read once from the internal file config2.json when the
 * class is first used, each falling back to its default when the key is absent. Gdx.files must
 * already be set up by the time this class loads, or the static block fails.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SuperClass {
    public static String VERSION_NUMBER;

    public static final int referenceWidth = 800;
    public static final int referenceHeight = 600;

    public static boolean ignoreMultipleResources = false;
    public static boolean forceA2Assets = false;

    public static boolean forceMobileInput;

    public static boolean immortality;
    public static boolean enemiesOff;
    public static boolean bossEnabled;
    public static boolean renderLightTriggers;

    public static float lightBorderDist;
    public static float lightCenterDist;

    static {
        JsonValue config = new JsonReader().parse(Gdx.files.internal("config2.json"));

        VERSION_NUMBER = config.getString("version_number", "UNDEFINED");

        forceMobileInput = config.getBoolean("force_mobile_input", false);
        immortality = config.getBoolean("immortality", false);
        enemiesOff = config.getBoolean("enemies_off", false);
        bossEnabled = config.getBoolean("boss_enabled", false);

        // The light object is read without a null check, so the config must contain it even when
        // all its keys use defaults.
        JsonValue light = config.get("light");
        renderLightTriggers = light.getBoolean("render_triggers", false);
        lightBorderDist = light.getFloat("border_dist", 19.13f);
        lightCenterDist = light.getFloat("center_dist", 0);
    }
}
