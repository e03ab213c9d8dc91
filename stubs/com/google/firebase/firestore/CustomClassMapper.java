// Part of the stand-in for Cloud Firestore (com.google.firebase.firestore, not served by any
// registry): converts objects to stored field values and back, and compares stored values.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored values are: null, String, Boolean, Long, Double, Date, List and Map (String keys) of
 * stored values. Objects are mapped through their public getters (getX, isX) and public fields
 * on write, and public setters and public fields on read; a property marked {@link DocumentId}
 * gets the document id on read and is not written. Fields without a property are ignored.
 */
final class CustomClassMapper {

    private static final Map<Class<?>, Bean> BEANS = new HashMap<>();

    private CustomClassMapper() {
    }

    /** Converts any value the app passes to its stored form (FieldValue is kept as it is). */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof FieldValue) {
            return value;
        }
        // Short and Byte are widened to Long here, where Firestore rejects them as unsupported
        // number types; Integer becomes Long too, so 5 is stored as 5L.
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // A Date stays a Date here and comes back as a Date from getData, whereas Firestore stores
        // it as a Timestamp and returns a Timestamp.
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                map.put((String) entry.getKey(), toStored(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toStored(element));
            }
            return list;
        }
        // A Character becomes a one-letter String here, where Firestore rejects it. An enum is
        // stored by toString(), which differs from Firestore's use of the constant's name when
        // toString() is overridden.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Arrays are not supported, use Lists instead");
        }
        return bean(value.getClass()).serialize(value);
    }

    /** The stored field map of a document written from a Map or an object. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toStoredMap(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Provided data must not be null.");
        }
        Object stored = toStored(data);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Invalid data, it must be a Map or an object: " + data);
        }
        return (Map<String, Object>) stored;
    }

    /** Deep copy of a stored value, so callers never share lists, maps or dates with the store. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<Object>) value) {
                list.add(copy(element));
            }
            return list;
        }
        return value;
    }

    static <T> T toObject(Map<String, Object> data, String documentId, Class<T> type) {
        if (type == Map.class || type == Object.class) {
            return type.cast(copy(data));
        }
        return type.cast(bean(type).deserialize(data, documentId));
    }

    /** Firestore equality: numbers by value (1 == 1.0), dates by time, lists and maps deeply. */
    static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b) == 0;
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!valuesEqual(la.get(i), lb.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a;
            Map<?, ?> mb = (Map<?, ?>) b;
            if (!ma.keySet().equals(mb.keySet())) {
                return false;
            }
            for (Object key : ma.keySet()) {
                if (!valuesEqual(ma.get(key), mb.get(key))) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    /** Firestore's order of values: null, booleans, numbers, dates, strings, lists, maps. */
    static int compareValues(Object a, Object b) {
        int ta = typeOrder(a);
        int tb = typeOrder(b);
        if (ta != tb) {
            return Integer.compare(ta, tb);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            for (int i = 0; i < la.size() && i < lb.size(); i++) {
                int c = compareValues(la.get(i), lb.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(la.size(), lb.size());
        }
        if (a instanceof Map) {
            // Maps are ordered only by size here, so {a: 1} and {b: 2} compare as 0; Firestore
            // compares their sorted keys and values.
            return Integer.compare(((Map<?, ?>) a).size(), ((Map<?, ?>) b).size());
        }
        return 0;
    }

    /** Values a range filter can compare: the same kind of value, as Firestore requires. */
    static boolean sameKind(Object a, Object b) {
        return a != null && b != null && typeOrder(a) == typeOrder(b);
    }

    private static int typeOrder(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }

    private static int compareNumbers(Number a, Number b) {
        boolean integral = !(a instanceof Double || a instanceof Float)
                && !(b instanceof Double || b instanceof Float);
        // Double.compare puts NaN above every other number, including positive infinity, whereas
        // Firestore orders NaN before all other numbers.
        return integral ? Long.compare(a.longValue(), b.longValue())
                : Double.compare(a.doubleValue(), b.doubleValue());
    }

    /** Converts a stored value to the given Java type. */
    private static Object fromStored(Object value, Type type) {
        Class<?> raw = rawClass(type);
        if (value == null) {
            return null;
        }
        if (raw == Object.class) {
            return copy(value);
        }
        if (raw == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw mismatch(value, raw);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw mismatch(value, raw);
        }
        if (raw == int.class || raw == Integer.class) {
            // intValue() keeps only the low 32 bits of an out-of-range value, so 4294967297 (2^32
            // + 1) becomes 1, where Firestore throws for a value outside the int range.
            return ((Number) number(value, raw)).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) number(value, raw)).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) number(value, raw)).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return ((Number) number(value, raw)).floatValue();
        }
        if (raw == short.class || raw == Short.class) {
            return ((Number) number(value, raw)).shortValue();
        }
        if (raw == Date.class) {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            throw mismatch(value, raw);
        }
        if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
            if (!(value instanceof List)) {
                throw mismatch(value, raw);
            }
            Type elementType = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(fromStored(element, elementType));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof Map)) {
                throw mismatch(value, raw);
            }
            Type valueType = typeArgument(type, 1);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), fromStored(entry.getValue(), valueType));
            }
            return map;
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw mismatch(value, raw);
        }
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            return bean(raw).deserialize(map, null);
        }
        throw mismatch(value, raw);
    }

    private static Object number(Object value, Class<?> raw) {
        if (value instanceof Number) {
            return value;
        }
        throw mismatch(value, raw);
    }

    private static RuntimeException mismatch(Object value, Class<?> raw) {
        return new RuntimeException("Failed to convert value of type " + value.getClass().getName()
                + " to " + raw.getName());
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static synchronized Bean bean(Class<?> type) {
        Bean bean = BEANS.get(type);
        if (bean == null) {
            bean = new Bean(type);
            BEANS.put(type, bean);
        }
        return bean;
    }

    /** Property name of an accessor, as Firestore forms it: getURL -> url, isPaidPlan -> paidPlan. */
    private static String propertyName(String methodName, String prefix) {
        char[] chars = methodName.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /** The properties of one class. */
    private static final class Bean {
        private final Class<?> type;
        private final Map<String, Method> getters = new LinkedHashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new LinkedHashMap<>();
        private final Map<String, Field> documentIdFields = new HashMap<>();
        private final List<String> documentIdProperties = new ArrayList<>();

        Bean(Class<?> type) {
            this.type = type;
            for (Method method : type.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.isBridge()
                        || method.isSynthetic() || method.getDeclaringClass() == Object.class
                        || method.getDeclaringClass().isInterface()) {
                    continue;
                }
                String name = method.getName();
                String property = null;
                if (method.getParameterTypes().length == 0 && method.getReturnType() != void.class) {
                    if (name.startsWith("get") && name.length() > 3) {
                        property = propertyName(name, "get");
                    } else if (name.startsWith("is") && name.length() > 2) {
                        property = propertyName(name, "is");
                    }
                    if (property != null) {
                        getters.put(property, method);
                    }
                } else if (method.getParameterTypes().length == 1 && name.startsWith("set")
                        && name.length() > 3) {
                    property = propertyName(name, "set");
                    setters.put(property, method);
                }
                if (property != null && method.isAnnotationPresent(DocumentId.class)
                        && !documentIdProperties.contains(property)) {
                    documentIdProperties.add(property);
                }
            }
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    fields.put(field.getName(), field);
                }
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(DocumentId.class)) {
                        field.setAccessible(true);
                        documentIdFields.put(field.getName(), field);
                        if (!documentIdProperties.contains(field.getName())) {
                            documentIdProperties.add(field.getName());
                        }
                    }
                }
            }
        }

        Map<String, Object> serialize(Object object) {
            Map<String, Object> map = new LinkedHashMap<>();
            try {
                for (Map.Entry<String, Method> getter : getters.entrySet()) {
                    if (!documentIdProperties.contains(getter.getKey())) {
                        map.put(getter.getKey(), toStored(getter.getValue().invoke(object)));
                    }
                }
                for (Map.Entry<String, Field> field : fields.entrySet()) {
                    if (!documentIdProperties.contains(field.getKey()) && !map.containsKey(field.getKey())) {
                        map.put(field.getKey(), toStored(field.getValue().get(object)));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize " + type.getName(), e);
            }
            return map;
        }

        Object deserialize(Map<String, Object> data, String documentId) {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object object = constructor.newInstance();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    String property = entry.getKey();
                    if (documentIdProperties.contains(property)) {
                        continue;
                    }
                    // A key with neither a setter nor a public field is skipped silently here;
                    // Firestore logs a warning for it unless the class is marked with
                    // IgnoreExtraProperties.
                    Method setter = setters.get(property);
                    Field field = fields.get(property);
                    if (setter != null) {
                        Object value = fromStored(entry.getValue(), setter.getGenericParameterTypes()[0]);
                        if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                            setter.invoke(object, value);
                        }
                    } else if (field != null) {
                        Object value = fromStored(entry.getValue(), field.getGenericType());
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(object, value);
                        }
                    }
                }
                if (documentId != null) {
                    for (String property : documentIdProperties) {
                        Method setter = setters.get(property);
                        if (setter != null) {
                            setter.invoke(object, documentId);
                        } else if (documentIdFields.containsKey(property)) {
                            documentIdFields.get(property).set(object, documentId);
                        } else if (fields.containsKey(property)) {
                            fields.get(property).set(object, documentId);
                        }
                    }
                }
                return object;
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Class " + type.getName()
                        + " does not define a no-argument constructor.", e);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not deserialize " + type.getName(), e);
            }
        }
    }
}
