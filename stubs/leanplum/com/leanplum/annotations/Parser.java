// Stand-in for the Leanplum SDK: reads the static fields marked @Variable into the variables table.
package com.leanplum.annotations;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class Parser {

    private static final Map<String, Object> variables = new HashMap<>();

    public static void parseVariables(Object... instances) {
        for (Object instance : instances) {
            parse(instance.getClass(), instance);
        }
    }

    public static void parseVariablesForClasses(Class<?>... classes) {
        for (Class<?> cls : classes) {
            parse(cls, null);
        }
    }

    public static Map<String, Object> getVariables() {
        return new HashMap<>(variables);
    }

    private static void parse(Class<?> cls, Object instance) {
        for (Field field : cls.getDeclaredFields()) {
            Variable variable = field.getAnnotation(Variable.class);
            if (variable == null || (instance == null && !Modifier.isStatic(field.getModifiers()))) {
                continue;
            }
            try {
                field.setAccessible(true);
                String name = variable.name().isEmpty() ? field.getName() : variable.name();
                if (!variable.group().isEmpty()) {
                    name = variable.group() + "." + name;
                }
                variables.put(name, field.get(instance));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
