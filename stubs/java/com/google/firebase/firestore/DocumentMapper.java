// Stand-in for Cloud Firestore's object mapping (firebase-firestore, not served here): fills a class with a
// no-argument constructor from document fields through its setters and fields, matched by property name.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class DocumentMapper {
    private DocumentMapper() {
    }

    @SuppressWarnings("unchecked")
    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        Set<String> properties = new HashSet<>();   // lower-cased
        Map<String, Method> setters = new HashMap<>();
        Map<String, Field> fields = new HashMap<>();
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class || method.isBridge())
                continue;
            boolean getter = method.getParameterCount() == 0 && method.getReturnType() != void.class
                    && (name.startsWith("get") || name.startsWith("is"));
            boolean setter = method.getParameterCount() == 1 && method.getReturnType() == void.class && name.startsWith("set");
            if (getter || setter)
                properties.add(propertyName(name).toLowerCase(Locale.US));
            if (setter)
                setters.putIfAbsent(propertyName(name), method);
        }
        for (Field field : type.getFields())
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                properties.add(field.getName().toLowerCase(Locale.US));
                fields.put(field.getName(), field);
            }
        // A non-public field whose name matches a property case-insensitively is filled under its own name.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (!Modifier.isStatic(field.getModifiers()) && properties.contains(field.getName().toLowerCase(Locale.US))
                        && !fields.containsKey(field.getName())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            // A data field with no matching setter or field is skipped silently here, whereas the
            // SDK logs a warning for it.
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Method setter = setters.get(entry.getKey());
                Field field = fields.get(entry.getKey());
                if (setter != null)
                    setter.invoke(object, convert(entry.getValue(), setter.getParameterTypes()[0]));
                else if (field != null)
                    field.set(object, convert(entry.getValue(), field.getType()));
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    /** "setAr_name" -> "ar_name", "getAccountURl" -> "accountURl": the leading upper-case run is lower-cased. */
    private static String propertyName(String methodName) {
        char[] chars = methodName.substring(methodName.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null)
            return null;
        // A Long outside the int range wraps here, whereas the SDK throws for a value out of the
        // 32-bit range.
        if (value instanceof Number && (type == int.class || type == Integer.class))
            return ((Number) value).intValue();
        if (value instanceof Number && (type == long.class || type == Long.class))
            return ((Number) value).longValue();
        if (value instanceof Number && (type == double.class || type == Double.class))
            return ((Number) value).doubleValue();
        if (value instanceof Number && (type == float.class || type == Float.class))
            return ((Number) value).floatValue();
        if (value instanceof Boolean && type == boolean.class)
            return value;
        if (value instanceof Date && type == Timestamp.class)
            return new Timestamp((Date) value);
        if (value instanceof Timestamp && type == Date.class)
            return ((Timestamp) value).toDate();
        if (type.isInstance(value))
            return value;
        if (value instanceof Map && !type.isPrimitive() && !type.isInterface())
            return toObject((Map<String, Object>) value, type);
        // A String meant for an enum property ends here with an exception, whereas the SDK maps it
        // to the enum constant of that name.
        throw new RuntimeException("Could not deserialize object. Failed to convert a value of type "
                + value.getClass().getName() + " to " + type.getName());
    }
}
