// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): turns written values
// (beans, maps, strings, numbers, booleans, ServerValue.TIMESTAMP) into tree nodes, and tree
// nodes into the classes getValue(Class) asks for. Beans are mapped by their bean properties:
// written are the properties with both a public getter and a public setter; read are the keys
// that have a public setter.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Values {

    // Keys that are whole numbers come first, in number order; then the others, in string order.
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = number(a);
            Long y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }

        private Long number(String key) {
            return key.matches("0|-?[1-9][0-9]{0,17}") ? Long.valueOf(key) : null;
        }
    };

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /**
     * The tree form of a written value; null (nothing stored) for null and for empty maps.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value.equals(ServerValue.TIMESTAMP)) {
            return System.currentTimeMillis();
        }
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            try {
                for (Method getter : value.getClass().getMethods()) {
                    String property = property(getter);
                    if (property != null && setters(value.getClass(), property).length > 0) {
                        Object child = toTree(getter.invoke(value));
                        if (child != null) {
                            node.put(property, child);
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot write " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /**
     * A tree node as the given class: String, a number or boolean type, Object (the node itself)
     * or a bean with a no-argument constructor.
     */
    static Object convert(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (type == Object.class) {
            return node;
        }
        if (type == String.class && !(node instanceof Map)) {
            return String.valueOf(node);
        }
        if ((type == Boolean.class || type == boolean.class) && node instanceof Boolean) {
            return node;
        }
        if (node instanceof Number) {
            Number number = (Number) node;
            if (type == Long.class || type == long.class) return number.longValue();
            if (type == Integer.class || type == int.class) return number.intValue();
            if (type == Double.class || type == double.class) return number.doubleValue();
            if (type == Float.class || type == float.class) return number.floatValue();
        }
        if (node instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return toBean((Map<?, ?>) node, type);
        }
        throw new RuntimeException("Cannot convert " + node.getClass().getSimpleName() + " to " + type.getName());
    }

    private static Object toBean(Map<?, ?> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : node.entrySet()) {
                Method[] setters = setters(type, (String) entry.getKey());
                if (setters.length == 0) {
                    continue;
                }
                // Of overloaded setters, the first that takes this kind of node.
                Method setter = setters[0];
                for (int i = setters.length - 1; i >= 0; i--) {
                    if (fits(entry.getValue(), setters[i].getParameterTypes()[0])) {
                        setter = setters[i];
                    }
                }
                setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read " + type.getName(), e);
        }
    }

    private static boolean fits(Object node, Class<?> type) {
        if (type == Object.class) return true;
        if (type == String.class) return !(node instanceof Map);
        if (type == boolean.class || type == Boolean.class) return node instanceof Boolean;
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) return node instanceof Number;
        return node instanceof Map;
    }

    /**
     * The property a public getter (getX or isX, no arguments) reads, or null.
     */
    private static String property(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String rest = name.startsWith("get") ? name.substring(3)
                : name.startsWith("is") && method.getReturnType() == boolean.class ? name.substring(2) : "";
        return rest.isEmpty() ? null : Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static Method[] setters(Class<?> type, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        List<Method> setters = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                setters.add(method);
            }
        }
        return setters.toArray(new Method[0]);
    }
}
