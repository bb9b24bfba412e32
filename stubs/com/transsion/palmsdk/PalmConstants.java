// Stand-in for the host SDK's constants (com.transsion.palmsdk.PalmConstants), which are not part of this
// project. Called members only: the server mode the host SDK runs against, 0 until a caller switches it.
package com.transsion.palmsdk;

public class PalmConstants {
    public static int SERVER_MODE = 0;
}
