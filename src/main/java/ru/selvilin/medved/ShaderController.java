/*
 * Builds a shader program that adds the vertex colour to the texture colour and switches one
 * shared batch between it and the batch's own shader through static calls. The constructor
 * compiles the program and throws with the compiler log if compilation fails. It then records
 * itself as the instance the static calls use and registers with MainClass for disposal. dispose
 * unregisters, frees the program and clears that instance, so setAddingShader and setDefaultShader
 * work only between construction and dispose.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Switches the shared batch between its own shader and the adding shader, which adds the vertex
 * colour to the texture colour: black leaves the art as it is, white flashes it.
 */
public class ShaderController implements Disposable {

    /**
     * Passes colour and texture coordinates through to the fragment stage and scales the vertex
     * alpha by 255/254, so an alpha of 254/255 arrives as 1.0.
     */
    private static final String vertexShader = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "    v_color.a = v_color.a * (255.0/254.0);\n"
            + "    v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "    gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "}\n";

    /**
     * Each colour channel is summed and clamped at 1, so texture 0.6 plus vertex 0.5 gives 1.0,
     * while texture 0.6 plus vertex 0 stays 0.6; alpha is multiplied, not added.
     */
    private static final String fragmentShader = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main() {\n"
            + "    vec4 texColor = texture2D(u_texture, v_texCoords);\n"
            + "    gl_FragColor = vec4(min(texColor.rgb + v_color.rgb, vec3(1.0)), texColor.a * v_color.a);\n"
            + "}\n";

    /**
     * Set by the most recent constructor; if several controllers are built, the static calls act
     * on the last one.
     */
    private static ShaderController instance;

    private final Batch batch;
    private final ShaderProgram addingShader;

    public ShaderController(Batch batch) {
        this.batch = batch;
        addingShader = new ShaderProgram(vertexShader, fragmentShader);
        if (!addingShader.isCompiled())
            throw new GdxRuntimeException("adding shader: " + addingShader.getLog());
        instance = this;
        MainClass.addDisposeListener(this);
    }

    public static void setAddingShader() {
        // In libGDX, changing the shader while the batch is drawing flushes the sprites queued so
        // far, so they keep the shader they were queued under.
        instance.batch.setShader(instance.addingShader);
    }

    public static void setDefaultShader() {
        // A null shader makes the libGDX batch go back to its built-in default shader.
        instance.batch.setShader(null);
    }

    @Override
    public void dispose() {
        MainClass.removeDisposeListener(this);
        addingShader.dispose();
        // After this, the static switches throw NullPointerException until a new controller is
        // built.
        instance = null;
    }
}
