/*
 * Moves the camera to follow a point fed in by fixedUpdate, pulled part of the way toward the
 * cursor when a cursor position exists. The target is smoothed, clamped so the view stays inside
 * the terrain, offset by a shake actor and snapped to whole screen pixels. fixedUpdate runs at
 * physics rate and only sets the target; update runs every frame, moves the camera and records the
 * visible borders that the getters return. resize must run before update gives a real position,
 * because both scale fields start at zero and place the camera at the origin. The static shake
 * methods reach the controller through the instance set by the constructor, so they need a live,
 * undisposed controller.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class CameraController implements PhysicUtils.Resizable, Disposable {

    private static CameraController instance;

    /**
     * Weight of the cursor in the target point: with the hero at x = 10 and the cursor at x = 20,
     * the target is 0.7·10 + 0.3·20 = 13.
     */
    private final float alpha = 0.3f;
    private final float invertAlpha;

    private Camera camera;
    private Smoother smoother;

    private Vector2 cachedVector;
    private Vector2 totalPosition;
    private Vector2 middlePosition;

    private int terrainWidth;
    private int terrainHeight;

    private float halfViewportHeight;
    private float halfViewportWidth;
    private float leftBorder;
    private float rightBorder;
    private float bottomBorder;
    private float topBorder;

    private float pixelsPerUnit;
    private float unitsPerPixel;

    /**
     * Never drawn; its position is the shake offset that update adds to the camera, and shake
     * actions move it away and back.
     */
    private Actor shakeActor;
    private Pool<ShakeAction> shakeActionPool = new Pool<ShakeAction>() {
        @Override
        protected ShakeAction newObject() {
            return new ShakeAction();
        }
    };

    public CameraController(Camera c, Vector2 initPos, int terrainWidth, int terrainHeight){
        instance = this;

        smoother = new Smoother(initPos.x, initPos.y);
        cachedVector = new Vector2();

        camera = c;
        this.invertAlpha = 1f - alpha;
        totalPosition = initPos.cpy();
        middlePosition = new Vector2();

        this.terrainWidth = terrainWidth;
        this.terrainHeight = terrainHeight;

        shakeActor = new Actor();

        // Two ShakeActions are pooled ahead of time so the first shakes need not allocate.
        for (int i = 0; i < 2; i++) {
            shakeActionPool.free(new ShakeAction());
        }
    }

    public void fixedUpdate(float x, float y) {
        // getCursorWorldPos fills cachedVector and returns whether a cursor position is available;
        // without one the target is the point itself.
        if(InputController.instance.getCursorWorldPos(cachedVector)){

            // middle position between hero and cursor
            float middleX = invertAlpha * x + cachedVector.x * alpha;
            float middleY = invertAlpha * y + cachedVector.y * alpha;

            middlePosition.set(middleX, middleY);

        } else {
            middlePosition.set(x, y);
        }

        // Each fixed step closes 10% of the gap, e.g. from 0 toward 10 the target becomes 1, then
        // 1.9, and so on.
        totalPosition.lerp(middlePosition, 0.1f);

        smoother.setValue(totalPosition.x, totalPosition.y);
    }

    public void update(float delta){

        shakeActor.act(delta);
        smoother.update(delta);

        // Keeps the camera centre at least half a viewport from each terrain edge, so the view
        // never shows past the terrain.
        float posX = MathUtils.clamp(smoother.getX(), halfViewportWidth, terrainWidth - halfViewportWidth);
        float posY = MathUtils.clamp(smoother.getY(), halfViewportHeight, terrainHeight - halfViewportHeight);

        // Truncates to whole pixels: with 32 pixels per unit, 10.02 becomes 320.64, then 320, then
        // 10.0 units.
        float x = ((int)((shakeActor.getX() + posX) * pixelsPerUnit)) * unitsPerPixel;
        float y = ((int)((shakeActor.getY() + posY) * pixelsPerUnit)) * unitsPerPixel;

        camera.position.set(x, y, 0f);
        camera.update();

        // Borders are taken from the snapped position, so they match what is actually on screen
        // this frame.
        leftBorder = x - halfViewportWidth;
        rightBorder = halfViewportWidth + x;
        bottomBorder = y - halfViewportHeight;
        topBorder = halfViewportHeight + y;
    }

    @Override
    public void resize(int width, int height) {
        pixelsPerUnit = GameStage.WORLD_TO_SCREEN * MainClass.scaleFactor;
        unitsPerPixel = 1f / pixelsPerUnit;
        halfViewportWidth = camera.viewportWidth * 0.5f;
        halfViewportHeight = camera.viewportHeight * 0.5f;
    }

    /**
     * Kicks the view 0.1 of the direction within 0.03 s, then returns it by the same amount over
     * 0.4 s with a bounce, so the net offset is zero; direction (1, 0) goes to +0.1 and back to 0.
     */
    public static void shake(Vector2 direction){

        float multiplier = 0.1f;

        float x = direction.x * -multiplier;
        float y = direction.y * -multiplier;

        MoveByAction moveDown = Actions.moveBy(-x, -y, 0.03f);
        MoveByAction moveUp = Actions.moveBy(x, y, 0.4f, Interpolation.bounceOut);

        SequenceAction action = Actions.sequence(moveDown, moveUp);

        instance.shakeActor.addAction(action);
    }

    public static void shake() {
        ShakeAction action = instance.shakeActionPool.obtain();
        action.init();
        // With the pool set, the action goes back to the pool when it is removed from the actor
        // after it finishes.
        action.setPool(instance.shakeActionPool);
        instance.shakeActor.addAction(action);
    }

    @Override
    public void dispose() {
        // After this, either static shake method fails, since both read the cleared instance.
        instance = null;
        shakeActionPool.clear();
        shakeActionPool = null;
    }

    //
    //getters
    //
    public float getLeftBorder() {
        return leftBorder;
    }

    public float getRightBorder() {
        return rightBorder;
    }

    public float getBottomBorder() {
        return bottomBorder;
    }

    public float getTopBorder() {
        return topBorder;
    }
}
