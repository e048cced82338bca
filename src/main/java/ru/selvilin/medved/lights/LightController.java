/*
 * Runs a level's box2dLight lighting around one static `RayHandler` that is shared across
 * instances. While settings enable lights, `initialize` builds one sensor trigger per `LightDesc`
 * plus static pools of point and cone lights for the triggers to draw from. `settingsChanged`
 * builds or tears this down as the setting toggles. Triggers report activation through
 * `triggerActivated`, and `update` steps active triggers and drops those whose update returns
 * true. The status panel count is kept in sync as triggers are added and dropped. `dispose`
 * releases per-level state; `staticDispose` releases the handler itself.
 */
package ru.selvilin.medved.lights;

import box2dLight.RayHandler;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.hud.StatusPanel;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.settings.SettingsObservable;
import ru.selvilin.medved.terrain.LightDesc;

public class LightController extends Actor implements PhysicUtils.Resizable, Disposable, SettingsObservable.SettingsObserver, LightTrigger.LightTriggerDelegate {
    private Array<LightDesc> lights;
    private Array<LightTrigger> triggers;
    private Array<LightTrigger> activeTriggers;
    /**
     * Guards every path that touches triggers, pools or the light-map buffer, since those are null
     * or stale while off.
     */
    private boolean lightsOn = false;

    /**
     * Static so triggers can reach them without a reference; null whenever lights are off.
     */
    public static Pool<ZimPointLight> lightPointPool;
    public static Pool<ZimConeLight> lightConePool;

    /**
     * Outlives each controller; later constructors only re-point it at the new world.
     */
    private static RayHandler rayHandler = null;

    private World world;
    private OrthographicCamera camera;

    public LightController(World world, OrthographicCamera camera, Array<LightDesc> lights, Color ambientColor){
        super();
        SettingsController.addObserver(this);

        this.lights = lights;
        this.world = world;
        this.camera = camera;

        if(rayHandler == null) {
            rayHandler = new RayHandler(world);
        }else{
            rayHandler.setWorld(world);
        }

        rayHandler.setAmbientLight(ambientColor);
        RayHandler.useDiffuseLight(true);

        // Otherwise triggers and pools stay null until `settingsChanged` turns lights on.
        if(SettingsController.isLightsEnabled()) {
            initialize();
        }
    }

    @Override
    public void settingsChanged() {
        if(!lightsOn && SettingsController.isLightsEnabled()) {
            initialize();
            // Resize calls made while lights were off were ignored, so the light map is sized
            // here.
            resize(MainClass.screenWidth, MainClass.screenHeight);
        }else if(lightsOn && !SettingsController.isLightsEnabled()) {
            free();
        }
    }

    private void initialize(){
        lightsOn = true;

        this.triggers = new Array<>();
        // Unordered: `removeIndex` moves the last element into the gap, which the backward loop in
        // `update` has already visited.
        this.activeTriggers = new Array<>(false, 16);

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;

        // One shape shared by every trigger constructor and disposed right after the loop, so it
        // is usable only during construction.
        CircleShape circleShape = new CircleShape();

        FixtureDef fDef = new FixtureDef();
        fDef.shape = circleShape;
        fDef.isSensor = true;
        fDef.filter.categoryBits = PhysicUtils.TRIGGER_MASK;
        // Sensors only react to the hero.
        fDef.filter.maskBits = PhysicUtils.HERO_MASK;

        // Every pooled light gets at least 4 rays, or the largest amount of any `LightDesc`;
        // triggers then set their own count on each light they obtain.
        int maxRaysAmount = 4;
        for(LightDesc ld : lights){
            maxRaysAmount = Math.max(maxRaysAmount, ld.raysAmount);
            // A null `coneParams` selects a point light.
            if(ld.coneParams == null) {
                triggers.add(new LightPointTrigger(this.world, circleShape, bd, fDef, ld, this));
            }else{
                triggers.add(new LightConeTrigger(this.world, circleShape, bd, fDef, ld, this));
            }
        }
        circleShape.dispose();

        final int raysPerLightSource = maxRaysAmount;

        lightPointPool = new Pool<ZimPointLight>() {
            @Override
            protected ZimPointLight newObject() {
                return new ZimPointLight(rayHandler, raysPerLightSource);
            }
        };

        // Prefills 10 point lights and 5 cone lights.
        for(int i = 0; i < 10; i++){
            ZimPointLight pl = new ZimPointLight(rayHandler, raysPerLightSource);
            lightPointPool.free(pl);
        }


        lightConePool = new Pool<ZimConeLight>() {
            @Override
            protected ZimConeLight newObject() {
                return new ZimConeLight(rayHandler, raysPerLightSource);
            }
        };

        for(int i = 0; i < 5; i++){
            ZimConeLight pl = new ZimConeLight(rayHandler, raysPerLightSource);
            lightConePool.free(pl);
        }
    }

    @Override
    public void resize(int width, int height){
        if(lightsOn) {
            int oldW = rayHandler.getLightMapBuffer().getWidth();
            int oldH = rayHandler.getLightMapBuffer().getHeight();

            // The light map is a quarter of the screen: 1920x1080 gives 480x270, and it is rebuilt
            // only when that size changes.
            if (oldW != width / 4 || oldH != height / 4) {
                rayHandler.resizeFBO((int) (width / 4f), (int) (height / 4f));
            }
        }
    }

    public void update(float delta){
        if(lightsOn) {
            // Rays are recomputed only on frames where physics stepped.
            if(PhysicExtension.physicLastFrameUpdated != 0) {
                rayHandler.update();
            }

            // Iterates backward so removing index i never skips an element.
            for (int i = activeTriggers.size - 1; i >= 0; i--) {
                if (activeTriggers.get(i).update(delta)) {
                    activeTriggers.removeIndex(i);
                    StatusPanel.setLightsAmount(activeTriggers.size);
                }
            }
        }
    }

    public void render(){
        if(lightsOn) {
            rayHandler.setCombinedMatrix(camera);
            rayHandler.render();
        }
    }

    private void free(){
        lightsOn = false;
        // The shared handler drops every light, pooled or lit, so turning the lights on again or
        // the next level starts with none left over; the handler itself survives.
        rayHandler.removeAll();
        if(lightPointPool != null) {
            lightPointPool.clear();
            lightPointPool = null;
        }

        if(lightConePool != null) {
            lightConePool.clear();
            lightConePool = null;
        }
        if(triggers != null) {
            for (LightTrigger lt : triggers) {
                lt.dispose();
            }
            triggers.clear();
        }
        if(activeTriggers != null){
            activeTriggers.clear();
        }
        triggers = null;

        activeTriggers = null;
    }

    @Override
    public void triggerActivated(LightTrigger trigger) {
        activeTriggers.add(trigger);
        StatusPanel.setLightsAmount(activeTriggers.size);
    }

    @Override
    public void dispose() {
        StatusPanel.setLightsAmount(0);

        camera = null;
        world = null;
        // Clears the array passed in by the caller, not a copy.
        lights.clear();
        lights = null;
        SettingsController.removeObserver(this);

        // Runs after the observer is removed, so no settings change can rebuild lights after
        // disposal.
        free();
    }

    /**
     * Disposes the handler shared by all instances; the next constructor creates a fresh one.
     */
    public static void staticDispose(){
        if(rayHandler != null) {
            rayHandler.dispose();
        }
        rayHandler = null;
    }

    public enum LightShadow{
        Off,
        Static,
        Dynamic
    }
}
