/*
 * Stand-in for the RPC framework's repackaged Hessian SerializerFactory (not available here):
 * com.caucho:hessian's own class.
 */
package com.taobao.hsf.com.caucho.hessian.io;

public class SerializerFactory extends com.caucho.hessian.io.SerializerFactory {
}
