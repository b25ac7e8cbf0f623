/*
 * Finds a static UnitySendMessage(String, String, String) method by reflection on the class given
 * to init and forwards sendMessage calls to it. Failures are printed, not thrown, so a send made
 * before init succeeds only prints an error.
 */
package com.welletec.fatapptrunk;

import java.lang.reflect.Method;

public class UnityHelper {
    private static Method gMessageMethod;


    static void init(Class<?> cls) {
        try {
            gMessageMethod = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    public static void sendMessage(String gameObjectName, String methodName, String message) {
        try {
            gMessageMethod.invoke(null, gameObjectName, methodName, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
