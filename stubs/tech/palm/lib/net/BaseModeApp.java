// Stand-in for the maker's network mode holder (tech.palm.lib.net.BaseModeApp), which is not part of this
// project. Called members only: the server mode, 0 until a caller switches it (PalmInitialize.applyKey sets
// 2 or 3).
package tech.palm.lib.net;

public class BaseModeApp {
    public static int MODE = 0;
}
