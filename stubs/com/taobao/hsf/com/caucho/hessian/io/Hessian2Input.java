/*
 * Stand-in for the RPC framework's repackaged Hessian2Input (not available here): com.caucho:hessian's
 * own class.
 */
package com.taobao.hsf.com.caucho.hessian.io;

import java.io.InputStream;

public class Hessian2Input extends com.caucho.hessian.io.Hessian2Input {

    public Hessian2Input(InputStream in) {
        super(in);
    }
}
