/*
 * Holds the package's custom permission name strings as constants, grouped under the nested
 * permission class so code can refer to them by field name.
 */
package com.dorvafen.www.dorvafen;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "com.dorvafen.www.dorvafen.permission.RECEIVE_MSG";

        public static final String C2D_MESSAGE = "com.dorvafen.www.dorvafen.permission.C2D_MESSAGE";

        public static final String MIPUSH_RECEIVE = "com.dorvafen.www.dorvafen.permission.MIPUSH_RECEIVE";

        public static final String MESSAGE = "com.dorvafen.www.dorvafen.push.permission.MESSAGE";
    }
}
