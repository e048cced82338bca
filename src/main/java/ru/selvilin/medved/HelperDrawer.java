/*
 * Debug overlay that lets any code queue lines and points through static calls. Coordinates go
 * into flat float arrays; draw renders them in red as filled shapes in one batch and then empties
 * the arrays, so each queued shape shows for one draw only. The renderer and arrays are made on
 * the first queued shape, so nothing is allocated or drawn while the helper is unused.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class HelperDrawer implements Disposable{

    /**
     * The static line and point calls need a constructed HelperDrawer; after dispose they fail.
     */
    private static HelperDrawer instance;

    private ShapeRenderer shapeRenderer = null;

    /**
     * Four floats per line: x1, y1, x2, y2.
     */
    private Array<Float> lineArray;
    /**
     * Two floats per point: x, y.
     */
    private Array<Float> pointArray;

    private boolean initedFlag;

    public HelperDrawer(){

        instance = this;
        initedFlag = false;
    }

    private void init(){

        System.out.println("WARNING: helperdrawer created");
        initedFlag = true;

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setColor(Color.RED);

        lineArray = new Array<>();
        pointArray = new Array<>();
    }

    public static void line(float x1, float y1, float x2, float y2){
        instance._line(x1, y1, x2, y2);
    }

    private void _line(float x1, float y1, float x2, float y2){

        if(!initedFlag){
            init();
        }

        lineArray.addAll(x1, y1, x2, y2);
    }

    public static void point(float x, float y){
        instance._point(x, y);
    }

    private void _point(float x, float y){

        if(!initedFlag){
            init();
        }

        pointArray.addAll(x, y);
    }

    public void draw(Matrix4 combined){

        if(initedFlag){

            shapeRenderer.setProjectionMatrix(combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            int i;

            for(i = 0; i < lineArray.size; i += 4){
                // Each line is a filled strip 0.03 world units wide.
                shapeRenderer.rectLine(lineArray.get(i), lineArray.get(i + 1), lineArray.get(i + 2), lineArray.get(i + 3), 0.03f);
            }

            for(i = 0; i < pointArray.size; i += 2){
                // Each point is a filled circle of radius 0.1 with 8 segments.
                shapeRenderer.circle(pointArray.get(i), pointArray.get(i + 1), 0.1f, 8);
            }

            shapeRenderer.end();

            // Cleared after drawing, so shapes must be queued again every frame to stay visible.
            lineArray.clear();
            pointArray.clear();
        }
    }

    @Override
    public void dispose() {

        instance = null;

        // The renderer exists only if a shape was ever queued, so it is disposed only in that
        // case.
        if(initedFlag){
            shapeRenderer.dispose();
            shapeRenderer = null;

            lineArray.clear();
            pointArray.clear();
        }
    }
}
