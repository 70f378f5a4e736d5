package yoyo;

import java.lang.reflect.Method;
import java.util.ResourceBundle;

/**
 * Loads the classes of primitives into an object.
 */
public class PrimStartup {

  public static void initClasses(YoYoObject global) {
    dload("yoyo.Primitives", global);
    dload("yoyo.PrimFile", global);
    dload("yoyo.StringParser", global);
    dload("yoyo.PrimVar", global);
  }

  /**
   * Makes an instance of the class and binds in obj each command name of its methodList to a
   * Primitive over the public static method it names.
   */
  public static void dload(String className, YoYoObject obj) {
    try {
      Class cl = Class.forName(className);
      YoYoMethods methods = (YoYoMethods) cl.getConstructor().newInstance();
      String[] list = methods.methodList();
      // The list alternates command name and Java method name, so an odd length runs off the end
      // and fails the whole load.
      for (int i = 0; i < list.length; i += 2) {
	Symbol name = Symbol.lookup(list[i]);
	obj.defineValue(name, new Primitive(name, findMethod(cl, list[i + 1]), methods));
      }
    } catch (Exception e) {
      // Any failure, such as a missing class, no public no-argument constructor or an unknown
      // method, comes out as this error naming the class, with the cause kept.
      throw (NoClassDefFoundError)(new NoClassDefFoundError(className).initCause(e));
    }
  }

  static Method findMethod(Class cl, String name) throws NoSuchMethodException {
    Method[] all = cl.getMethods();
    for (int i = 0; i < all.length; i++) {
      // The first public method of that name wins; overloads are not told apart.
      if (all[i].getName().equals(name)) return all[i];
    }
    throw new NoSuchMethodException(cl.getName() + "." + name);
  }

  /**
   * The command names for YoYo.language; other languages fall back to the default file.
   */
  public static ResourceBundle getYoYoCommandsBundle() {
    return ResourceBundle.getBundle("yoyo.YoYoCommands", YoYo.language);
  }
}
