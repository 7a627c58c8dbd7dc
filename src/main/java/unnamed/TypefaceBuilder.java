/*
 * Builds a Typeface from one font family by calling Typeface.createFromFamiliesWithDefault through
 * reflection. findCreateMethod looks up that method for a given family type, and createTypeface
 * wraps the family in a one-element array of the inherited fontFamilyClass and passes sans-serif
 * as the fallback family. Reflection failures at call time are rethrown as RuntimeException.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TypefaceBuilder extends TypefaceCompatBase {
    @Override
	public Typeface createTypeface(Object family) {
        try {
            // The method takes an array, so a single family is wrapped in an array of length one.
            Object params = Array.newInstance(fontFamilyClass, 1);
            Array.set(params, 0, family);
            return (Typeface) createFromFamiliesWithDefaultMethod.invoke(null, params, "sans-serif", -1, -1);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
	public Method findCreateMethod(Class<?> paramType)
            throws NoSuchMethodException {
        Class<?> typefaceClass = Typeface.class;
        Method createFromFamiliesWithDefault = typefaceClass.getDeclaredMethod(
                "createFromFamiliesWithDefault",
                Array.newInstance(paramType, 1).getClass(),
                String.class, int.class, int.class);
        // Lets invoke reach the method even when it is not public.
        createFromFamiliesWithDefault.setAccessible(true);
        return createFromFamiliesWithDefault;
    }
}
