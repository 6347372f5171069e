/*
 * Abstract log output whose subclasses implement appending text, rollOver and flush, each allowed
 * to throw IOException.
 */
package com.taobao.eagleeye;

import java.io.IOException;

public abstract class EagleEyeAppender {

    public abstract void append(String log) throws IOException;

    public abstract void rollOver() throws IOException;

    public abstract void flush() throws IOException;

}
