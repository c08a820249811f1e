package cn.norrovia.module.sdk;

/**
 * The size of the login module's windows, in layout units (-2: wrap the content).
 */
class DisplayConfig {
    static int width;
    static int height;

    static void setWidth(int value) {
        width = value;
    }

    static void setHeight(int value) {
        height = value;
    }
}
