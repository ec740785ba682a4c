/*
 * Loads one chosen class from a .class file relative to the working directory and defines it in
 * this loader, while every other name is delegated to Class.forName. Both forms of
 * loadSpecialClass record the special name before loading. The array form tries each name in
 * order, returns the first success and wraps the last caught exception in a
 * ClassNotFoundException.
 */
package dortavan.app;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ResourceClassLoader extends ClassLoader {

	/**
	 * Compared with the requested name in slash form, so "pkg/Foo" matches a request for
	 * "pkg.Foo", while a dotted "pkg.Foo" matches only a name without dots.
	 */
	String specialClass;
	public Class loadSpecialClass(String className) throws ClassNotFoundException {

		specialClass = className;
		// ClassLoader.loadClass(String) calls loadClass(name, false), which reaches the override
		// below.
		return super.loadClass(className);
	}

        public Class loadSpecialClass(String[] classNames) throws ClassNotFoundException {
		// The last name becomes the special one, and the names before it are tried first through
		// Class.forName.
		specialClass = classNames[classNames.length - 1];

		return loadClass(classNames, true);
	}



	protected Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
                return loadClass(new String[] {className}, resolve);
        }

        protected Class loadClass(String[] classNames, boolean resolve) throws ClassNotFoundException {
		Class c;

                Exception ex = null;
                for (int i = 0; i < classNames.length; i++) {
                    String className = classNames[i];

		    try {
			if (Debug.studio) {
				DMsg.warn(true, "ResourceClassLoader.loadClass("+className+", "+resolve+")");
			}

			className = className.replace('.', '/');
			if (! className.equals(specialClass)) {
			    className = className.replace('/', '.');
			    // Class.forName resolves through the loader that defined this class, not through
			    // this loader.
			    return Class.forName(className);
			}

			// A path relative to the working directory, e.g. "pkg/Foo.class".
			File f = new File(className+".class");
			byte[] bytes = new byte[(int) f.length()];
			FileInputStream fis = new FileInputStream(f);

			try {
				fis.read(bytes);
			} finally {
				fis.close();
			}

			// With a null name, defineClass takes the class name from the bytes.
			c = defineClass(null, bytes, 0, bytes.length);
			if (resolve) {
				if (Debug.studio) {
					DMsg.warn(true, "Invoke resolveClass("+c.getName()+")");
				}

				resolveClass(c);
			}
			return c;

                    } catch (NullPointerException e) {
                        // Each of these failures moves on to the next name, and only the last one
                        // is kept as the cause.
                        ex = e;
                    } catch (FileNotFoundException e) {
                        ex = e;
                    } catch (IOException e) {
                        ex = e;
                    } catch (ClassNotFoundException e) {
                        ex = e;
		    }
		}

                if (ex != null) {
                    DMsg.info(Debug.studio, "EXCEPTION:" + ex.toString());
                }

		throw new ClassNotFoundException(classNames.length > 0 ? classNames[classNames.length - 1] : "", ex);
	}

}
