package com.solrovia.playfi.siriusxm;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers of the SiriusXM tests.
 */
final class SiriusXmTests {

    private SiriusXmTests() {
    }

    /**
     * Puts the SiriusXM engine and its session back to their first state: their singletons outlive
     * a test's application.
     */
    static void resetEngine() throws Exception {
        for (String name : new String[]{"SxmService", "AuthenticationSession"}) {
            Class<?> type = Class.forName("com.solrovia.playfi.sdk.siriusxm." + name);
            Object live = ReflectionHelpers.callStaticMethod(type, "getInstance");
            Object fresh = ReflectionHelpers.callConstructor(type);
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getName().startsWith("__robo")) {
                        field.setAccessible(true);
                        field.set(live, field.get(fresh));
                    }
                }
            }
        }
    }
}
