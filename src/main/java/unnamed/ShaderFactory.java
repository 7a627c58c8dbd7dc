package unnamed;

/**
 * Lazily creates and caches one shader per kind in public static fields; reset() is the only
 * method here that drops them.
 */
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

        // Caches the Shader before load() runs, so if load() throws, later calls return this same
        // instance without loading again.
        shader2d = new Shader();
        shader2d.load("vertex_shader_2d.glsl", "fragment_shader_2d.glsl");

        return shader2d;
    }

    public static Shader getShader3dSelection()
    {
        if (shader3dSelection != null)
        {
            return shader3dSelection;
        }

        shader3dSelection = new Shader();
        shader3dSelection.load("vertex_shader_3d_selection.glsl", "fragment_shader_3d_selection.glsl");

        return shader3dSelection;
    }

    public static Shader getShader3d()
    {
        if (shader3d != null)
        {
            return shader3d;
        }

        shader3d = new Shader();
        shader3d.load("vertex_shader_3d.glsl", "fragment_shader_3d.glsl");

        return shader3d;
    }

    /**
     * Clears the cached shaders and reloads all three at once, not on their next get.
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
