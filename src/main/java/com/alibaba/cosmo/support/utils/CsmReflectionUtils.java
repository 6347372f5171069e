/*
 * Resolves the actual type arguments that a generic ancestor receives from a given class. It
 * builds a tree of GenericTypesNode objects upward from that class. Each node holds a raw type and
 * its type arguments, translated through its parent's arguments. IteratorImpl yields a node's
 * branches: the direct superclass, unless it is Object or absent, and then the direct interfaces.
 * The recursion only enters branches assignable to the target, and merges arguments into the
 * result wherever a node's raw type equals the target. getGenericTypesFromSuperClass is a separate
 * one-level lookup.
 */
package com.alibaba.cosmo.support.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Iterator;

public abstract class CsmReflectionUtils {

    /**
     * 找到一个类在它的父类中的泛型类型参数的实际值。
     * <p>
     * 所有的父类都会被检查，包括直接父类和间接父类。只要一个类包含实际指定的泛型类型，
     * 就说明了该类是由泛型参数 [actualTypeArguments] 确定的具体的类。
     * <p>
     * 该方法的重点在于理清子类重定义的泛型类型参数和父类中泛型类型参数的对象关系。
     * 
     * <pre>
     * 重写的大致规则：
     * - 强化明确化；子类重定义的类型参数，比父类更加明确，则返回子类的类型参数；
     * - 弱化任意化；如果子类重定义的类型参数，比较通用，则返回父类的类型参数；
     * </pre>
     * 
     * @see java.lang.reflect.Field#getGenericType()
     * 
     * @param fromClass                  待检查类的Class对象。
     * @param superClassorInterface      用于检查泛型的父类或接口的Class对象。
     * @throws IllegalArgumentException 当 [superClassorInterface] 不是 [fromClass] 的父类或接口，抛出异常。
     */
    public static Type[] findGenericTypesOnAncestor(Class<?> fromClass, Class<?> superClassorInterface) {
        // The number of type parameters the target declares fixes the length of the result array.
        TypeVariable<?>[] tvs = superClassorInterface.getTypeParameters();

        if (tvs.length == 0) {
            throw new IllegalArgumentException("The 'superClassorInterface'[" + superClassorInterface + "] has no TypeVariable.");
        }

        // Rejecting unrelated types keeps the tree walk from running over ancestors that can never
        // be the target.
        if (!superClassorInterface.isAssignableFrom(fromClass)) {
            throw new IllegalArgumentException("The 'fromClass'[" + fromClass + "] can't be assigned to 'superClassorInterface'[" + superClassorInterface + "].");
        }

        // Entries stay null until a node whose raw type equals the target is met.
        Type[] result = new Type[tvs.length]; // 返回结果
        // The root's arguments are its own type variables. An argument passed on unresolved
        // therefore comes back as a TypeVariable of fromClass; for example, class Foo<T>
        // implements Comparable<T> yields [T].
        GenericTypesNode root = new GenericTypesNode(fromClass, fromClass.getTypeParameters()); // 根据[fromClass]创建的树形结构根节点

        findGenericTypesOnAncestor(root, superClassorInterface, result);

        return result;
    }

    /**
     * @see #findGenericTypesOnAncestor(Class, Class)
     */
    private static void findGenericTypesOnAncestor(GenericTypesNode node, Class<?> target, Type[] result) {
        for (Class<?> cls : node) {
            // A branch not assignable to the target cannot reach it, so it is pruned.
            if (target.isAssignableFrom(cls)) {
                GenericTypesNode child = new GenericTypesNode(node, cls);
                // Fill happens before recursing. The target can be reached along several paths,
                // for example an interface implemented directly and also through a superclass, and
                // each visit merges into the same result.
                fillGenericTypesOnAncestor(child, target, result);
                findGenericTypesOnAncestor(child, target, result);
            }
        }
    }

