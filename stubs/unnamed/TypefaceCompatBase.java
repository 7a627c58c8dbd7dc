// Stands in for androidx.core's TypefaceCompat base: the platform's FontFamily class and its create method, by reflection.
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Method;

public abstract class TypefaceCompatBase {
	public final Class<?> fontFamilyClass;
	public final Method createFromFamiliesWithDefaultMethod;

	public TypefaceCompatBase() {
		try {
			fontFamilyClass = Class.forName("android.graphics.FontFamily");
			createFromFamiliesWithDefaultMethod = findCreateMethod(fontFamilyClass);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			// androidx.core logs and leaves these null; this throws instead.
			throw new RuntimeException(e);
		}
	}

	public abstract Typeface createTypeface(Object family);

	public abstract Method findCreateMethod(Class<?> paramType) throws NoSuchMethodException;
}
