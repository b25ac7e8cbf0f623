/*
 * Resolves a static three-string UnitySendMessage method on a player class once, then invokes it
 * for each message.
 */
package com.welletec.android.trunk;

import java.lang.reflect.Method;

public class UnityHelper
{
    static void init(Class<?> playerClass)
    {
        try
        {
            // If the lookup fails the field stays null, and later sendMessage calls throw inside
            // their try and only print.
            gMessageMethod = playerClass.getMethod("UnitySendMessage", new Class<?>[] { String.class, String.class, String.class });
        }
        catch (final NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }

    public static void sendMessage(final String gameObject, final String method, final String message)
    {
        try
        {
            gMessageMethod.invoke(null, gameObject, method, message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static Method gMessageMethod;
}
