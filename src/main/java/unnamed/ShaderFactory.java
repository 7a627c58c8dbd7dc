/*
 * Lazily builds and caches three Shader programs (2D, 3D and 3D selection), each loaded from its
 * own vertex and fragment source pair on first request and then returned from a public static
 * field. reset() clears all three caches and loads them again in the order 2D, 3D, selection.
 */
package unnamed;

public class ShaderFactory
{
    public static Shader shader2d;
    public static Shader shader3d;
    public static Shader shader3dSelection;

    public static Shader getShader2d()
    {
        if (shader2d != null)
        {
            return shader2d;
        }

        // Cached only once load() has returned, so a load that throws is tried again on the next call.
        Shader shader = new Shader();
        shader.load("vertex_shader_2d.glsl", "fragment_shader_2d.glsl");
        shader2d = shader;

        return shader2d;
    }

    public static Shader getShader3dSelection()
    {
        if (shader3dSelection != null)
        {
            return shader3dSelection;
        }

        Shader shader = new Shader();
        shader.load("vertex_shader_3d_selection.glsl", "fragment_shader_3d_selection.glsl");
        shader3dSelection = shader;

        return shader3dSelection;
    }

    public static Shader getShader3d()
    {
        if (shader3d != null)
        {
            return shader3d;
        }

        Shader shader = new Shader();
        shader.load("vertex_shader_3d.glsl", "fragment_shader_3d.glsl");
        shader3d = shader;

        return shader3d;
    }

    /**
     * Nulling all three fields first makes each getter below skip its cache check, so every shader
     * is rebuilt rather than returned as it was.
     */
    public static void reset()
    {
        shader2d = null;
        shader3d = null;
        shader3dSelection = null;

        getShader2d();
        getShader3d();
        getShader3dSelection();
    }
}
