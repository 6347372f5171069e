/*
 * Stand-in for the RPC framework's repackaged Hessian2Output (not available here): com.caucho:hessian's
 * own class.
 */
package com.taobao.hsf.com.caucho.hessian.io;

import java.io.OutputStream;

public class Hessian2Output extends com.caucho.hessian.io.Hessian2Output {

    public Hessian2Output(OutputStream out) {
        super(out);
    }
}