    /**
     * 将当前节点的实际类型参数，填充到结果集中。
     * 
     * @param node
     * @param target
     * @param result
     *
     */
    private static void fillGenericTypesOnAncestor(GenericTypesNode node, Class<?> target, Type[] result) {
        // Only the target's own node contributes. Its typeArguments length equals the result
        // length because both come from the target's type parameters.
        if (node.rawType == target) { // 按照声明泛型参数的个数，逐一填充到结果集中，此时不会出现结果集长度过大的错误。
            for (int i = 0; i < result.length; i++) {
                if (result[i] == null) {
                    result[i] = node.typeArguments[i];
                } else if (result[i] instanceof TypeVariable) {
                    result[i] = node.typeArguments[i];
                } else if (result[i] == Object.class && !(node.typeArguments[i] instanceof TypeVariable)) {
                    result[i] = node.typeArguments[i];
                }
            }
        }
    }

    /**
     * 类型树的节点。
     */
    private static class GenericTypesNode implements Iterable<Class<?>> {

        private static final Type[] EMPTY_TYPES = new Type[0];

        // Class<?> a = parent;
        // Class<?> b = rawType;
        // a instanceOf b;
        private final GenericTypesNode parent;

        /*
         * 
         * 当前的原始类型（Class/Interface），没有带上实际的类型参数，例如定义如下：
         * <pre>
         * public interface Person&lt;T extends Person&lt;T&gt;&gt; extends Comparable&lt;T&gt;, FromJson, ToJson {
         * }
         * 
         * public class ChinesePerson implements Person&lt;ChinesePerson&gt; {
         * }
         * </pre>
         * 
         * ChinesePerson的rawTyep为ChinesePerson, parent为null;
         * ChinesePerson的父接口 : Person.class 和  Object.class(父类)
         * 
         * Person的rawTyep为 Person.class, parent为ChinesePerson;
         * 
         * Comparable的rawTyep为 Comparable.class, parent为Person且实际泛型类型为 T(Person的类型变量); 
         * 
         */
        private final Class<?> rawType;
        /**
         * One entry per type parameter of rawType. Each entry is a resolved type, a type variable
         * of the root, or Object when the parent uses rawType in raw form.
         */
        private final Type[] typeArguments;

        /**
         * 创建根结点。
         */
        public GenericTypesNode(Class<?> rawType, Type[] typeArguments) {
            this.parent = null;
            this.rawType = rawType;
            this.typeArguments = typeArguments;
        }

        public GenericTypesNode(GenericTypesNode parent, Class<?> rawType) {
            // Checking first makes sure the parent lookups below find this type among the parent's
            // direct supertypes.
            checkParent(parent, rawType);

            this.parent = parent;
            this.rawType = rawType;

            TypeVariable<?>[] types = rawType.getTypeParameters();
            if (types.length == 0) {
                this.typeArguments = EMPTY_TYPES;
            } else {
                this.typeArguments = new Type[types.length];

                // Returns how the parent's declaration names this type, as a plain Class when used
                // raw or as a ParameterizedType.
                Type type = findGenericTypeFromParent();
                // A raw reference gives no arguments, so every slot becomes Object.
                if (type instanceof Class) {
                    for (int i = 0; i < this.typeArguments.length; i++) {
                        this.typeArguments[i] = Object.class;
                    }
                } else {
                    ParameterizedType pt = (ParameterizedType) type;
                    for (int i = 0; i < this.typeArguments.length; i++) {
                        // Each argument is resolved against the parent's variables. For example,
                        // with class B<X> extends A<X, String> and the B node holding [Integer],
                        // the A node gets [Integer, String]. A nested type such as List<X> is not
                        // itself a parent variable and is kept as is.
                        this.typeArguments[i] = findActualTypeArgumentFromParent(pt.getActualTypeArguments()[i]);
                    }
                }
            }
        }

        /**
         * 验证父节点中是否包含指定类型。
         * 
         * @param parent
         * @param rawType
         */
        private static void checkParent(GenericTypesNode parent, Class<?> rawType) {
            // Starts as illegal and is cleared only by a direct match.
            boolean illegal = true;

            if (rawType.isInterface()) {
                for (Class<?> cls : parent.rawType.getInterfaces()) {
                    if (cls == rawType) {
                        illegal = false;
                        break;
                    }
                }
            } else {
                // A class type must be exactly the parent's direct superclass.
                illegal = parent.rawType.getSuperclass() != rawType;
            }

            if (illegal) {
                throw new IllegalArgumentException("'" + rawType + "' is not an ancestor of '" + parent.rawType + "'.");
            }
        }

