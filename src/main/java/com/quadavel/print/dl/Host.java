/*
 * Holds a static isRelease flag and a lazily created single instance that carries no state.
 */
package com.quadavel.print.dl;

public class Host {
    public static boolean isRelease;

    private static class SingletonHolder {
        private static final Host INSTANCE = new Host();
    }

    public static Host getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Host() {
    }

}
