package vchat.faceme.message.utily;

import java.lang.reflect.Method;

/**
 * Finds a method without parameters on an object's class or its superclasses, public or not.
 */
public class ReflectUtil {

    public static Method getMethod(Object target, String name) throws NoSuchMethodException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