        /**
         * 在父节点中查找本节点的父类型。
         * 
         * @see Class#getGenericSuperclass()
         * @see Class#getGenericInterfaces()
         */
        private Type findGenericTypeFromParent() {
            if (this.isInterface()) {
                Type[] types = parent.rawType.getGenericInterfaces();
                for (Type type : types) {
                    // An interface in the generic list appears as a plain Class when implemented
                    // raw, or as a ParameterizedType whose raw type is compared.
                    if (type == this.rawType || ((type instanceof ParameterizedType) && ((ParameterizedType) type).getRawType() == this.rawType)) {
                        return type;
                    }
                }
                return null;
            } else {
                return parent.rawType.getGenericSuperclass();
            }
        }

        /**
         * 在父节点中查找本节点的实际类型参数类型。
         * 
         * @param type
         */
        private Type findActualTypeArgumentFromParent(Type type) {
            TypeVariable<?>[] tvs = parent.rawType.getTypeParameters();
            for (int i = 0; i < tvs.length; i++) {
                // A parent type variable is replaced by the argument the parent resolved at the
                // same position; anything else is returned unchanged.
                if (tvs[i] == type) {
                    return parent.typeArguments[i];
                }
            }
            return type;
        }

        public boolean isInterface() {
            return this.rawType.isInterface();
        }

        /**
         * 遍历本节点的枝节点：先是直接父类（父类为Object时跳过），再是直接实现的接口。
         */
        @Override
        public Iterator<Class<?>> iterator() {
            // A fresh iterator per call lets each for-each loop start from the first branch.
            return new IteratorImpl(rawType);
        }

    }

    private static class IteratorImpl implements Iterator<Class<?>> {

        /**
         * -1 means the superclass is next; 0 to n-1 index the direct interfaces.
         */
        private int index = -1;

        private final Class<?> clazz;

        public IteratorImpl(Class<?> clazz) {
            this.clazz = clazz;

            // Interfaces have a null superclass, so they start directly at the interface list.
            if (clazz.getSuperclass() == null || clazz.getSuperclass() == Object.class) {
                index = 0; // 没有父类（或父类为Object）时，跳过父类，只遍历接口。
            }
        }

        @Override
        public boolean hasNext() {
            if (index == -1) {
                return true;
            } else {
                return clazz.getInterfaces().length > index;
            }
        }

        @Override
        public Class<?> next() {
            Class<?> result;
            if (index == -1) {
                result = clazz.getSuperclass();
            } else {
                result = clazz.getInterfaces()[index];
            }
            // Advancing past -1 moves from the superclass to interface 0.
            index++;
            return result;
        }

        @Override
        public void remove() {
            // Branches are read-only views of the class hierarchy.
            throw new UnsupportedOperationException();
        }

    }

    /**
     * 获取类的类型参数的实际类型。
     * <p>
     * for example:
     * <code>
     * Vector<String> x = new Vector<String>();
     * Class<?> clazz = x.getClass(); // --> (实际上是)java.util.Vector
     * // clazz.getGenericSuperclass() --> java.util.AbstractList<java.lang.String>
     * Class<?> clazz2 = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];  // -->  java.lang.String
     * </code>
     * 
     * @param clazz
     */
    public static Type[] getGenericTypesFromSuperClass(Class<?> clazz) {
        Type superClass = clazz.getGenericSuperclass();
        // getGenericSuperclass returns a plain Class when the superclass is not parameterized. For
        // example, an anonymous subclass new Ref<String>(){} yields [String], while a subclass
        // without arguments ends in this exception.
        if (superClass instanceof Class) {
            throw new IllegalArgumentException("Internal error: TypeReference constructed without actual type information");
        }
        return ((ParameterizedType) superClass).getActualTypeArguments();
    }

}
