package com.calvinor.android.kit.ad;

/*
 * Stand-in for the ad network kit, an outside service that is not rebuilt here. It only keeps the
 * ad setting last applied, so the app's code around it runs.
 */
public final class AdKit {

    public static final class Config {
        private static volatile String applied;

        /** Takes the app's ad setting. */
        public static void apply(String value) {
            applied = value;
        }

        /** The setting last applied. */
        public static String current() {
            return applied;
        }
    }
}
