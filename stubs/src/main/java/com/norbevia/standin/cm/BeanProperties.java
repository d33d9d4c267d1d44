// Stand-in helper of the content manager stand-in: reads and writes the properties of bibus objects by name.
package com.norbevia.standin.cm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The properties of a bibus object are its JavaBean properties, named as the schema names them
 * ({@code getStoreID} is the property "storeID"). A property value is a "...Prop" wrapper whose
 * {@code getValue()} holds the value itself.
 */
final class BeanProperties {

    private BeanProperties() {
    }

    /** The names of the properties the class can both read and write. */
    static List<String> names(Class<?> type) {
        List<String> names = new ArrayList<String>();
        Method[] methods = type.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            String name = m.getName();
            if (name.startsWith("set") && name.length() > 3 && m.getParameterTypes().length == 1) {
                String property = decapitalize(name.substring(3));
                if (getter(type, property) != null) {
                    names.add(property);
                }
            }
        }
        return names;
    }

    /** Whether the object has the property. */
    static boolean has(Object bean, String property) {
        return bean != null && getter(bean.getClass(), property) != null;
    }

    /** The property's value (its wrapper), or null when it is not set or the object has no such property. */
    static Object get(Object bean, String property) {
        Method getter = bean == null ? null : getter(bean.getClass(), property);
        return getter == null ? null : invoke(getter, bean);
    }

    /** The type of the property's value; null when the class has no such property. */
    static Class<?> type(Class<?> type, String property) {
        Method getter = getter(type, property);
        return getter == null ? null : getter.getReturnType();
    }

    /** Sets the property when the object has it (a primitive property is never set to null). */
    static void set(Object bean, String property, Object value) {
        Method getter = getter(bean.getClass(), property);
        if (getter == null || (value == null && getter.getReturnType().isPrimitive())) {
            return;
        }
        try {
            Method setter = bean.getClass().getMethod("set" + capitalize(property), getter.getReturnType());
            invoke(setter, bean, value);
        } catch (NoSuchMethodException e) {
            // read-only property: nothing to set
        }
    }

    /** The value a wrapper holds ({@code getValue()}); a value that is no wrapper is returned as it is. */
    static Object unwrap(Object prop) {
        if (prop == null) {
            return null;
        }
        try {
            Method value = prop.getClass().getMethod("getValue");
            if (value.getParameterTypes().length == 0 && value.getReturnType() != void.class) {
                return invoke(value, prop);
            }
        } catch (NoSuchMethodException e) {
            // not a wrapper
        }
        return prop;
    }

    /** A deep copy of the object, so that the store and its callers never share objects. */
    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("The object cannot be copied: " + e, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("The object cannot be copied: " + e, e);
        }
    }

    /** "StoreID" becomes "storeID", "URL" stays "URL" (the bean naming rule). */
    static String decapitalize(String name) {
        if (name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isUpperCase(name.charAt(1))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static String capitalize(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static Method getter(Class<?> type, String property) {
        if (property == null || property.length() == 0) {
            return null;
        }
        String cap = capitalize(property);
        try {
            Method m = type.getMethod("get" + cap);
            return m.getParameterTypes().length == 0 && m.getDeclaringClass() != Object.class ? m : null;
        } catch (NoSuchMethodException e) {
            try {
                Method m = type.getMethod("is" + cap);
                return m.getReturnType() == boolean.class ? m : null;
            } catch (NoSuchMethodException e2) {
                return null;
            }
        }
    }

    private static Object invoke(Method method, Object bean, Object... args) {
        try {
            return method.invoke(bean, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
