/*
 * Builds and runs the level world: a Box2D world, terrain, hero, camera, lights, objects, hints
 * and enemies, held as actors in a fixed draw order. It publishes itself and the world through
 * static fields. It hands the terrain data to a callback before the rest is built, and reports the
 * hero, rain flag and start weapon back through a result object. Physics advances in fixedUpdate.
 * act removes bodies flagged for deletion, depth-sorts one group and updates the camera, objects
 * and lights. draw layers the bottom terrain, the actors, the top terrain, the lights and the
 * hints.
 */
package ru.selvilin.medved.screens.gamescreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.Comparator;

import ru.selvilin.medved.CameraController;
import ru.selvilin.medved.EventController;
import ru.selvilin.medved.Particles;
import ru.selvilin.medved.ShaderController;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.hero.Bullet;
import ru.selvilin.medved.hero.Hero;
import ru.selvilin.medved.hero.Muzzle;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.lights.LightController;
import ru.selvilin.medved.lights.LightTrigger;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.ZimStage;
import ru.selvilin.medved.terrain.Terrain;
import ru.selvilin.medved.terrain.UnitsColliderParser;
import ru.selvilin.medved.terrain.layers.ObjectsLayer;
import ru.selvilin.medved.terrain.layers.hints.HintsLayer;

public class GameStage extends ZimStage {

    public static class GameStageResult {
        public Actor centerPoint;
        public boolean rain;
        public Weapon startWeapon;
    }

    public interface TerrainDataLoadedCallback {
        void loaded(Terrain.TerrainData data);
    }

    /**
     * There are 64 screen units per world unit; SCREEN_TO_WORLD is the reciprocal.
     */
    public static final float SCREEN_TO_WORLD = 1 / 64f;
    public static final float WORLD_TO_SCREEN = 64f;
    /**
     * The visible area is about 16.67 by 9.375 world units, so the diagonal is sqrt(277.8 + 87.9),
     * about 19.12.
     */
    public static final float maxVisibleWidth = 16 + 2f / 3f;
    private static final float visibleHeight = 9 + 3f / 8f;
    public static final float maxVisibleDiagonal = (float) Math.sqrt(maxVisibleWidth * maxVisibleWidth + visibleHeight * visibleHeight);
    /**
     * Both are set in the constructor and nulled in dispose, so they point at the one live stage.
     */
    public static GameStage instance;
    public static World world;

    private boolean worldDebugRender = false;
    private Array<Body> bodiesToDelete;
    private Box2DDebugRenderer physicRenderer;
    private Terrain terrain;
    private Group sortedActors, unsortedActors;
    private Hero hero;
    private CameraController cameraController;
    private LightController lightController;
    private ObjectsLayer objectslayer;
    private HintsLayer hintsLayer;
    private EnemyController enemyController;

    private Comparator<Actor> comparator;

