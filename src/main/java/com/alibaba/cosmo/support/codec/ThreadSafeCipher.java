/*
 * Makes a Cipher usable from many threads by borrowing a pooled instance for each encrypt or
 * decrypt call and returning it afterwards. Instances come from a CipherFactory called with the
 * fixed secret. A bounded GenericObjectPool serves calls first. Once its borrowed count reaches
 * maxIdle, and a soft reference pool exists, calls go to a SoftReferenceObjectPool with no size
 * limit, whose wrappers skip per-object bookkeeping. Failures reach the caller as SystemException.
 */
package com.alibaba.cosmo.support.codec;

import com.alibaba.cosmo.support.SystemException;

import java.io.PrintWriter;
import java.util.Deque;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectState;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.SoftReferenceObjectPool;

public class ThreadSafeCipher implements Cipher {

    private final GenericObjectPool<Cipher> boundedPool;

    private final SoftReferenceObjectPool<Cipher> softReferencePool;

    public ThreadSafeCipher(int maxIdle, String secret, CipherFactory factory) {
        this.boundedPool = new GenericObjectPool<Cipher>(new PooledCipherFactory(secret, factory));
        // The idle and total limits both equal maxIdle. In commons-pool, a negative maxTotal means
        // no limit, and that is also the case where no soft pool is created.
        this.boundedPool.setMaxIdle(maxIdle);
        this.boundedPool.setMaxTotal(maxIdle);
        // Only a negative maxIdle leaves out the soft reference pool, so every call then uses the
        // bounded pool.
        if (maxIdle < 0) {
            this.softReferencePool = null;
        } else {
            this.softReferencePool = new SoftReferenceObjectPool<Cipher>(new SoftReferenceCipherFactory(secret, factory));
        }

        try {
            // Creating one instance up front tests the secret and the factory right away, so a bad
            // key fails the constructor rather than the first call.
            this.boundedPool.addObject();
        } catch (Exception ex) {
            throw new SystemException("Failed to create Cipher with secret key.", ex);
        }
    }

    // Overflows to the soft reference pool once the bounded pool is fully in use.
    private ObjectPool<Cipher> findObjectPool() {
        if (this.softReferencePool == null) {
            return this.boundedPool;
        } else {
            // The check runs before borrowing and without locking. For example, with maxIdle 2 and
            // two ciphers borrowed, the next call uses the soft pool; with one borrowed, it uses
            // the bounded pool.
            return this.boundedPool.getNumActive() >= this.boundedPool.getMaxIdle() ? this.softReferencePool : this.boundedPool;
        }
    }

    @Override
    public String encrypt(String plaintext) {
        Cipher cipher = null;
        // The chosen pool is kept in a local variable, so the cipher goes back to the pool it came
        // from even if the counts change in the meantime.
        ObjectPool<Cipher> pool = findObjectPool();
        try {
            cipher = pool.borrowObject();
            return cipher.encrypt(plaintext);
        } catch (Exception ex) {
            // A SystemException from AbstractCipher already carries context and is rethrown as is.
            // Other exceptions, such as pool or factory errors from borrowObject, are wrapped.
            if (ex instanceof SystemException) {
                throw (SystemException) ex;
            } else {
                throw new SystemException("Error occur on encrypting.", ex);
            }
        } finally {
            try {
                // Runs on every path. Errors from returning the cipher are swallowed so they
                // cannot replace the result or the original exception.
                pool.returnObject(cipher);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String decrypt(String ciphertext) {
        Cipher cipher = null;
        ObjectPool<Cipher> pool = findObjectPool();
        try {
            cipher = pool.borrowObject();
            return cipher.decrypt(ciphertext);
        } catch (Exception ex) {
            if (ex instanceof SystemException) {
                throw (SystemException) ex;
            } else {
                throw new SystemException("Error occur on decrypting ciphertext: " + ciphertext, ex);
            }
        } finally {
            try {
                pool.returnObject(cipher);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Pool factory that makes each instance by calling the CipherFactory with the stored secret.
     * It wraps the instance in DefaultPooledObject, which tracks state and timestamps for
     * GenericObjectPool.
     */
    private static class PooledCipherFactory extends BasePooledObjectFactory<Cipher> {

        private final String secret;

        private final CipherFactory factory;

        PooledCipherFactory(String secret, CipherFactory factory) {
            this.secret = secret;
            this.factory = factory;
        }

        @Override
        public Cipher create() throws Exception {
            return this.factory.makeCipher(this.secret);
        }

        @Override
        public PooledObject<Cipher> wrap(Cipher obj) {
            return new DefaultPooledObject<Cipher>(obj);
        }
    }

    /**
     * Creates instances in the same way as its parent but wraps them in FastPooledObject for the
     * soft reference pool.
     */
    private static class SoftReferenceCipherFactory extends PooledCipherFactory {

        SoftReferenceCipherFactory(String secret, CipherFactory factory) {
            super(secret, factory);
        }

        @Override
        public PooledObject<Cipher> wrap(Cipher obj) {
            return new FastPooledObject(obj);
        }

    }

    /**
     * Minimal PooledObject for the soft reference pool. Every timestamp is zero, allocate,
     * deallocate and the eviction tests return true without changing anything, all instances
     * compare equal, and getState returns null.
     */
    private static class FastPooledObject implements PooledObject<Cipher> {

        private final Cipher cipher;

        FastPooledObject(Cipher cipher) {
            this.cipher = cipher;
        }

        @Override
        public Cipher getObject() {
            return cipher;
        }

        public long getCreateTime() {
            return 0;
        }

        public long getActiveTimeMillis() {
            return 0;
        }

        public long getIdleTimeMillis() {
            return 0;
        }

        public long getLastBorrowTime() {
            return 0;
        }

        public long getLastReturnTime() {
            return 0;
        }

        public long getLastUsedTime() {
            return 0;
        }

        @Override
        public int compareTo(PooledObject<Cipher> other) {
            return 0;
        }

        public boolean startEvictionTest() {
            return true;
        }

        public boolean endEvictionTest(Deque<PooledObject<Cipher>> idleQueue) {
            return true;
        }

        public boolean allocate() {
            return true;
        }

        public boolean deallocate() {
            return true;
        }

        public void invalidate() {
        }

        public void setLogAbandoned(boolean logAbandoned) {
        }

        public void use() {
        }

        public void printStackTrace(PrintWriter writer) {
        }

        public PooledObjectState getState() {
            return null;
        }

        public void markAbandoned() {
        }

        public void markReturning() {
        }
    }
}
