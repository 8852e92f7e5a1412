/*
 * Holds permission-name string constants grouped in a nested permission class, each a fully
 * qualified permission string under one package prefix, so that code can refer to these
 * permissions by constant rather than by literal.
 */
package com.ali.croak.mi;

public final class Manifest {

    public static final class permission {

        public static final String AGOO = "com.ali.croak.mi.AGOO";

        public static final String ACCS = "com.ali.croak.mi.ACCS";

        public static final String TT_PANGOLIN = "com.ali.croak.mi.openadsdk.permission.TT_PANGOLIN";

        public static final String PUSH_PROVIDER = "com.ali.croak.mi.permission.PUSH_PROVIDER";

        public static final String PUSH_WRITE_PROVIDER = "com.ali.croak.mi.permission.PUSH_WRITE_PROVIDER";

        public static final String MESSAGE = "com.ali.croak.mi.push.permission.MESSAGE";

        public static final String PROCESS_PUSH_MSG = "com.ali.croak.mi.permission.PROCESS_PUSH_MSG";

        public static final String MIPUSH_RECEIVE = "com.ali.croak.mi.permission.MIPUSH_RECEIVE";
    }
}
