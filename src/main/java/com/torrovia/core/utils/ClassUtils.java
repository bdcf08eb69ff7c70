/*
 * Resolves a simple class name against a list of packages and returns the first class found.
 */
package com.torrovia.core.utils;

public class ClassUtils {

    /**
     * 按顺序在各个包中查找名为 name 的类，返回第一个找到的，都没有则返回 null。
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> findActionClass(String name, String[] packages) {
        for (String pkg : packages) {
            try {
                // Tries each package in order, e.g. {"a.b", "c"} with "X" tries a.b.X then c.X;
                // forName also runs the found class's static initialisers, and an empty list
                // returns null.
                return (Class<T>) Class.forName(pkg + "." + name);
            } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
            }
        }
        return null;
    }
}
