/*
 * Reads or writes a named field through reflection, bypassing access checks. Both methods print
 * and swallow any exception.
 */
package com.seltelor.lazymediadeluxe.util;

import java.lang.reflect.Field;

public class ReflectUtils {

    /**
     * Получение данных поля через рефлексию
     */
    public static Object getField(Object object, Class clsObject, String property) {
        Object obj = null;
        try{
            // getDeclaredField only finds fields declared on clsObject itself, not inherited ones,
            // so clsObject must be the exact declaring class.
            Field privateField = clsObject.getDeclaredField(property);
            privateField.setAccessible(true);
            // null is returned both for a field whose value is null and for any lookup or access
            // failure.
            obj = privateField.get(object);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Присвоение строкового значения полю
     */
    public static void setField(Object object, Class clsObject, String property, String value) {
        try {
            Field field = clsObject.getDeclaredField(property);
            field.setAccessible(true);
            // Only String values can be assigned. Setting a field of another type fails, and the
            // failure is only printed.
            field.set(object, value);
        } catch (Exception nsex) {
            nsex.printStackTrace();
        }
    }
}