    public GameStage(PolygonSpriteBatch polygonSpriteBatch, GameStageResult gameStageResult, int levelNumber, EventController.EventControllerDelegate eventControllerDelegate, TerrainDataLoadedCallback terrainLoadedCallback) {
        // Height is fixed at 9.375 world units and width extends from 9.375 to 16.67 with the
        // aspect ratio. A 16:9 screen shows the full 16.67, and a 4:3 screen shows 12.5.
        super(new ExtendViewport(visibleHeight, visibleHeight, maxVisibleWidth, visibleHeight, new OrthographicCamera()), polygonSpriteBatch);

        instance = this;
        bodiesToDelete = new Array<Body>();
        // Zero gravity, with sleeping bodies allowed.
        world = new World(Vector2.Zero, true);
        physicRenderer = new Box2DDebugRenderer() {
            @Override
            protected void renderBody(Body body) {
                // Light trigger sensors are hidden unless explicitly enabled
                if (SuperClass.renderLightTriggers)
                    super.renderBody(body);
                else {
                    // Draws every body unless its first fixture is a trigger with LightTrigger
                    // user data. Assumes each body has at least one fixture.
                    if (body.getFixtureList().get(0).getFilterData().categoryBits != PhysicUtils.TRIGGER_MASK)
                        super.renderBody(body);
                    else if (!(body.getFixtureList().get(0).getUserData() instanceof LightTrigger))
                        super.renderBody(body);
                }
            }
        };
        world.setContactListener(new PhysicUtils.ListenerClass());

        Terrain.TerrainData terrainData = new Terrain.TerrainData();
        terrain = new Terrain(getBatch(), terrainData, levelNumber);
        // The callback runs right after the terrain is parsed and before anything else is built;
        // GameScreen uses it to load the assets the level needs.
        terrainLoadedCallback.loaded(terrainData);

        UnitsColliderParser unitsColliderParser = new UnitsColliderParser();
        // Shapes must be parsed before the hero and enemies ask for them by name.
        unitsColliderParser.parse();
        Bullet.init();
        Muzzle.init();

        sortedActors = new Group();
        // With transform off, the groups draw their children without pushing a transform, so
        // children are placed in stage coordinates.
        sortedActors.setTransform(false);
        unsortedActors = new Group();
        unsortedActors.setTransform(false);

        final Hero.HeroData heroData = new Hero.HeroData();

        EventController eventController = new EventController(world, terrainData.events, eventControllerDelegate, levelNumber);

        hero = new Hero(
                terrainData.heroPosition,
                unitsColliderParser.getShape("boris"),
                heroData,
                eventController
        );
        sortedActors.addActor(hero);

        cameraController = new CameraController(getCamera(), terrainData.heroPosition, terrainData.width, terrainData.height);
        lightController = new LightController(world, (OrthographicCamera) getCamera(), terrainData.lights, terrainData.ambientColor);

        objectslayer = new ObjectsLayer(
                terrainData.width,
                terrainData.height,
                hero,
                terrainData.doors,
                terrainData.items
        );

        hintsLayer = new HintsLayer();

        enemyController = new EnemyController(
                hero,
                terrainData.arenasDescs,
                unitsColliderParser,
                terrainData.enemiesSet,
                terrainData.bossPosition
        );

        // Each addActor appends to the root, so actors added later are drawn on top of earlier
        // ones.
        addActor(objectslayer);
        if (!SuperClass.enemiesOff)
            addActor(enemyController);
        // This invisible actor only switches the batch to the adding shader, so the sorted and
        // unsorted groups added next are drawn with it. The matching actor after them restores the
        // default shader before effects, particles, lights and hints.
        addActor(new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShaderController.setAddingShader();
            }
        });

        addActor(sortedActors);
        addActor(unsortedActors);

        addActor(new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShaderController.setDefaultShader();
            }
        });
        addActor(new VisualEffectsController());
        addActor(new Particles());
        addActor(lightController);
        addActor(hintsLayer);

        // Sorts by descending Y, so lower actors are drawn later, on top. Equal Y falls back to
        // heightTag, ascending. Every sorted actor must implement Sortable. Equal tags return 0,
        // so the stable sort keeps their order.
        comparator = new Comparator<Actor>() {
            @Override
            public int compare(Actor o1, Actor o2) {
                int r;
                float y1 = o1.getY();
                float y2 = o2.getY();
                if (y1 < y2)
                    r = 1;
                else if (y1 > y2) {
                    r = -1;
                } else
                    r = Float.compare(((PhysicUtils.Sortable) o1).getHeightTag(), ((PhysicUtils.Sortable) o2).getHeightTag());
                return r;
            }
        };

        gameStageResult.centerPoint = hero;
        gameStageResult.rain = terrainData.rain;
        gameStageResult.startWeapon = heroData.weapon;
    }

    @Override
    public void resize(int width, int height) {
        Camera camera = getCamera();
        // super.resize recenters the camera through the viewport. Saving the position first and
        // restoring it afterwards keeps the view from jumping on resize.
        Vector3 camPos = camera.position.cpy();
        super.resize(width, height);
        cameraController.resize(width, height);
        getCamera().position.set(camPos);
        getCamera().update();
    }

    @Override
    public void fixedUpdate() {
        // Actor fixed-step hooks run first, then one Box2D step with 6 velocity and 2 position
        // iterations, and then the camera follows the hero's new position.
        super.fixedUpdate();
        world.step(PhysicExtension.STEP, 6, 2);
        cameraController.fixedUpdate(hero.getX(), hero.getY());
    }

    @Override
    public void act(float dt) {
        super.act(dt);

        // Bodies flagged with Boolean.TRUE user data are removed from the world
        world.getBodies(bodiesToDelete);
        for (Body body : bodiesToDelete) {
            Object o = body.getUserData();
            if (o instanceof Boolean) {
                if ((Boolean) o)
                    world.destroyBody(body);
            }
        }

        // Resorted every frame because actors' Y values change as they move.
        sortedActors.getChildren().sort(comparator);

        cameraController.update(dt);
        // The objects layer gets the camera's current visible borders.
        objectslayer.update(dt, cameraController.getLeftBorder(), cameraController.getRightBorder(), cameraController.getBottomBorder(), cameraController.getTopBorder());
        lightController.update(dt);
    }

    @Override
    public void draw() {
        terrain.drawBottomLayers((OrthographicCamera) getCamera());
        super.draw();
        terrain.drawTopLayers();
        lightController.render();
        hintsLayer.restartBatchDraw(getBatch());
        // TAB toggles the physics debug view; it is polled here, once per drawn frame.
        if (Gdx.input.isKeyJustPressed(Input.Keys.TAB))
            worldDebugRender = !worldDebugRender;
        if (worldDebugRender)
            physicRenderer.render(world, getCamera().combined);
    }

    @Override
    public void dispose() {
        lightController = null;
        hero = null;
        instance = null;
        // Terrain, world, camera controller, debug renderer and the shared bullet and muzzle
        // resources are freed before super.dispose walks the actor tree.
        terrain.dispose();
        terrain = null;
        world.dispose();
        world = null;
        cameraController.dispose();
        physicRenderer.dispose();
        Bullet.dispose();
        Muzzle.dispose();
        super.dispose();
    }

    /**
     * Actors here are drawn in insertion order, between the two shader-switching actors, with no
     * depth sort.
     */
    public void addActorToUnsorted(Actor actor) {
        unsortedActors.addActor(actor);
    }

    /**
     * Added actors must implement Sortable, because the comparator casts to it when two Y values
     * are equal.
     */
    public void addActorToSorted(Actor actor) {
        sortedActors.addActor(actor);
    }

}
